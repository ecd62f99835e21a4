/*
 * Covers the VPN flow from the list. Tapping two rows makes MainActivity ask for VPN consent
 * through an activity for result, and a RESULT_OK reply makes it start DNSChangerVpnService;
 * Robolectric only records that service start, so the test builds the service from the recorded
 * intent and runs its start command itself. The service's broadcasts reach the activity only when
 * the main looper is idled, which is why every step is followed by idle before the header or
 * preferences are checked. ShadowVpnServiceBuilder's static lastDnsServers and lastInterface are
 * read after a start and a stop.
 */
package com.cyralin.dnschanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.dnschanger.dns_changer_vpn.DNSChangerVpnService;
import com.cyralin.dnschanger.dns_changer_vpn.ShadowVpnServiceBuilder;
import com.cyralin.dnschanger.model.DnsEntry;
import com.proxy.dns.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

/** The VPN: two picks start the VPN with both servers; a tap or reset stops it. */
@RunWith(RobolectricTestRunner.class)
public class VpnTest {

    private static void tap(MainActivity activity, int position) {
        // performItemClick on the list shadow calls the item click listener for that position, as
        // a tap would.
        shadowOf((ListView) activity.findViewById(R.id.dns_list_view)).performItemClick(position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the first two presets and plays the system's part: consent, then starting the service. */
    private static ServiceController<DNSChangerVpnService> startVpn(MainActivity activity) {
        // With no user entries saved, rows 0 and 1 are the first two presets; after the first tap
        // the screen asks for a second.
        tap(activity, 0);
        assertEquals("Select the second DNS", text(activity, R.id.message_text));
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, 1);
        // The second pick starts the consent activity for result; replying RESULT_OK plays the
        // user's approval, after which the activity starts the service.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        // Built from the exact start intent, create registers the stop receiver, and one start
        // command establishes the VPN and sends the started broadcast, which the idle below
        // delivers.
        ServiceController<DNSChangerVpnService> service =
                Robolectric.buildService(DNSChangerVpnService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void twoPicksStartTheVpnWithBothServersAndTheHeaderKeepsThem() {
        startVpn(Robolectric.setupActivity(MainActivity.class));
        // The first two presets' addresses, in the order they were picked.
        assertEquals(Arrays.asList("8.8.8.8", "8.8.4.4"), ShadowVpnServiceBuilder.lastDnsServers);

        // A fresh activity still shows the running session, with names and addresses each joined
        // by " , ".
        MainActivity recreated = Robolectric.setupActivity(MainActivity.class);
        assertEquals("DNS changer started", text(recreated, R.id.topTitle));
        assertEquals("Google1 , Google2", text(recreated, R.id.currentDNSName));
        assertEquals("8.8.8.8 , 8.8.4.4", text(recreated, R.id.currentDNSValue));
    }

    @Test
    public void aTapOrResetWhileRunningStopsTheVpn() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ServiceController<DNSChangerVpnService> service = startVpn(activity);
        // While running, any tap stops the VPN instead of picking; row 5 stands for any row.
        tap(activity, 5);
        // Idling delivers the stop broadcast to the service, which closes the interface and stops
        // itself, then the stopped broadcast back to the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Closing the interface invalidates its file descriptor.
        assertFalse(ShadowVpnServiceBuilder.lastInterface.getFileDescriptor().valid());
        assertEquals("DNS changer stopped", text(activity, R.id.topTitle));
        assertEquals("Your device DNS", text(activity, R.id.currentDNSName));
        // Read with a default of true, so the check also fails if vpnActive was never written.
        assertFalse(activity.getSharedPreferences("com.proxy.dns", Context.MODE_PRIVATE).getBoolean("vpnActive", true));

        // A second session, this time ended with the reset button.
        service = startVpn(activity);
        activity.findViewById(R.id.resetDNS).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("Your device DNS", text(activity, R.id.currentDNSName));
    }

    @Test
    public void aSessionThatEndsWhileTheScreenIsGoneLeavesTheReopenedScreenFreeToPick() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ServiceController<DNSChangerVpnService> service = startVpn(screen.get());
        // The destroyed screen must have unregistered its receiver for the stopped broadcast, so
        // the stop sent next reaches only the service.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(screen.get().getApplication())
                .getReceiversForIntent(new Intent("com.proxy.dns.STOPPED_DNS_CHANGER")).isEmpty());
        // Sent from the application, so the session ends with no screen open.
        screen.get().getApplication().sendBroadcast(new Intent("com.proxy.dns.STOP_DNS_CHANGER"));
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the service clears running, so the reopened screen finds no session.
        service.destroy();

        MainActivity reopened = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Your device DNS", text(reopened, R.id.currentDNSName));
        // The first tap asks for a second DNS instead of stopping, showing the screen kept no
        // stale running state.
        tap(reopened, 0);
        assertEquals("Select the second DNS", text(reopened, R.id.message_text));
    }

    @Test
    public void aSecondTapUnpicksARowAndRefusedConsentStartsNothing() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.dns_list_view);
        tap(activity, 0);
        // Each row is built from the adapter, so its check icon follows the entry's selected flag;
        // the second tap on row 0 clears it.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.dns_row_check).getVisibility());
        tap(activity, 0);
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.dns_row_check).getVisibility());
        tap(activity, 1);
        tap(activity, 2);
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A refused consent starts no service.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        // After the refusal and one more tap, the loop finds rows 0 to 3, the one just tapped
        // included, all unselected.
        tap(activity, 3);
        for (int i = 0; i < 4; i++) {
            assertFalse(((DnsEntry) list.getItemAtPosition(i)).isSelected());
        }
    }
}

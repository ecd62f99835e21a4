/*
 * Runs a VPN whose life is driven by broadcasts. onCreate registers a receiver for the package's
 * STOP_DNS_CHANGER action, and each start command closes any earlier interface, builds a new one
 * from the static dns1 and dns2, sets running and announces STARTED_DNS_CHANGER. The stop receiver
 * closes the interface, stops the service and announces STOPPED_DNS_CHANGER. onDestroy clears
 * running, closes the interface again and unregisters the receiver, so every onCreate must be
 * paired with one onDestroy.
 */
package com.cyralin.dnschanger.dns_changer_vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import app.log.Logger;

import com.proxy.dns.R;

import java.io.IOException;

/**
 * Sets up a VPN whose only effect is to give the phone dns1 and dns2 as its DNS servers. MainActivity
 * sets the four static fields before it starts the service and sends the stop broadcast to end it.
 */
public class DNSChangerVpnService extends VpnService {

    /**
     * Read at each start command; only dns1 and dns2 are passed to the builder in this class.
     */
    public static String dns1 = "", dns1Name = "", dns2 = "", dns2Name = "";
    /** True from the start command until the service is destroyed; MainActivity reads it. */
    public static boolean running;
    /**
     * Kept so that a later start, the stop receiver or onDestroy can close it; null while no
     * interface is open.
     */
    private ParcelFileDescriptor vpnInterface;

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("stop dns changer ..");
            // The interface is closed before stopSelf, and STOPPED is sent last, so whoever hears
            // it knows the interface is already down.
            closeInterface();
            stopSelf();
            sendBroadcast(new Intent(getPackageName() + ".STOPPED_DNS_CHANGER"));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(stopReceiver, new IntentFilter(getPackageName() + ".STOP_DNS_CHANGER"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Closing first means a repeated start command replaces the open interface instead of
        // leaving the older one open beside it.
        closeInterface();
        // establish() returns null when the app has not been prepared for VPN use; vpnInterface
        // then stays null and closeInterface does nothing.
        vpnInterface = new Builder()
                .setSession(getString(R.string.app_name))
                .addAddress("10.0.0.2", 32)
                .addDnsServer(dns1)
                .addDnsServer(dns2)
                .establish();
        Logger.debug("vpn established with " + dns1 + " , " + dns2);
        running = true;
        sendBroadcast(new Intent(getPackageName() + ".STARTED_DNS_CHANGER"));
        // START_NOT_STICKY keeps the system from recreating the service after the process dies,
        // when the static DNS fields would be back to empty strings.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so anything reading running during teardown already sees the session as
        // ended.
        running = false;
        closeInterface();
        unregisterReceiver(stopReceiver);
        super.onDestroy();
    }

    /**
     * Can be called any number of times: after the first call the field is null, so the stop
     * receiver and onDestroy together close the interface only once; a failed close is printed and
     * the field is still cleared.
     */
    private void closeInterface() {
        if (vpnInterface != null) {
            try {
                vpnInterface.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            vpnInterface = null;
        }
    }
}

/*
 * Drives the add and delete flows for the user's own DNS entries through their dialogs. add clicks
 * the add button, fills the two fields of the newest dialog and presses its positive button;
 * longPress calls the list's long-click listener directly and returns whatever dialog is newest
 * afterwards. Results are read from list rows, from message_text and from the dnsJsonData
 * preference, a JSON array of name and value objects, which survives activity restarts within a
 * test and so proves an entry was saved.
 */
package com.cyralin.dnschanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyralin.dnschanger.model.DnsEntry;
import com.proxy.dns.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Adding and deleting the user's own DNS servers. */
@RunWith(RobolectricTestRunner.class)
public class UserDnsTest {

    private static String name(MainActivity activity, int position) {
        // The cast needs a DnsEntry at that position; a position past the end of the list throws.
        return ((DnsEntry) ((ListView) activity.findViewById(R.id.dns_list_view)).getItemAtPosition(position)).getName();
    }

    private static String message(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.message_text)).getText().toString();
    }

    private static void add(MainActivity activity, String name, String value) {
        activity.findViewById(R.id.addDNS).performClick();
        // Relies on the add button's dialog being the newest one; both fields live in its custom
        // view.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.dnsName)).setText(name);
        ((EditText) dialog.getCustomView().findViewById(R.id.dnsValue)).setText(value);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static MaterialDialog longPress(MainActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.dns_list_view);
        // Skips the touch path and passes a null view and the position as the id, so the listener
        // must work from the position alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void addRejectsAnEmptyAddressThenSavesAndListsEntriesFirst() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // An empty address is refused: the dialog stays open and a message asks for the address.
        add(activity, "Home", "");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Enter the DNS address", message(activity));
        // Lets anything the message posted to the main looper run before the next add opens a new
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();

        // A valid entry closes the dialog and confirms with a message.
        add(activity, "Home", "192.168.1.1");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("DNS added", message(activity));
        add(activity, "Lab", "10.1.1.1");

        // A new activity reloads from preferences: both user entries come first, in the order
        // added, before the first preset.
        MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Home", name(restarted, 0));
        assertEquals("Lab", name(restarted, 1));
        assertEquals("Google1", name(restarted, 2));
    }

    @Test
    public void deleteAsksFirstAndRemovesOnlyThatUserEntry() {
        // Two user entries saved before start, so they are rows 0 and 1.
        activityPrefs().edit().putString("dnsJsonData",
                "[{\"name\":\"Home\",\"value\":\"192.168.1.1\"},{\"name\":\"Lab\",\"value\":\"10.1.1.1\"}]").commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Declining the delete dialog leaves Home in place and closes the dialog.
        longPress(activity, 0).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("Home", name(activity, 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Confirming removes only Home: Lab moves to row 0, the first preset to row 1, and the
        // saved JSON keeps Lab alone.
        longPress(activity, 0).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Lab", name(activity, 0));
        assertEquals("Google1", name(activity, 1));
        assertEquals("[{\"name\":\"Lab\",\"value\":\"10.1.1.1\"}]", activityPrefs().getString("dnsJsonData", ""));
        assertEquals("DNS deleted", message(activity));

        // Row 1 is now a preset; long-pressing it opens no dialog, so the newest dialog is still
        // the earlier one.
        Dialog last = ShadowDialog.getLatestDialog();
        assertSame(last, longPress(activity, 1));
    }

    /**
     * The same preferences file the activity reads and writes.
     */
    private static android.content.SharedPreferences activityPrefs() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("com.proxy.dns", Context.MODE_PRIVATE);
    }
}

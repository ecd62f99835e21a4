/*
 * Checks what MainActivity shows right after setup: the list built from saved user entries plus
 * presets, the header, the font of the action bar title, and the guide dialog that appears only on
 * the first start. A second test checks the enter guide that is added to the top section on the
 * first window focus and removed once its animation ends. Preferences written in a test persist
 * across the activities it starts, which is how a second activity in the same test knows the guide
 * was already shown.
 */
package com.cyralin.dnschanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyralin.dnschanger.model.DnsEntry;
import com.cyralin.dnschanger.text.CustomTypefaceSpan;
import com.proxy.dns.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Opening the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void listsUserEntriesThenPresetsAndShowsGuideOnFirstStartOnly() {
        // Written before the activity is created, because the list is loaded during setup; each
        // saved object carries only a name and a value.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.proxy.dns", Context.MODE_PRIVATE).edit()
                .putString("dnsJsonData", "[{\"name\":\"Home\",\"value\":\"192.168.1.1\"}]").commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        ListView list = (ListView) activity.findViewById(R.id.dns_list_view);
        // 17 rows = the one saved user entry plus 16 presets, user entries first, so position 1 is
        // the first preset and position 16 the last.
        assertEquals(17, list.getCount());
        assertEquals("Home", ((DnsEntry) list.getItemAtPosition(0)).getName());
        assertEquals("Google1", ((DnsEntry) list.getItemAtPosition(1)).getName());
        assertEquals("109.69.8.51", ((DnsEntry) list.getItemAtPosition(16)).getValue());
        // No VPN has been started, so the header shows the device default.
        assertEquals("Your device DNS", ((TextView) activity.findViewById(R.id.currentDNSName)).getText().toString());

        SpannableString title = (SpannableString) activity.getSupportActionBar().getTitle();
        TextPaint paint = new TextPaint();
        // Applying the first CustomTypefaceSpan to a fresh paint exposes its typeface, whose
        // Robolectric shadow reports the asset path as the family name.
        title.getSpans(0, title.length(), CustomTypefaceSpan.class)[0].updateDrawState(paint);
        assertEquals("fonts/Lato-Bold.ttf", shadowOf(paint.getTypeface()).getFontDescription().getFamilyName());

        // The latest dialog here is the one shown by the first setup.
        MaterialDialog guide = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertEquals("How to use", guide.getTitleView().getText().toString());

        // A second activity in the same test; the shown count staying at 1 means this start opened
        // no further dialog.
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void enterGuideSlidesInOnFirstFocusAndIsRemovedAfterItSlidesOut() {
        // setup() runs through resume and visible but gives no window focus, so the guide has not
        // been added yet.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup topSection = (ViewGroup) controller.get().findViewById(R.id.top_section);
        // A paused choreographer holds animations still, so the guide view is still attached when
        // the children are counted.
        ShadowChoreographer.setPaused(true);
        controller.windowFocusChanged(true);
        // 2 children: the guide view plus the one child left once it is removed below.
        assertEquals(2, topSection.getChildCount());
        assertEquals("Tap two DNS servers to use them",
                ((TextView) topSection.findViewById(R.id.message_text)).getText().toString());

        ShadowChoreographer.setPaused(false);
        // Four seconds of main-looper time let the whole animation run and its end remove the
        // guide, leaving 1 child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, topSection.getChildCount());
        // Losing and regaining focus must not add the guide again; it belongs to the first focus
        // only.
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        assertEquals(1, topSection.getChildCount());
    }
}

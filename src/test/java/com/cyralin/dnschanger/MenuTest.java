/*
 * Exercises each menu action of MainActivity through Robolectric shadows: items are clicked
 * through the activity shadow, the intents they fire are popped from the started-activity queue,
 * and dialogs are read back through ShadowDialog. All tests use the activity's com.proxy.dns
 * preferences, which Robolectric resets between tests, so a value written in one test, such as
 * theme_index or first_usage, is seen only by activities started later in that same test. Entries
 * added to the package manager with resolve, and checkActivities(true), decide which intents can
 * start, so one test can cover both the app-present and the app-missing branch.
 */
package com.cyralin.dnschanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.proxy.dns.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The menu: theme, info, rate, back, share, my apps, write me, the partner app, the menu key. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * The same preferences file the activity writes, read after an action to check what was saved.
     */
    private final SharedPreferences preferences =
            RuntimeEnvironment.getApplication().getSharedPreferences("com.proxy.dns", Context.MODE_PRIVATE);

    /**
     * setupActivity creates, starts, resumes and shows a new activity, so each call picks up the
     * preferences saved so far.
     */
    private static MainActivity start() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Starts a fresh activity and clicks one menu item on it; callers inspect the returned
     * activity for the outcome.
     */
    private static MainActivity click(int itemId) {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(itemId);
        return activity;
    }

    /**
     * Pops the next started intent, so two calls return two different intents; it gives null when
     * nothing was started.
     */
    private static Intent started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String title(MaterialDialog dialog) {
        return dialog.getTitleView().getText().toString();
    }

    /**
     * A theme shows in three places that must agree: the reset button's background selector
     * resource, the main layout's background color and the navigation bar color.
     */
    private static void assertTheme(MainActivity activity, int colorId, int selectorId) {
        int color = activity.getColor(colorId);
        assertEquals(selectorId, shadowOf(activity.findViewById(R.id.resetDNS).getBackground()).getCreatedFromResId());
        assertEquals(color, ((ColorDrawable) activity.findViewById(R.id.mainLayout).getBackground()).getColor());
        assertEquals(color, activity.getWindow().getNavigationBarColor());
    }

    /** Lets the named app's activity take the intent. */
    private static void resolve(Intent intent, String packageName) {
        // The package name is what later shows up as the package of the started component; the
        // activity name only has to be set.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = "Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** Lets no activity take a market: link, so that only the web page resolves. */
    private static void withoutStoreApp(MainActivity activity) {
        // With checkActivities on, an intent nothing resolves throws ActivityNotFoundException, as
        // on a device, so the market: link fails and only the web page registered next can open.
        shadowOf(activity.getApplication()).checkActivities(true);
        resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Cyralin")), "browser");
    }

    @Test
    public void changeThemeCyclesThroughThreeAndTheNextStartUsesIt() {
        // One click moves from theme 1 to theme 2 and saves index 2.
        MainActivity activity = click(R.id.action_change_theme);
        assertTheme(activity, R.color.theme_color_2, R.drawable.main_buttons_selector_theme_2);
        assertEquals(2, preferences.getInt("theme_index", 0));
        assertEquals("Theme saved", ((TextView) activity.findViewById(R.id.message_text)).getText().toString());

        // A new activity reads the saved index 2 and starts in theme 2; two more clicks go 2 to 3
        // to 1, wrapping after the third theme, and index 1 is saved.
        activity = start();
        assertTheme(activity, R.color.theme_color_2, R.drawable.main_buttons_selector_theme_2);
        shadowOf(activity).clickMenuItem(R.id.action_change_theme);
        assertTheme(activity, R.color.theme_color_3, R.drawable.main_buttons_selector_theme_3);
        shadowOf(activity).clickMenuItem(R.id.action_change_theme);
        assertTheme(activity, R.color.theme_color_1, R.drawable.main_buttons_selector);
        assertEquals(1, preferences.getInt("theme_index", 0));
    }

    @Test
    public void infoShowsTheGuide() {
        click(R.id.action_info);
        assertEquals("How to use", title((MaterialDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void rateClearsFirstUsageAndOpensTheStorePage() {
        // The positive button of the rate dialog both marks first_usage false and opens the market
        // link for this app.
        MainActivity activity = click(R.id.action_rate);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(preferences.getBoolean("first_usage", true));
        assertEquals("market://details?id=com.proxy.dns", started(activity).getDataString());
    }

    @Test
    public void backAsksForARatingFirstThenShowsTheInterstitialAndFinishes() {
        MainActivity activity = start();
        // With first_usage not yet saved, back asks for a rating instead of finishing.
        activity.onBackPressed();
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate this app", title(rate));
        // Declining shows the interstitial, whose stub posts its close callback to the main
        // looper, so the activity is not finishing until the looper is idled.
        rate.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // With first_usage false, back skips the rating dialog and goes straight to the
        // interstitial; idling delivers the close that finishes the activity.
        preferences.edit().putBoolean("first_usage", false).commit();
        activity = start();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheStoreLinkThroughAChooser() {
        // The chooser's EXTRA_INTENT holds the actual send intent, so type and text are checked on
        // that inner intent, not on the chooser.
        Intent chooser = started(click(R.id.action_share));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.proxy.dns", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void myAppsOpensTheDeveloperPageOrTheWebPageWithoutAStore() {
        // By default Robolectric does not check that an intent resolves, so the market: link
        // counts as opened; the second half turns that check on.
        assertEquals("market://developer?id=Cyralin", started(click(R.id.action_my_apps)).getDataString());

        MainActivity activity = start();
        withoutStoreApp(activity);
        shadowOf(activity).clickMenuItem(R.id.action_my_apps);
        assertEquals("http://play.google.com/store/apps/developer?id=Cyralin", started(activity).getDataString());
    }

    @Test
    public void writeMeOffersMailAppsOrSaysThereIsNone() {
        // The mail intent is also wrapped in a chooser; message/rfc822 narrows the choices to mail
        // apps.
        Intent send = started(click(R.id.action_write_me)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", send.getType());
        assertEquals("developer@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        MainActivity activity = start();
        // With checking on and no mail app registered, the chooser cannot start, and the activity
        // shows a toast instead of crashing.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_write_me);
        assertEquals("No mail app is installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partnerItemLaunchesTheAppOrItsStorePage() {
        // With the partner app not installed, the item falls back to that app's market page.
        assertEquals("market://details?id=com.bulut.yasaksiz", started(click(R.id.intent_action)).getDataString());

        // Registering a launcher activity for the package makes the item start the app itself,
        // whose component carries that package name.
        resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.bulut.yasaksiz"),
                "com.bulut.yasaksiz");
        assertEquals("com.bulut.yasaksiz", started(click(R.id.intent_action)).getComponent().getPackageName());
    }

    @Test
    public void menuKeyOpensTheMoreSubmenu() {
        MainActivity activity = start();
        // Calls onKeyUp directly with a menu key event; the submenu shows as a popup window, found
        // as the latest one the application shadow recorded.
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}

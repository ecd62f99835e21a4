/*
 * Runs the single screen of a DNS changer. It lists user-added DNS entries followed by sixteen
 * preset ones and lets the user tap two of them, then asks the platform for VPN consent and starts
 * DNSChangerVpnService. The chosen pair reaches the service through that service's static fields.
 * The service's start and stop come back as package-prefixed broadcasts to vpnStateReceiver, which
 * updates the header and persists the active pair so onCreate can restore it after the activity is
 * recreated. User entries are kept as one JSON array string in the app's private
 * SharedPreferences; each add or delete rewrites that string and rebuilds the list once the write
 * commits, while theme choice, first-run flags and banner and interstitial ads are handled
 * alongside.
 */
package com.cyralin.dnschanger;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.log.Logger;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cyralin.dnschanger.adapter.DnsAdapter;
import com.cyralin.dnschanger.dns_changer_vpn.DNSChangerVpnService;
import com.cyralin.dnschanger.model.DnsEntry;
import com.cyralin.dnschanger.text.CustomTypefaceSpan;
import com.proxy.dns.R;
import com.view.animation.chain.AnimationCallbacks;
import com.view.animation.chain.ViewAnimations;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity {

    /**
     * Index of the theme on screen, 1 to 3, set by applyTheme and by the change-theme menu item;
     * being static, it is shared by every instance of this activity rather than reset per
     * instance.
     */
    public static int currentTheme = 1;
    TextView currentDnsNameView;
    public TextView currentDnsValueView;
    private DnsAdapter dnsAdapter;
    private SharedPreferences preferences;
    private Menu optionsMenu;
    private LinearLayout mainLayout, messageLayout;
    private FrameLayout topSection;
    private ImageView messageIcon;
    private TextView messageText, topTitleView;
    private Button resetButton;
    private Context appContext;
    private ListView dnsListView;
    private Animation inAnimation;
    private InterstitialAd interstitialAd;
    private JSONArray dnsJsonArray;
    String logTag = this.getClass().getSimpleName();
    /**
     * firstUsage and firstInstall mirror the preference flags read in onCreate; firstEnter starts
     * true and is cleared on the first window focus, so the enter guide appears at most once per
     * activity instance.
     */
    boolean firstUsage = true, firstInstall = true, firstEnter = true;
    /**
     * Initial checked state per preset, read by index in buildEntries; its sixteen slots line up
     * with the sixteen presets, so a preset added to the arrays below also needs a slot here or
     * buildEntries runs past the end.
     */
    boolean[] entryChecked = {false, false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false};
    /**
     * Tapped row's offset from the first visible row, stored after each tap; for example tapping
     * position 12 while row 10 is at the top stores 2.
     */
    int lastPosition = -1;
    int savedThemeIndex = 1;
    private ActionBar actionBar;
    /**
     * onCreate appends the package name once, so this ends up as the link to this app's own store
     * listing.
     */
    String playStoreUrl = "https://play.google.com/store/apps/details?id=";
    /**
     * Rebuilt by buildEntries with user entries first and presets after, so a list position below
     * the user count is also the index of that entry in the saved JSON array, which deleteDns
     * depends on.
     */
    ArrayList<DnsEntry> dnsEntries;
    /**
     * Parallel to presetDnsAddresses by index, both sixteen long; updateCurrentDns takes the index
     * of a matching address and reads the name at the same index here.
     */
    String[] presetDnsNames = {"Google1", "Google2",
            "Level31", "Comodo Secure DNS", "OpenDNS Home3", "DNS Advantage",
            "Norton ConnectSafe4", "GreenTeamDNS5", "SafeDNS6", "OpenNIC7",
            "Public-Root8", "SmartViper", "Dyn",
            "censurfridns.dk9", "Hurricane Electric10", "puntCAT11"};
    String[] presetDnsAddresses = {"8.8.8.8", "8.8.4.4",
            "209.244.0.3", "8.26.56.26", "208.67.222.222", "156.154.70.1",
            "199.85.126.10", "81.218.119.11", "195.46.39.39", "216.87.84.211",
            "199.5.157.131", "208.76.50.50", "216.146.35.35",
            "89.233.43.71", "74.82.42.42", "109.69.8.51"};
    /**
     * Only its first element is read, by updateCurrentDns, when the shown address matches no
     * preset; while it is empty the device value is shown blank.
     */
    ArrayList<String> userDnsAddresses = new ArrayList<>();
    /**
     * Entries picked in the current round, in tap order; it never grows past two, because any tap
     * made while two are held clears the selection instead of adding a third.
     */
    ArrayList<DnsEntry> selectedEntries;
    private Intent serviceIntent;
    /**
     * finishAfterAd decides what closing the interstitial does: true reloads a new ad, false
     * finishes the activity. vpnActive is true while a session reported by the receiver, or
     * restored in onCreate, is running, and it blocks new picks.
     */
    private boolean finishAfterAd = true, showAdOnExit = true, vpnActive = false;
    public boolean vpnStarted = false;
    /**
     * Names and addresses of the active pair, copied from DNSChangerVpnService when it reports a
     * start, emptied when it reports a stop, and persisted under the vpnDNS1Name, vpnDNS1,
     * vpnDNS2Name and vpnDNS2 keys.
     */
    private String vpnDns1Name = "", vpnDns1="", vpnDns2Name="", vpnDns2="";

    /**
     * Sets up in a fixed order: views are found before applyTheme and updateCurrentDns write to
     * them, and preferences are opened before VPN state, user DNS JSON and theme are read. The
     * receiver is registered last, so broadcasts only reach a fully built list and header.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_main);
        appContext = this.getApplicationContext();
        // Runs once per instance, turning the bare store prefix into this app's listing link.
        playStoreUrl += this.getPackageName();
        // Translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusBar(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.theme_color_1));
        }
        // remove ActionBar shadow
        getSupportActionBar().setElevation(0);
        // obtain views
        topSection = (FrameLayout) findViewById(R.id.top_section);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        dnsListView = (ListView) findViewById(R.id.dns_list_view);
        messageLayout = (LinearLayout) findViewById(R.id.message_layout);
        messageIcon = (ImageView) findViewById(R.id.message_icon);
        messageText = (TextView) findViewById(R.id.message_text);
        topTitleView = (TextView) findViewById(R.id.topTitle);
        currentDnsNameView = (TextView) findViewById(R.id.currentDNSName);
        currentDnsValueView = (TextView) findViewById(R.id.currentDNSValue);
        resetButton = (Button) findViewById(R.id.resetDNS);
        // Get Shared Preferences
        preferences = getSharedPreferences(getApplicationContext().getPackageName(),
                Context.MODE_PRIVATE);

        // VPN state saved by the receiver is restored here while the service still runs. The header
        // and tap handling then reflect a session started before the activity was recreated.
        vpnActive = preferences.getBoolean("vpnActive", false) && DNSChangerVpnService.running;
        if (vpnActive){
            vpnDns1Name = preferences.getString("vpnDNS1Name","");
            vpnDns1 = preferences.getString("vpnDNS1","");
            vpnDns2Name = preferences.getString("vpnDNS2Name","");
            vpnDns2 = preferences.getString("vpnDNS2","");
        }

        // check if first usage
        firstUsage = preferences.getBoolean("first_usage", true);
        firstInstall = preferences.getBoolean("first_install", true);
        //get saved dns info
        String savedJsonArray = preferences.getString("dnsJsonData", new ArrayList<String>().toString());
        try {
            if (savedJsonArray != null) {
                // All '/' characters are removed before parsing, the same cleanup reloadDnsJson
                // applies; on a JSONException the debug line is skipped and dnsJsonArray stays
                // null, so buildEntries then shows presets only.
                savedJsonArray = savedJsonArray.replaceAll("/", "");
                dnsJsonArray = new JSONArray(savedJsonArray);
            }
            Logger.debug(logTag, "saved dns array : " + dnsJsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing theme_index means theme 1; applyTheme sets the background and reset button
        // while applyThemeColors sets the action bar and navigation bar, so both are needed for a
        // full theme.
        savedThemeIndex = preferences.getInt("theme_index", 1);
        applyTheme(savedThemeIndex);
        applyThemeColors(savedThemeIndex);
        // Set Tittle
        String title = getResources().getString(R.string.app_name);
        // The span covers the whole title, from 0 to its length, so every character gets the bold
        // font.
        SpannableString s = new SpannableString(title);
        s.setSpan(new CustomTypefaceSpan(this, "Lato-Bold.ttf"), 0, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar = getSupportActionBar();
        actionBar.setTitle(s);

        // The flag is written false right away with apply, so later launches skip the guide even
        // if this one is closed by leaving the app.
        if (firstInstall) {
            showGuideDialog();
            setFirstInstall(false);
        }
        // adding ads
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.in_bottom);
        final AdView adView = (AdView) findViewById(R.id.adView);
        adView.setAnimation(inAnimation);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.debug("banner ad loaded!");
                adView.startAnimation(inAnimation);
            }
        });
        // setup Interstitial Ad
        //init the interstitial ad
        interstitialAd = new InterstitialAd(this);
        // set the ad unit id
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The same AdRequest feeds the interstitial; its listener below decides whether closing it
        // ends the activity.
        interstitialAd.loadAd(adRequest);
        // Prepare an Interstitial Ad Listener
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                Logger.debug("onAdLoaded ..");
            }
            @Override
            public void onAdClosed(){
                super.onAdClosed();
                // Only the back path and the rate dialog's negative button clear finishAfterAd, so
                // only those closes end the activity; every other close loads a fresh ad so
                // showInterstitialAd has one ready next time.
                if (!finishAfterAd){
                    finish();
                }else{
                    reloadInterstitialAd();
                }
            }
        });
        // Must exist before updateCurrentDns and the click handler run; clearSelection and reset
        // empty it.
        selectedEntries = new ArrayList<>();
        // An empty address never equals a preset, so the header shows the device label, or the
        // restored pair when vpnActive was set above.
        updateCurrentDns("");
        dnsAdapter = new DnsAdapter(this, buildEntries());
        dnsListView.setAdapter(dnsAdapter);
        dnsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Each tap advances a two-step pick: the tap that leaves one entry held writes it as
            // dns1 and prompts for a second, and the tap that makes two writes dns2 and starts the
            // VPN flow. Tapping an entry that is already marked unmarks it instead.
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                int newPos = position - dnsListView.getFirstVisiblePosition();
                Logger.debug("new pos : " + newPos);
                try {
                    Logger.debug("position :" + position + "child count : " + listView.getChildCount());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        Logger.debug("selectedItems size : " + selectedEntries.size());
                        // With two entries already held, or with a session running, the tap stops
                        // the service by broadcast and unmarks everything, so the user starts a
                        // new pair from scratch.
                        if (selectedEntries.size() >= 2 || vpnActive) {
                            clearSelection();
                            return;
                        }
                        DnsEntry entry = dnsEntries.get(position);
                        if (entry.isSelected()) {
                            entry.setSelected(false);
                            for (int i = 0; i < selectedEntries.size(); i++) {
                                // Removal matches on the address string, not identity, so the
                                // first held entry with the same value is the one dropped.
                                if (entry.getValue().equals(selectedEntries.get(i).getValue())) {
                                    selectedEntries.remove(i);
                                    break;
                                }
                            }
                        } else {
                            entry.setSelected(true);
                            selectedEntries.add(entry);
                        }
                        dnsAdapter.notifyDataSetChanged();
                        //Select First DNS
                        if (selectedEntries.size() == 1) {
                            // The pair goes into the service's static fields, which the service
                            // and the STARTED branch of vpnStateReceiver read later.
                            DNSChangerVpnService.dns1 = dnsEntries.get(position).getValue();
                            DNSChangerVpnService.dns1Name = dnsEntries.get(position).getName();
                            showMessage(true, R.string.select_dns_two, "", 2000L );
                        }else if (selectedEntries.size() == 2) {
                            DNSChangerVpnService.dns2 = dnsEntries.get(position).getValue();
                            DNSChangerVpnService.dns2Name = dnsEntries.get(position).getName();
                        }

                        if (selectedEntries.size() >= 2) {

                            Logger.debug("start vpn service ..");

                            // prepare returns an Intent when the user still has to grant VPN
                            // consent, and its result arrives in onActivityResult; null means
                            // consent already stands, so onActivityResult is called directly with
                            // RESULT_OK to start the service with no dialog.
                            Intent vpnIntent = VpnService.prepare(MainActivity.this);
                            if (vpnIntent != null) {
                                startActivityForResult(vpnIntent, 0);
                                // Animation
                                overridePendingTransition(R.anim.slide_up_slow, 0);
                            } else {
                                onActivityResult(0, RESULT_OK, null);
                            }
                            dnsAdapter.notifyDataSetChanged();
                        }

                    }
                } catch (NullPointerException e) {
                    // Any NullPointerException inside the pick is printed and swallowed;
                    // lastPosition below is still updated.
                    e.printStackTrace();
                }
                lastPosition = newPos;
            }
        });
        dnsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug("delete dns from the list if it is by user!");
                // Only user entries open the delete dialog; presets ignore the long press, and
                // returning true consumes it either way so no normal click follows.
                if (dnsEntries.get(position).isByUser()){
                    showDeleteDialog(position);
                }else{
                    Logger.debug("dns is  not by user!");
                }

                return true;
            }
        });

        // Paired with the unregister call in onDestroy.
        registerVpnReceiver();
    }

    //init interstitial Ad
    private void reloadInterstitialAd() {

        // Called after an interstitial closes while the activity stays open, so the next show has
        // fresh content loaded.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Load the Interstitial ad.
        interstitialAd.loadAd(adRequest);

    }

    private void showInterstitialAd(){
        // Does nothing while the ad is still loading; the receiver calls this on every service
        // start and stop.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Same steps as reset but with no API check: the stop broadcast goes out first, then each
     * entry is unmarked, the list redrawn and the held pair forgotten.
     */
    private void clearSelection() {
        sendStopBroadcast();

        for (int i = 0; i < dnsEntries.size(); i++) {
            dnsEntries.get(i).setSelected(false);
        }
        dnsAdapter.notifyDataSetChanged();
        selectedEntries.clear();
    }

    private void registerVpnReceiver() {
        IntentFilter filter = new IntentFilter();
        // Both actions are the package name plus a suffix, matching the strings compared in
        // vpnStateReceiver.
        filter.addAction(this.getPackageName()+".STARTED_DNS_CHANGER");
        filter.addAction(this.getPackageName()+".STOPPED_DNS_CHANGER");
        registerReceiver(vpnStateReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate, so the receiver does not keep delivering to a
        // destroyed activity.
        unregisterReceiver(vpnStateReceiver);
        super.onDestroy();
    }

    /**
     * Just Show The Guide Dialog
     */
    private void showGuideDialog() {
        Logger.debug(logTag, "first install or update show guide dialog!");
        // Not cancelable, so only the positive button closes it; shown on first install and from
        // the info menu item.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .iconRes(R.mipmap.ic_launcher)
                .title(getResources().getString(R.string.guide_dialog_title))
                .content(R.string.guide_dialog_content)
                .cancelable(false)
                .positiveText(getResources().getString(R.string.guide_dialog_positive_text))
                .typeface("Lato-Bold.ttf", "Lato-Regular.ttf").build();
        dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_MaterialDialogs_Slow;
        dialog.show();
    }

    /**
     * Show the delete dns dialog
     */
    protected void showDeleteDialog(final int deletePos){
        // autoDismiss is off, so each button dismisses the dialog itself; the positive one deletes
        // before dismissing.
        MaterialDialog dialog = new MaterialDialog.Builder(this)

                .title(R.string.d_dd_title)
                .content(R.string.d_dd_msg)
                .autoDismiss(false)
                .cancelable(false)
                .positiveText(R.string.d_dd_btn_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        deleteDns(deletePos);
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.d_dd_btn_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .typeface("Lato-Bold.ttf", "Lato-Regular.ttf")
                .build();
        dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_MaterialDialogs_Slow;
        dialog.show();
    }

    /**
     * This method deletes the dns by building a new list without the dns object at the deletePos
     * @param deletePos is the position of the deleted dns object
     */
    protected void deleteDns(int deletePos) {
        // Reads the stored text again rather than using the array in memory. A missing key yields
        // "0", which is not a JSON array, so the constructor throws and the catch ends the call
        // with nothing deleted. deletePos is a list position, and it indexes the JSON array
        // directly because user entries come first.
        String savedJsonArray = preferences.getString("dnsJsonData", "0");
        try {
            if (savedJsonArray != null) {
                dnsJsonArray = new JSONArray(savedJsonArray);
            }
            Logger.debug(logTag, "saved dns array : " + dnsJsonArray.toString());
            buildListWithout(dnsJsonArray, deletePos);
            // The filtered copy is committed, and on success saveDnsArray rebuilds the list; the
            // confirmation message is shown either way unless parsing failed above.
            saveDnsArray(buildListWithout(dnsJsonArray, deletePos));
            showMessage(true, R.string.dns_deleted, "", 2000L );

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param jsonArray is the json array containing dns objects
     * @param deletePos is the position of the deleted dns object
     * @return a new list of dns objects
     */
    private JSONArray buildListWithout(JSONArray jsonArray, int deletePos) {
        // Copies each element as text, drops the one at deletePos and parses the rest back; for
        // example three entries with deletePos 1 yield a new array holding entries 0 and 2. An
        // out-of-range deletePos makes ArrayList.remove throw IndexOutOfBoundsException, which
        // nothing here catches.
        ArrayList<String> jsonObjects = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonObjects.add(jsonArray.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        jsonObjects.remove(deletePos);
        try {
            // Logging only; when the last entry was deleted the list is empty, get(0) throws, and
            // the catch prints it.
            Logger.debug(logTag, "list first element : " + jsonObjects.get(0).toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        JSONArray newList = new JSONArray();
        for (int i=0;i<jsonObjects.size();i++){
            try {
                // Each element has its slashes stripped and is parsed again; one that fails to
                // parse is printed and left out of the returned array.
                newList.put(new JSONObject(jsonObjects.get(i).replaceAll("/","")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.debug(logTag, "json array from the list : " + newList.toString());
        return newList;
    }

    /**
     * Apply the selected theme
     *
     * @param theme contains the theme index
     *
     */
    private void applyTheme(int theme) {
        // Indexes 1 to 3 set the background color, the matching reset button selector and
        // currentTheme; any other index changes nothing, so currentTheme keeps its earlier value.
        switch (theme) {
            case 1:
                mainLayout.setBackgroundColor(ContextCompat.getColor(appContext, R.color.theme_color_1));
                // setBackground exists only from API 16, so older devices go through the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    resetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_buttons_selector));//for older versions
                } else {
                    resetButton.setBackground(getResources().getDrawable(R.drawable.main_buttons_selector));
                }
                //set current theme int
                currentTheme = 1;
                break;
            case 2:
                mainLayout.setBackgroundColor(ContextCompat.getColor(appContext, R.color.theme_color_2));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    resetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_buttons_selector_theme_2));//for older versions
                } else {
                    resetButton.setBackground(getResources().getDrawable(R.drawable.main_buttons_selector_theme_2));
                }
                //set current theme int
                currentTheme = 2;
                break;
            case 3:
                mainLayout.setBackgroundColor(ContextCompat.getColor(appContext, R.color.theme_color_3));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    resetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_buttons_selector_theme_3));//for older versions
                } else {
                    resetButton.setBackground(getResources().getDrawable(R.drawable.main_buttons_selector_theme_3));
                }
                //set current theme int
                currentTheme = 3;
                break;

        }
    }

    /**
     * Show the first enter guide for the first usage
     */
    private void showFirstEnterGuide() {
        Logger.debug("showGuide .. first_enter > " + firstEnter);
        // Tests and clears firstEnter itself, so a repeated call shows nothing even if the caller
        // forgot to clear the flag.
        if (firstEnter) {
            firstEnter = false;
            showMessage(true, R.string.guide_text, "", 2000L);
        }
    }
    /**
     *
     * @param isSuccess if true it will show success icon otherwise failure
     * @param messageId The string res id of the message
     * @param suffix the suffix to add after the text message
     * @param stayTime the time to leave the message on the screen
     */
    private void showMessage(boolean isSuccess, int messageId, String suffix, long stayTime) {
        // Each call inflates a new message view, so overlapping calls stack inside topSection, and
        // the message fields are repointed at the newest one. It fades and slides in over 500 ms,
        // waits stayTime, slides out over 500 ms and is removed; with 2000L it is on screen for
        // about 3 seconds.
        final View messageView = getLayoutInflater().inflate(R.layout.message_view, null);
        messageIcon = (ImageView) messageView.findViewById(R.id.message_icon);
        messageText = (TextView) messageView.findViewById(R.id.message_text);
        messageLayout = (LinearLayout) messageView.findViewById(R.id.message_layout);
        messageIcon.setImageResource(isSuccess ? R.drawable.ic_check_grey_700_24dp : R.drawable.ic_clear_grey_700_24dp);
        messageText.setText(getString(messageId) + suffix);
        // The view is added at full width; the onStop callback below removes it, so finished
        // messages do not pile up in topSection.
        topSection.addView(messageView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ViewAnimations.animate(messageLayout).alpha(0, 1).translationY(-200, 0).interpolator(new DecelerateInterpolator()).duration(500)
                .thenAnimate(messageLayout).translationY(0, -200).duration(500).alpha(1, 0).interpolator(new DecelerateInterpolator()).startDelay(stayTime)
                .onStop(new AnimationCallbacks.StopListener() {
                    @Override
                    public void onStop() {
                        Logger.debug("animation stopped remove view ..");
                        topSection.removeView(messageView);
                    }
                })
                .start();
    }

    /**
     * Update the current DNS info (name and value)
     *
     * @param currentDnsAddress Contains the current DNS value
     */
    private void updateCurrentDns(String currentDnsAddress) {
        // The given value is written first, then the presets are scanned: a match sets the preset
        // name and returns early, which also skips the VPN override at the end.
        currentDnsValueView.setText(currentDnsAddress);
        //look if the current dns is one of the presets
        for (int i = 0; i < presetDnsAddresses.length; i++) {
            if (currentDnsAddress.equals(presetDnsAddresses[i])) {
                Logger.debug(logTag, "dns matches!");
                currentDnsNameView.setText(presetDnsNames[i]);
                return;
            }
            // The no-match branch sits inside the loop but runs once, on the last index, after
            // every preset failed to match; it replaces the value with the first user address, or
            // empty.
            if (i == (presetDnsAddresses.length - 1)) {
                Logger.debug(logTag, "dns not match!");
                //if it is not a preset then the name is the device dns label
                currentDnsNameView.setText(getResources().getString(R.string.your_device_dns));
                //so as the address
                if (userDnsAddresses.size()>0) {
                    currentDnsAddress = userDnsAddresses.get(0);
                }else{
                    currentDnsAddress ="";
                }
                currentDnsValueView.setText(currentDnsAddress);
            }
        }

        // Reached only when no preset matched; an active session then overrides both lines with
        // the pair joined by " , ", for example a name line of "A , B".
        if (vpnActive){
            topTitleView.setText(R.string.vpn_started);
            currentDnsNameView.setText(vpnDns1Name+" , "+vpnDns2Name);
            currentDnsValueView.setText(vpnDns1+" , "+vpnDns2);

        }
    }

    /**
     * @return an array list containing preset DNS Entries and user's DNS Entries
     */
    private ArrayList<DnsEntry> buildEntries() {
        // User entries from dnsJsonArray are added first, and an object lacking name or value is
        // printed and skipped; the sixteen presets follow. A null dnsJsonArray therefore gives the
        // presets alone. The third constructor argument is true for user entries and the preset's
        // entryChecked slot for presets.
        dnsEntries = new ArrayList<>();
        if (dnsJsonArray != null) {
            for (int i = 0; i < dnsJsonArray.length(); i++) {
                JSONObject dnsInfo;
                try {
                    dnsInfo = dnsJsonArray.getJSONObject(i);
                    dnsEntries.add(new DnsEntry(dnsInfo.get("name").toString(), dnsInfo.get("value").toString(), true, false));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        for (int i = 0; i < presetDnsAddresses.length; i++) {

            dnsEntries.add(new DnsEntry(presetDnsNames[i], presetDnsAddresses[i], entryChecked[i], false));
        }
        return dnsEntries;
    }

    /**
     * Resets the selection, unchecks all of the entries, Called when the Reset Button pressed
     *
     * @param v The view
     */
    public void reset(View v) {
        // Below API 14 the button does nothing; otherwise it stops the service by broadcast and
        // clears every mark, like clearSelection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            sendStopBroadcast();

            for (int i = 0; i < dnsEntries.size(); i++) {
                dnsEntries.get(i).setSelected(false);
            }
            dnsAdapter.notifyDataSetChanged();
            selectedEntries.clear();
        }
    }

    private void sendStopBroadcast() {

        // setAction replaces the action passed to the constructor, so the broadcast carries the
        // package-prefixed STOP_DNS_CHANGER action.
        Intent intent = new Intent("STOPDNSCHANGER");
        intent.setAction(getPackageName() + ".STOP_DNS_CHANGER");
        this.sendBroadcast(intent);
    }

    /**
     * Back follows one of three paths. While first_usage is still true it shows the rate dialog,
     * whose negative button exits. Otherwise it shows a loaded interstitial, and closing that
     * finishes the activity. With no ad loaded, the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        // Get first usage just for sure
        firstUsage = preferences.getBoolean("first_usage", true);
        // Check for first usage
        if (firstUsage) {
            // Show rate dialog
            showRateDialog(true);
            // We get here when user tries to exit from app so if interstitial
            // Ad is loaded we show it and finish activity after it is closed
        } else if (interstitialAd.isLoaded()) {
            // Clearing finishAfterAd makes the onAdClosed() override finish the activity when this ad
            // closes.
            finishAfterAd = false;
            interstitialAd.show();
            // Simply finish if ad is not loaded
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the hardware menu key handled in onKeyUp can open the overflow submenu.
        optionsMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.intent_action: {
                // Launches a fixed other package if it is installed, otherwise opens its store
                // page through a market: link; returning false lets normal menu processing
                // continue.
                Intent mIntent = getPackageManager().getLaunchIntentForPackage("com.bulut.yasaksiz");
                if (mIntent != null) {
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mIntent);
                }else{
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse("market://details?id=com.bulut.yasaksiz"));
                    startActivity(i);
                }
                return false;
            }
            case R.id.action_info:
                showGuideDialog();
                break;
            case R.id.action_rate:
                showRateDialog(false);
                break;
            case R.id.action_change_theme:
                Logger.debug("change theme!");
                // Cycles 1 to 2 to 3 and back to 1: the next theme's background, button and bar
                // colors are applied and the list redrawn, then theme_index is written with
                // commit, which is synchronous, so the message can report success or failure.
                if (currentTheme == 1) {
                    //temporary color
                    mainLayout.setBackgroundColor(ContextCompat.getColor(appContext, R.color.theme_color_2));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        resetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_buttons_selector_theme_2));//for older versions
                    } else {
                        resetButton.setBackground(getResources().getDrawable(R.drawable.main_buttons_selector_theme_2));
                    }
                    // Apply some changes based on theme
                    applyThemeColors(2);
                    dnsAdapter.notifyDataSetChanged();
                    //set current theme
                    currentTheme = 2;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("theme_index", 2);
                    if (editor.commit()) {
                        showMessage(true, R.string.theme_saved, "", 2000L);
                    } else {
                        showMessage(true, R.string.error_on_theme_saving, "", 2000L);
                    }
                } else if (currentTheme == 2) {
                    //temporary color
                    mainLayout.setBackgroundColor(ContextCompat.getColor(appContext, R.color.theme_color_3));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        resetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_buttons_selector_theme_3));//for older versions
                    } else {
                        resetButton.setBackground(getResources().getDrawable(R.drawable.main_buttons_selector_theme_3));
                    }

                    applyThemeColors(3);
                    dnsAdapter.notifyDataSetChanged();


                    currentTheme = 3;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("theme_index", 3);
                    if (editor.commit()) {
                        showMessage(true, R.string.theme_saved, "", 2000L);
                    } else {
                        showMessage(true, R.string.error_on_theme_saving, "", 2000L);
                    }
                } else if (currentTheme == 3) {
                    //temporary color
                    mainLayout.setBackgroundColor(ContextCompat.getColor(appContext, R.color.theme_color_1));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        resetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_buttons_selector));//for older versions
                    } else {
                        resetButton.setBackground(getResources().getDrawable(R.drawable.main_buttons_selector));
                    }

                    applyThemeColors(1);
                    dnsAdapter.notifyDataSetChanged();

                    currentTheme = 1;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("theme_index", 1);
                    if (editor.commit()) {
                        showMessage(true, R.string.theme_saved, "", 2000L);
                    } else {
                        showMessage(true, R.string.error_on_theme_saving, "", 2000L);
                    }
                }
                break;
            case R.id.action_share:
                // Shares a plain-text store link built from the package name, through a chooser so
                // the user picks the target app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.share_subject));
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                        + getApplicationContext().getPackageName());
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_label)));
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
                break;
            case R.id.action_my_apps:

                // Tries the market: scheme first; when no installed app handles it,
                // ActivityNotFoundException falls back to the web page for the same developer
                // name.
                Uri devPageUri = Uri.parse("market://developer?id=" + getResources().getString(R.string.dev_name));
                Intent devPageIntent = new Intent(Intent.ACTION_VIEW, devPageUri);
                try {
                    startActivity(devPageIntent);
                    overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
                } catch (ActivityNotFoundException e) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.dev_name)));
                    startActivity(webIntent);
                    overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
                }
                break;

            case R.id.action_write_me:
                Intent i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to mail apps; with none available a
                // toast reports it, and the transition runs in both cases.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.developer_mail)});
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject));
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.mail_initial_body));
                try {
                    startActivity(Intent.createChooser(i, getString(R.string.chooser_title)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(MainActivity.this, getString(R.string.no_mail_client_error),
                            Toast.LENGTH_SHORT).show();
                }
                overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Show the rate dialog
     * @param showInterstitialAd if true will try show the interstitial ad if loaded
     */
    private void showRateDialog(final boolean showInterstitialAd) {
        // Positive clears first_usage, so later back presses take the ad path, then opens the
        // store. Negative with showInterstitialAd set exits through a loaded ad, clearing
        // finishAfterAd so the close finishes, or else calls finish directly. From the menu the
        // flag is false, so negative only closes the dialog.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .iconRes(R.mipmap.ic_launcher)
                .title(getResources().getString(R.string.rate_dialog_subtitle))
                .content(getString(R.string.rate_dialog_msg))
                .cancelable(true)
                .positiveText(getResources().getString(R.string.rate_dialog_btn_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        setFirstUsage(false);
                        openPlayStore();
                    }
                })
                .negativeText(R.string.rate_dialog_btn_not_now)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        if (showInterstitialAd) {
                            if (interstitialAd.isLoaded()) {
                                finishAfterAd = false;
                                interstitialAd.show();
                            } else {
                                finish();
                            }
                        }
                    }
                })
                .typeface("Lato-Bold.ttf", "Lato-Regular.ttf")
                .build();
        dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_MaterialDialogs_Slow;
        dialog.show();
    }

    /**
     * Apply some changes based on the selected theme
     * @param theme The theme index
     */
    private void applyThemeColors(int theme) {
        // Unlike applyTheme, any index outside 1 to 3 falls back to theme 1's bar colors.
        switch (theme) {
            case 1:
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00a1a3")));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.theme_color_1));
                }
                break;
            case 2:
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f58955")));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.theme_color_2));
                }
                break;
            case 3:
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#252a3a")));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.theme_color_3));
                }
                break;
            default:
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00a1a3")));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.theme_color_1));
                }
                break;

        }
    }

    // Wrap the base context so Calligraphy can apply the custom fonts
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * apply writes asynchronously. The null branch opens the same preferences file onCreate uses,
     * so the call also works before that field is set.
     */
    protected void setFirstUsage(boolean isFirst) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_usage", isFirst);
            editor.apply();
        } else {
            preferences = getSharedPreferences(getApplicationContext().getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_usage", isFirst);
            editor.apply();
        }

    }

    /**
     * Same pattern as setFirstUsage for the first_install key; onCreate calls it right after
     * showing the guide.
     */
    protected void setFirstInstall(boolean isFirst) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_install", isFirst);
            editor.apply();
        } else {
            preferences = getSharedPreferences(getApplicationContext().getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_install", isFirst);
            editor.apply();
        }
    }

    // Open this application on Play Store
    protected void openPlayStore() {
        // Tries the market: scheme first and falls back to the web listing when no app can handle
        // it.
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens the action_more item's submenu, once the menu exists; the
        // event still goes on to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (optionsMenu != null) {
                    optionsMenu.performIdentifierAction(R.id.action_more, 0);
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // This runs on the first focus gain only.
        if (firstEnter && hasFocus) {
            showFirstEnterGuide();
            firstEnter = false;
        }
    }

    // Called when add new dns button is pressed
    public void addDNS(View v) {
        showAddDnsDialog();
    }

    /**
     * Show a dialog to add new DNS
     */
    private void showAddDnsDialog() {
        // autoDismiss is off, so the dialog stays open when validation fails. Only the value must
        // be non-empty; the name may be blank. The object is added to the array in memory, or to a
        // new one when that is null, and saveDnsArray commits it and rebuilds the list.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.d_add_title)
                .customView(R.layout.dialog_add_new_dns, true)
                .positiveText(R.string.d_add_btn_add)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, DialogAction which) {
                        Logger.debug("onClick ..");
                        View dialogView = dialog.getCustomView();
                        final EditText dnsNameView = (EditText) dialogView.findViewById(R.id.dnsName);
                        final EditText dnsValueView = (EditText) dialogView.findViewById(R.id.dnsValue);
                        if (dnsValueView.getText() != null && !dnsValueView.getText().toString().equals("")) {
                            Logger.debug(logTag, "dns value is not null or empty! --> " + dnsValueView.getText());
                            JSONObject dnsObject = new JSONObject();
                            try {
                                dnsObject.put("name", dnsNameView.getText());
                                dnsObject.put("value", dnsValueView.getText());
                                Logger.debug(logTag, "dnsObject json data : " + dnsObject.toString());
                                dialog.cancel();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Appending changes dnsJsonArray before the save, so the array in
                            // memory already holds the entry even if the commit fails.
                            if (dnsJsonArray != null) {
                                dnsJsonArray.put(dnsObject);
                                saveDnsArray(dnsJsonArray);

                            } else {
                                JSONArray newArray = new JSONArray();
                                newArray.put(dnsObject);
                                saveDnsArray(newArray);
                            }
                            showMessage(true, R.string.dns_added, "", 2000L );
                            dialog.dismiss();
                        } else {
                            showMessage(false, R.string.d_add_error_1, "", 2000L );
                        }
                    }
                })
                .negativeText(R.string.btn_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .typeface("Lato-Bold.ttf", "Lato-Regular.ttf")
                .build();
        dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_MaterialDialogs_Slow;
        dialog.show();
    }

    /**
     * Save the dns array to Shared Preferences
     * @param dnsArray The array containing dns objects
     */
    protected void saveDnsArray(JSONArray dnsArray) {

        // commit is synchronous and reports success; only then is the list rebuilt, so a failed
        // write leaves the old list on screen.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("dnsJsonData", dnsArray.toString());
        if (editor.commit()) {
            Logger.debug(logTag, "dnsArray has been saved!");
            refreshDnsList();
        }
    }

    /**
     * Refresh the dns list to update
     */
    private void refreshDnsList() {
        // Rebuilding the entries drops every selected flag, so the selection is emptied too. Presets
        // start again from entryChecked.
        selectedEntries.clear();
        // The stored text is reparsed first so buildEntries reads what was just saved; the new
        // adapter then replaces the old one on the ListView.
        reloadDnsJson();
        dnsAdapter.clear();
        dnsAdapter = new DnsAdapter(this, buildEntries());
        dnsListView.setAdapter(dnsAdapter);
        dnsAdapter.notifyDataSetChanged();
    }

    private void reloadDnsJson() {
        // A missing key yields "0", which is not a JSON array; the exception then leaves
        // dnsJsonArray at its earlier value.
        String savedJsonArray = preferences.getString("dnsJsonData", "0");
        savedJsonArray = savedJsonArray.replaceAll("/", "");
        try {
            if (savedJsonArray != null) {
                dnsJsonArray = new JSONArray(savedJsonArray);
            }
            Logger.debug(logTag, "saved dns array : " + dnsJsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatusBar(boolean on) {
        // Sets or clears only the translucent status flag, keeping the other window flags as they
        // were.
        Window w = getWindow();
        WindowManager.LayoutParams winParams = w.getAttributes();
        if (on) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        w.setAttributes(winParams);
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        Logger.debug("onActivityResult ..");

        // The request code is not checked: any RESULT_OK, from the consent screen or from the
        // direct call in the click handler, starts the service with four package-prefixed extras.
        // A refused consent starts nothing and leaves both entries marked until the next tap
        // clears them.
        if (result == RESULT_OK) {
            String prefix = getPackageName();
            serviceIntent = new Intent(this, DNSChangerVpnService.class)
                    .putExtra(prefix + ".ADDRESS", "1")
                    .putExtra(prefix + ".DNS", "1")
                    .putExtra(prefix + ".PORT", "1")
                    .putExtra(prefix + ".SECRET", "1");
            startService(serviceIntent);
        }
    }

    /**
     * Handles only the two actions registered in registerVpnReceiver, comparing each against the
     * package-prefixed name.
     */
    private final BroadcastReceiver vpnStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("onReceive ..");
            String action = intent.getAction();

            if (action.equals(MainActivity.this.getPackageName()+".STOPPED_DNS_CHANGER")) {
                // finishAfterAd is left as it is, so when this ad closes the onAdClosed() override loads
                // another ad instead of finishing. The exception is when back already cleared the
                // flag.
                showInterstitialAd();
                Logger.debug("stopped service ..");
                vpnStarted = false;
                topTitleView.setText(R.string.vpn_stopped);

                // vpnActive is cleared before updateCurrentDns("") so the header falls back to the
                // device label instead of the old pair; the emptied values are persisted so
                // onCreate does not restore a finished session.
                vpnActive = false;
                vpnDns1Name  = "";
                vpnDns1  = "";
                vpnDns2Name  = "";
                vpnDns2  = "";
                updateCurrentDns("");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("vpnActive", false);
                editor.putString("vpnDNS1Name","");
                editor.putString("vpnDNS1","");
                editor.putString("vpnDNS2Name","");
                editor.putString("vpnDNS2","");
                editor.apply();

            } else if (action.equals(MainActivity.this.getPackageName()+".STARTED_DNS_CHANGER")) {
                showInterstitialAd();
                Logger.debug("started service ..");
                vpnStarted = true;
                topTitleView.setText(R.string.vpn_started);
                // The pair comes from the service's static fields, written by the click handler
                // before the service started; persisting it lets onCreate restore the header if
                // the activity is recreated while the service still runs.
                currentDnsNameView.setText(DNSChangerVpnService.dns1Name + " , " + DNSChangerVpnService.dns2Name);
                currentDnsValueView.setText(DNSChangerVpnService.dns1 + " , " + DNSChangerVpnService.dns2);
                vpnActive = true;
                vpnDns1Name  = DNSChangerVpnService.dns1Name;
                vpnDns1  = DNSChangerVpnService.dns1;
                vpnDns2Name  = DNSChangerVpnService.dns2Name;
                vpnDns2  = DNSChangerVpnService.dns2;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("vpnActive", true);
                editor.putString("vpnDNS1Name",DNSChangerVpnService.dns1Name);
                editor.putString("vpnDNS1",DNSChangerVpnService.dns1);
                editor.putString("vpnDNS2Name",DNSChangerVpnService.dns2Name);
                editor.putString("vpnDNS2",DNSChangerVpnService.dns2);
                editor.apply();

            }
        }

    };

}

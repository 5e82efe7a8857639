/*
 * Robolectric tests of the main screen. Each test opens DroidMainActivity through launch(), drives
 * a button or the settings popup menu, and reads from the activity's shadow the intent that was
 * started. setUp resets the shared fixtures and clears AppRate's static singleton, so launch
 * counts and the rating prompt start fresh in every test. The rating test writes AppRate's
 * preference file directly to backdate the install. The fallback test registers a browser handler
 * for the web pages and expects those web URLs to be started instead of the market links.
 */
package droid.atom.videophotocollage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import droid.atom.videophotocollage.Activity.DroidMainActivity;
import droid.atom.videophotocollage.Activity.DroidMyWorkActivity;
import droid.atom.videophotocollage.Activity.FinalCollageActivity;
import droid.atom.videophotocollage.ads.AdConfig;
import hotchemi.android.rate.AppRate;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Store URI of the app's own listing, expected from both the rate menu item and the positive
     * button of the rating prompt.
     */
    private static final String MARKET = "market://details?id=droid.atom.videophotocollage";
    private DroidMainActivity activity;

    @Before
    public void setUp() {
        Fixtures.reset();
        // AppRate keeps a static singleton bound to an earlier test's application.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
    }

    /**
     * setup() runs create, start and resume; idling the main looper then runs any posted work
     * before assertions. Each call builds a new activity and overwrites the field, so the helpers
     * always act on the latest one.
     */
    private DroidMainActivity launch() {
        activity = Robolectric.buildActivity(DroidMainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns null if the click started nothing. getNextStartedActivity removes the intent it
     * returns, so each started intent can be read only once.
     */
    private Intent clicked(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The popup's listener is called directly with the item looked up by id, since no menu view is
     * tapped. The assertion first proves the settings icon really showed the menu.
     */
    private Intent menuItem(int id) {
        activity.findViewById(R.id.iv_setting).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * AppRate's own preference file; its "android_rate_*" keys let the tests read and backdate the
     * launch count and install date.
     */
    private SharedPreferences ratePrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
    }

    @Test
    public void buttonsMenuAndExitDialog() {
        launch();
        assertEquals(FinalCollageActivity.class.getName(), clicked(R.id.img_start).getComponent().getClassName());
        assertEquals(DroidMyWorkActivity.class.getName(), clicked(R.id.img_mywork).getComponent().getClassName());
        assertEquals(Uri.parse("market://search?q=pub:Example Studio"), clicked(R.id.img_more).getData());

        Intent share = menuItem(R.id.shareApp);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=droid.atom.videophotocollage"));
        assertEquals(Uri.parse(MARKET), menuItem(R.id.rate).getData());
        assertEquals(Uri.parse(activity.getString(R.string.privacy_url)), menuItem(R.id.privacy).getData());

        // The single launch in this test counts as exactly one launch.
        assertEquals(1, ratePrefs().getInt("android_rate_launch_times", 0));

        // Back does not finish at once but shows the exit dialog; its back button only dismisses
        // it, and its okay button finishes the activity.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.ad_back_btn).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.ad_okay_btn).performClick();
        assertFalse(exit.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startOpensTheCollagesWhenAdsTurnOnAfterLaunch() {
        // The installer is set and ads are disabled before launch, then enabled afterwards. The
        // start button must still open the collages after that late switch.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("droid.atom.videophotocollage", "com.android.vending");
        AdConfig.getInstance(RuntimeEnvironment.getApplication()).setAdEnabled(false);
        launch();
        AdConfig.getInstance(activity).setAdEnabled(true);
        assertEquals(FinalCollageActivity.class.getName(), clicked(R.id.img_start).getComponent().getClassName());
    }

    @Test
    public void ratingPromptOnlyAfterTwoDaysAndTwoLaunches() {
        launch();
        launch();
        // Two launches on the install day are not enough for a prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Backdates the install by 3 × 86,400,000 ms = 259,200,000 ms (three days) and zeroes the
        // count. The next launch counts 1 and shows nothing; the one after counts 2 and shows the
        // prompt.
        ratePrefs().edit().putLong("android_rate_install_date", System.currentTimeMillis() - 3 * 86_400_000L)
                .putInt("android_rate_launch_times", 0).commit();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the button's posted work run before reading the started intent.
        shadowOf(getMainLooper()).idle();
        assertEquals(Uri.parse(MARKET), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void withoutStoreAppLinksFallBackToWebPages() {
        launch();
        // With checkActivities(true), startActivity throws ActivityNotFoundException for intents
        // no activity resolves. Only the two web URLs below get a handler, so the market URIs fail
        // and the screen must fall back to the web pages.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/";
        // One fake browser ResolveInfo each for the developer page and the details page.
        for (String url : new String[]{web + "developer?id=Example Studio", web + "details?id=droid.atom.videophotocollage"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "browser";
            info.activityInfo.name = "Browser";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
        }
        assertEquals(Uri.parse(web + "developer?id=Example Studio"), clicked(R.id.img_more).getData());
        assertEquals(Uri.parse(web + "details?id=droid.atom.videophotocollage"), menuItem(R.id.rate).getData());
    }
}

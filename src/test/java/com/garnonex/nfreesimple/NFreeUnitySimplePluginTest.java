/*
 * Exercises the plug-in's static entry points under Robolectric as a Unity host would. setUp gives
 * a built Activity a known signing certificate and makes it UnityPlayer.currentActivity, so the
 * hashing, dialog and PlayerPrefs calls all have a context. Expected hashes and tokens are
 * recomputed independently from the same certificate bytes and the installed APK file, then
 * compared. Dialog tests drive views looked up by resource name and compare the ordered messages
 * that UnitySendMessage logs under the tag "UnityPlayer".
 */
package com.garnonex.nfreesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HexFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NFreeUnitySimplePluginTest {
    /**
     * Fixed certificate bytes installed as the package's only signature; keyHash derives the
     * expected value from these same bytes.
     */
    private static final byte[] CERTIFICATE = "test signing certificate".getBytes(StandardCharsets.US_ASCII);
    /**
     * Prefix of each logged base-view message: game object and method joined by '.', then ': '
     * ahead of the payload, as UnitySendMessage formats it.
     */
    private static final String BASE = "NFreeSimplyUnityReceiver.nfree_show_base_callback: ";
    private static final String PROMOTION = "NFreeSimplyUnityReceiver.nfree_show_promotion_callback: ";

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's package info carries no signature by default; this gives the key hash a
        // certificate to digest that matches CERTIFICATE.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] { new Signature(CERTIFICATE) };
        // The plug-in reads its context from this static field;
        // withoutActivityViewsFailAndValuesFallBack clears it to check the fallbacks.
        UnityPlayer.currentActivity = activity;
    }

    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Keeps only messages logged under the tag "UnityPlayer", in logging order, so assertions
        // compare the full callback sequence.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) messages.add(item.msg);
        return messages;
    }

    private static byte[] digest(String algorithm, byte[] data) throws Exception {
        return MessageDigest.getInstance(algorithm).digest(data);
    }

    private String keyHash() throws Exception {
        // Expected key hash is standard Base64 of the SHA-1 of the certificate bytes; a 20-byte
        // digest gives 28 characters ending in one '='.
        return Base64.getEncoder().encodeToString(digest("SHA-1", CERTIFICATE));
    }

    private String apkHash() throws Exception {
        // Reads the whole APK file that Robolectric reports as the installed source into memory
        // before hashing.
        byte[] apk = Files.readAllBytes(Paths.get(activity.getApplicationInfo().sourceDir));
        // Upper-case hex, 40 characters for SHA-1, unlike the lower-case hex that sha256 produces.
        return HexFormat.of().withUpperCase().formatHex(digest("SHA-1", apk));
    }

    private static String sha256(String s) throws Exception {
        // Lower-case hex of SHA-256 over UTF-8 bytes, always 64 characters; both expected tokens
        // are built with it.
        return HexFormat.of().formatHex(digest("SHA-256", s.getBytes(StandardCharsets.UTF_8)));
    }

    private <T extends View> T view(Dialog dialog, String id) {
        // The generic return type lets callers assign the view without a cast; a mismatched type
        // fails with ClassCastException at the assignment.
        return dialog.findViewById(NFreeSecurity.GetResourceID("id", id));
    }

    @Test
    public void keyHashIsBase64Sha1OfFirstCertificate() throws Exception {
        assertEquals(keyHash(), NFreeUnitySimplePlugin.nfree_get_my_key_hash());
    }

    @Test
    public void apkHashIsUpperHexSha1OfInstalledApk() throws Exception {
        assertEquals(apkHash(), NFreeUnitySimplePlugin.nfree_get_apk_hash());
    }

    @Test
    public void applicationTokenDigestsCryptKeyApkVersionUid() throws Exception {
        // The version name comes from the same package info, so the expected token follows
        // whatever version the test manifest declares.
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // The token is SHA-256 over the plain concatenation, in order: crypt key, key hash, APK
        // hash, version name, user id, with no separators.
        assertEquals(sha256("crypt" + keyHash() + apkHash() + version + "uid"),
                NFreeUnitySimplePlugin.nfree_get_application_token("crypt", "uid"));
    }

    @Test
    public void requestTokenDigestsCryptKeyMethodPathUid() throws Exception {
        // This variant leaves out the APK hash and version, putting the HTTP method and path
        // between key hash and user id.
        assertEquals(sha256("crypt" + keyHash() + "GET" + "/v1/items" + "uid"),
                NFreeUnitySimplePlugin.nfree_get_new_application_token("crypt", "GET", "/v1/items", "uid"));
    }

    @Test
    public void spinnerShowsProgressLayoutAndHides() {
        // true shows a dialog whose content root's first child is a ProgressBar; false dismisses
        // that same dialog, so the instance is captured first.
        NFreeUnitySimplePlugin.nfree_dialog_show_process(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);

        NFreeUnitySimplePlugin.nfree_dialog_show_process(false);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void baseViewOpensOnUrlAndClosesByButtonOrBackKey() {
        // With callback id 7, opening sends 7$0$ and the close button later sends 7$1$.
        NFreeUnitySimplePlugin.nfree_show_base(7, "Notice", "https://example.com/notice", true, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Notice", this.<TextView>view(dialog, "nfree_baseview_title").getText().toString());
        WebView webView = view(dialog, "nfree_baseview_webview");
        assertEquals("https://example.com/notice", shadowOf(webView).getLastLoadedUrl());
        this.<Button>view(dialog, "nfree_baseview_close").performClick();
        assertFalse(dialog.isShowing());

        NFreeUnitySimplePlugin.nfree_show_base(8, "Notice", "https://example.com/notice", false, true);
        Dialog second = ShadowDialog.getLatestDialog();
        // With the last flag true, the back key dismisses the dialog and reports 8$1$, just as the
        // close button does.
        second.onBackPressed();
        assertFalse(second.isShowing());

        // a dialog that is not cancelable stays open on its page, and nothing is told closed
        NFreeUnitySimplePlugin.nfree_show_base(9, "Notice", "https://example.com/notice", false, false);
        Dialog fixed = ShadowDialog.getLatestDialog();
        fixed.onBackPressed();
        assertTrue(fixed.isShowing());
        assertEquals("https://example.com/notice", shadowOf(this.<WebView>view(fixed, "nfree_baseview_webview")).getLastLoadedUrl());

        // Each payload is the id and a status, each followed by '$': 0 on open, 1 on close; dialog
        // 9 never sends 1 because it stays open.
        assertEquals(List.of(BASE + "7$0$", BASE + "7$1$", BASE + "8$0$", BASE + "8$1$", BASE + "9$0$"), unityMessages());
    }

    private static void callAndroid(WebView webView, String arg) throws Exception {
        // The plug-in registers a JavaScript interface named "android"; its callAndroid is invoked
        // reflectively, as a page script would.
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        assertNotNull(bridge);
        Method callAndroid = bridge.getClass().getDeclaredMethod("callAndroid", String.class);
        // Needed because the bridge class or its method need not be public.
        callAndroid.setAccessible(true);
        callAndroid.invoke(bridge, arg);
        // Runs any work queued on the main looper, so messages it produces are logged before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageCallSendsButtonClickedWithData() throws Exception {
        NFreeUnitySimplePlugin.nfree_show_base(7, "Notice", "https://example.com/notice", false, true);
        callAndroid(view(ShadowDialog.getLatestDialog(), "nfree_baseview_webview"), "buy");
        NFreeUnitySimplePlugin.nfree_show_promotion_view(3, "event", "", "https://example.com/event", false, true);
        callAndroid(view(ShadowDialog.getLatestDialog(), "nfree_noticeview_webview"), "go");

        // Status 4 carries the page's data as a length-prefixed value: "buy" gives 7$4$3$buy$ and
        // "go" gives 3$4$2$go$.
        assertEquals(List.of(BASE + "7$0$", BASE + "7$4$3$buy$", PROMOTION + "3$0$", PROMOTION + "3$4$2$go$"), unityMessages());
    }

    @Test
    public void promotionTickStoresTodayAndClosesUntickStoresMinusOne() {
        NFreeUnitySimplePlugin.nfree_show_promotion_view(3, "event", "Hide for today", "https://example.com/event", true, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The third argument sets this label's text.
        assertEquals("Hide for today", this.<TextView>view(dialog, "nfree_noticeview_dont_show_for_today").getText().toString());
        assertEquals("https://example.com/event", shadowOf(this.<WebView>view(dialog, "nfree_noticeview_webview")).getLastLoadedUrl());

        CheckBox checkBox = view(dialog, "nfree_noticeview_checkbox");
        // Ticking the box closes the dialog and stores today's day of the month, 1 to 31, under
        // nfree_promotionview_show_event.
        checkBox.setChecked(true);
        assertFalse(dialog.isShowing());
        assertEquals(Calendar.getInstance().get(Calendar.DATE), PlayerPrefs.GetInt("nfree_promotionview_show_event", 0));

        checkBox.setChecked(false);
        // Unticking stores -1 even though the dialog is already closed.
        assertEquals(-1, PlayerPrefs.GetInt("nfree_promotionview_show_event", 0));

        // not cancelable: the back key leaves it open; tapping the label stores today and closes
        NFreeUnitySimplePlugin.nfree_show_promotion_view(4, "event", "", "https://example.com/event", false, false);
        Dialog second = ShadowDialog.getLatestDialog();
        second.onBackPressed();
        assertTrue(second.isShowing());
        // Tapping the label acts like ticking: it closes even a non-cancelable dialog and stores
        // today's day.
        this.<TextView>view(second, "nfree_noticeview_dont_show_for_today").performClick();
        assertFalse(second.isShowing());
        assertEquals(Calendar.getInstance().get(Calendar.DATE), PlayerPrefs.GetInt("nfree_promotionview_show_event", 0));
        // Promotion messages use the same id$status$ form; the later untick sent nothing.
        assertEquals(List.of(PROMOTION + "3$0$", PROMOTION + "3$1$", PROMOTION + "4$0$", PROMOTION + "4$1$"), unityMessages());
    }

    @Test
    public void playerPrefsKeepEachTypeUntilDeleted() {
        PlayerPrefs.SetInt("i", 4);
        PlayerPrefs.SetFloat("f", 1.5f);
        PlayerPrefs.SetBoolean("b", true);
        PlayerPrefs.SetString("s", "text");
        assertEquals(4, PlayerPrefs.GetInt("i", 0));
        assertEquals(1.5f, PlayerPrefs.GetFloat("f", 0f), 0f);
        assertTrue(PlayerPrefs.GetBoolean("b", false));
        assertEquals("text", PlayerPrefs.GetString("s", ""));
        // PlayerPrefs writes to the SharedPreferences file named after its own class name.
        assertTrue(activity.getSharedPreferences(PlayerPrefs.class.getName(), 0).contains("s"));

        PlayerPrefs.DeleteKey("s");
        // Once the key is removed, reads return the caller's default.
        assertFalse(PlayerPrefs.HasKey("s"));
        assertEquals("none", PlayerPrefs.GetString("s", "none"));
        // a value of another type falls back to the default
        assertEquals(9, PlayerPrefs.GetInt("f", 9));
    }

    @Test
    public void incrementIntStoresDefaultWhenAbsentAndWrapsToOne() {
        // An absent key stores and returns the default 5 instead of incrementing; the next call
        // adds one, giving 6.
        assertEquals(5, PlayerPrefs.IncrementInt("count", 5));
        assertEquals(5, PlayerPrefs.GetInt("count", 0));
        assertEquals(6, PlayerPrefs.IncrementInt("count", 5));

        // A stored Integer.MAX_VALUE - 2 increments to 1, not to MAX_VALUE - 1, so the counter
        // restarts before reaching the int limit.
        PlayerPrefs.SetInt("count", Integer.MAX_VALUE - 2);
        assertEquals(1, PlayerPrefs.IncrementInt("count", 5));
    }

    @Test
    public void withoutActivityViewsFailAndValuesFallBack() {
        // Without an activity both views report status 2 at once and both hash getters return an
        // empty string.
        UnityPlayer.currentActivity = null;
        NFreeUnitySimplePlugin.nfree_show_base(1, "t", "https://example.com", false, true);
        NFreeUnitySimplePlugin.nfree_show_promotion_view(2, "k", "", "https://example.com", false, true);
        assertEquals(List.of(BASE + "1$2$", PROMOTION + "2$2$"), unityMessages());

        assertEquals("", NFreeUnitySimplePlugin.nfree_get_my_key_hash());
        assertEquals("", NFreeUnitySimplePlugin.nfree_get_apk_hash());
        // With no context SetInt keeps nothing: GetInt returns the default, IncrementInt returns
        // its default, and HasKey stays false.
        PlayerPrefs.SetInt("i", 4);
        assertEquals(3, PlayerPrefs.GetInt("i", 3));
        assertEquals(3, PlayerPrefs.IncrementInt("i", 3));
        assertFalse(PlayerPrefs.HasKey("i"));
    }

    @Test
    public void stringValueEscapesSeparatorAndCountsEscapedLength() {
        StringBuilder builder = new StringBuilder();
        // Each value is written as its escaped length, '$', the escaped text, '$'; a '$' inside
        // becomes #@#, so "a$b" gives 5$a#@#b$.
        NFreeStringUtil.addStringValue(builder, "a$b");
        // null is written as an empty value, 0$$.
        NFreeStringUtil.addStringValue(builder, null);
        assertEquals("5$a#@#b$0$$", builder.toString());
    }
}

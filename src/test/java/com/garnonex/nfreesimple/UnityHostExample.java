/*
 * Calls the plug-in's entry points once each in a fixed sequence and prints each result: hashes
 * and tokens first, then the spinner, the base and promotion dialogs and PlayerPrefs. Finally it
 * prints each message UnitySendMessage logged. The activity and its signature are set up first
 * because the hashes, dialogs and PlayerPrefs all read UnityPlayer.currentActivity.
 */
package com.garnonex.nfreesimple;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.Signature;
import android.widget.CheckBox;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Unity's part under Robolectric. It makes a running Activity Unity's current
 * activity, calls each entry point of the plug-in once as Unity would, and prints what comes back
 * and each message that reaches UnitySendMessage. Run with: mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a real device always has a signing certificate; Robolectric's package manager has none
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] { new Signature("example certificate".getBytes()) };
        // Must come before any plug-in call; with no activity the views report status 2 and the
        // hashes come back empty.
        UnityPlayer.currentActivity = activity;

        System.out.println("key hash:          " + NFreeUnitySimplePlugin.nfree_get_my_key_hash());
        System.out.println("apk hash:          " + NFreeUnitySimplePlugin.nfree_get_apk_hash());
        System.out.println("application token: " + NFreeUnitySimplePlugin.nfree_get_application_token("crypt", "user1"));
        System.out.println("request token:     " + NFreeUnitySimplePlugin.nfree_get_new_application_token("crypt", "GET", "/v1/items", "user1"));

        NFreeUnitySimplePlugin.nfree_dialog_show_process(true);
        System.out.println("spinner shown:     " + ShadowDialog.getLatestDialog().isShowing());
        NFreeUnitySimplePlugin.nfree_dialog_show_process(false);
        // Fetches the same dialog again; after hiding, isShowing is false, so this prints true.
        System.out.println("spinner hidden:    " + !ShadowDialog.getLatestDialog().isShowing());

        NFreeUnitySimplePlugin.nfree_show_base(1, "Notice", "https://example.com/notice", true, true);
        Dialog base = ShadowDialog.getLatestDialog();
        // Clicking close sends 1$1$, after the 1$0$ sent when the view opened.
        base.findViewById(NFreeSecurity.GetResourceID("id", "nfree_baseview_close")).performClick();

        NFreeUnitySimplePlugin.nfree_show_promotion_view(2, "event", "Don't show today", "https://example.com/event", true, true);
        Dialog promotion = ShadowDialog.getLatestDialog();
        ((CheckBox) promotion.findViewById(NFreeSecurity.GetResourceID("id", "nfree_noticeview_checkbox"))).setChecked(true);
        // The -1 default marks an unset key; after the tick this prints today's day of the month.
        System.out.println("promotion hidden on day: " + PlayerPrefs.GetInt("nfree_promotionview_show_event", -1));

        PlayerPrefs.SetString("name", "player");
        System.out.println("PlayerPrefs name:  " + PlayerPrefs.GetString("name", ""));
        PlayerPrefs.SetFloat("volume", 0.5f);
        PlayerPrefs.SetBoolean("muted", true);
        System.out.println("PlayerPrefs volume, muted: " + PlayerPrefs.GetFloat("volume", 1f) + ", " + PlayerPrefs.GetBoolean("muted", false));
        PlayerPrefs.DeleteKey("name");
        System.out.println("PlayerPrefs has name after DeleteKey: " + PlayerPrefs.HasKey("name"));
        // "runs" is absent, so the first call stores and prints the default 1 and the second
        // prints 2.
        System.out.println("IncrementInt runs: " + PlayerPrefs.IncrementInt("runs", 1) + ", " + PlayerPrefs.IncrementInt("runs", 1));

        // Printed after all calls, in logging order, so every callback message appears at the end
        // of the output.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            System.out.println("UnitySendMessage " + item.msg);
        }
    }
}

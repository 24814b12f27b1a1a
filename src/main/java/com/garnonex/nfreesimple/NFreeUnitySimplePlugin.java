/*
 * Static entry points that the Unity side calls on Android, forwarding to NFreeSecurity,
 * NFreeProgressBar and NFreeViewManager. The two show methods give NFreeViewManager a listener
 * that turns each of its six events into a string built with NFreeStringUtil and sends it to the
 * Unity object NFreeSimplyUnityReceiver. The caller's nHandler goes first in every such message so
 * the receiver can match a reply to the request that opened the view. The token methods join their
 * arguments with values from NFreeSecurity and pass the joined text to its GetSHA256.
 */
package com.garnonex.nfreesimple;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

@SuppressWarnings("unused")
public class NFreeUnitySimplePlugin {
    private Context context;
    static private NFreeProgressBar mProgress;
    
    static private NFreeUnitySimplePlugin m_instance;
    /**
     * Creates the instance on the first call and returns that same object on later calls; the
     * static methods below do not use it.
     */
    static public NFreeUnitySimplePlugin instance() {
        if(m_instance == null) {
            m_instance = new NFreeUnitySimplePlugin();
        }

        return m_instance;
    }

    /**
     * Logs the call under tag SIMPLE before handing back the value from NFreeSecurity.GetMyKeyHash
     * unchanged.
     */
    public static String nfree_get_my_key_hash() {
        Log.d("SIMPLE", "nfree_get_my_key_hash");
        return NFreeSecurity.GetMyKeyHash();
    }

    public static String nfree_get_apk_hash() {
        Log.d("SIMPLE", "nfree_get_apk_hash");
        return NFreeSecurity.GetAPKHash();
    }

    /**
     * Passes the flag straight to NFreeProgressBar.ShowDialog; this class keeps no record of
     * whether the dialog is showing.
     */
    public static void nfree_dialog_show_process(boolean isShow) {
        NFreeProgressBar.ShowDialog(isShow);
    }

    /**
     * Joins crypt, key hash, APK hash, version info and uid in that order with no separators, so
     * anything checking the result must join the same parts in the same order. A null argument
     * becomes the text "null" under Java string concatenation rather than failing.
     */
    public static String nfree_get_application_token(String crypt, String uid) {
        return NFreeSecurity.GetSHA256(crypt + NFreeSecurity.GetMyKeyHash() + NFreeSecurity.GetAPKHash() + NFreeSecurity.GetVersionInfo() + uid);
    }

    /**
     * Unlike the token above, this leaves out the APK hash and version info and puts the request
     * method and path between the key hash and uid, so the result differs for each method and path
     * pair.
     */
    public static String nfree_get_new_application_token(String crypt, String method, String path, String uid) {
        return NFreeSecurity.GetSHA256(crypt + NFreeSecurity.GetMyKeyHash() + method + path + uid);
    }

    /**
     * Event codes sent to nfree_show_base_callback are 0 opened, 1 closed, 2 failed, 3 rewarded, 4
     * button clicked with its data, and 5 identification result with name, birth and age. Relayed
     * events reach these methods through NFreeViewManager's wrapper, but when no activity exists
     * OnFailed runs at once on the calling thread.
     */
    public static void nfree_show_base(final int nHandler, final String szTitle, final String szURL, final boolean bUseSpinner, final boolean bUseCancelable) {
        NFreeViewManager.ShowBaseView(szTitle, szURL, bUseSpinner, bUseCancelable, new NFreeViewManager.DelegateShowListener() {
            @Override
            public void OnOpened() {
                StringBuilder builder = new StringBuilder();
                // Handler first, then event code; for example, handler 7 closing its view gives
                // the fields 7 then 1.
                NFreeStringUtil.addIntValue(builder, nHandler);
                NFreeStringUtil.addIntValue(builder, 0);
                UnityPlayer.UnitySendMessage("NFreeSimplyUnityReceiver", "nfree_show_base_callback", builder.toString());
            }

            @Override
            public void OnClosed() {
                StringBuilder builder = new StringBuilder();
                NFreeStringUtil.addIntValue(builder, nHandler);
                NFreeStringUtil.addIntValue(builder, 1);
                UnityPlayer.UnitySendMessage("NFreeSimplyUnityReceiver", "nfree_show_base_callback", builder.toString());
            }

            @Override
            public void OnFailed() {
                StringBuilder builder = new StringBuilder();
                NFreeStringUtil.addIntValue(builder, nHandler);
                NFreeStringUtil.addIntValue(builder, 2);
                UnityPlayer.UnitySendMessage("NFreeSimplyUnityReceiver", "nfree_show_base_callback", builder.toString());
            }

            @Override
            public void OnRewarded() {
                StringBuilder builder = new StringBuilder();
                NFreeStringUtil.addIntValue(builder, nHandler);
                NFreeStringUtil.addIntValue(builder, 3);
                UnityPlayer.UnitySendMessage("NFreeSimplyUnityReceiver", "nfree_show_base_callback", builder.toString());
            }

            @Override
            public void OnButtonClicked(String data) {
                StringBuilder builder = new StringBuilder();
                NFreeStringUtil.addIntValue(builder, nHandler);
                NFreeStringUtil.addIntValue(builder, 4);
                // Only codes 4 and 5 add string fields after the code, so the receiver must use
                // the code to know how many fields follow.
                NFreeStringUtil.addStringValue(builder, data);
                UnityPlayer.UnitySendMessage("NFreeSimplyUnityReceiver", "nfree_show_base_callback", builder.toString());
            }

            @Override
            public void OnIdentificationResult(String name, String birth, String age) {
                StringBuilder builder = new StringBuilder();
                NFreeStringUtil.addIntValue(builder, nHandler);
                NFreeStringUtil.addIntValue(builder, 5);
                // Name, birth and age follow code 5 in that order, the same order the listener
                // receives them.
                NFreeStringUtil.addStringValue(builder, name);
                NFreeStringUtil.addStringValue(builder, birth);
                NFreeStringUtil.addStringValue(builder, age);
                UnityPlayer.UnitySendMessage("NFreeSimplyUnityReceiver", "nfree_show_base_callback", builder.toString());
            }
        });
    }

    /**
     * Uses the same event codes and field layout as nfree_show_base but sends to
     * nfree_show_promotion_callback, so Unity can tell the two view kinds apart even when the
     * handler values are equal. szKey and szDontShowToday are passed to
     * NFreeViewManager.ShowPromotionView unchanged.
     */
    public static void nfree_show_promotion_view(final int nHandler, final String szKey, final String szDontShowToday, final String szURL, final boolean bUseSpinner, final boolean bUseCancelable) {
        NFreeViewManager.ShowPromotionView(szKey, szDontShowToday, szURL, bUseSpinner, bUseCancelable, new NFreeViewManager.DelegateShowListener() {
            @Override
            public void OnOpened() {
                StringBuilder builder = new StringBuilder();
                NFreeStringUtil.addIntValue(builder, nHandler);
                NFreeStringUtil.addIntValue(builder, 0);
                UnityPlayer.UnitySendMessage("NFreeSimplyUnityReceiver", "nfree_show_promotion_callback", builder.toString());
            }

            @Override
            public void OnClosed() {
                StringBuilder builder = new StringBuilder();
                NFreeStringUtil.addIntValue(builder, nHandler);
                NFreeStringUtil.addIntValue(builder, 1);
                UnityPlayer.UnitySendMessage("NFreeSimplyUnityReceiver", "nfree_show_promotion_callback", builder.toString());
            }

            @Override
            public void OnFailed() {
                StringBuilder builder = new StringBuilder();
                NFreeStringUtil.addIntValue(builder, nHandler);
                NFreeStringUtil.addIntValue(builder, 2);
                UnityPlayer.UnitySendMessage("NFreeSimplyUnityReceiver", "nfree_show_promotion_callback", builder.toString());
            }

            @Override
            public void OnRewarded() {
                StringBuilder builder = new StringBuilder();
                NFreeStringUtil.addIntValue(builder, nHandler);
                NFreeStringUtil.addIntValue(builder, 3);
                UnityPlayer.UnitySendMessage("NFreeSimplyUnityReceiver", "nfree_show_promotion_callback", builder.toString());
            }

            @Override
            public void OnButtonClicked(String data) {
                StringBuilder builder = new StringBuilder();
                NFreeStringUtil.addIntValue(builder, nHandler);
                NFreeStringUtil.addIntValue(builder, 4);
                NFreeStringUtil.addStringValue(builder, data);
                UnityPlayer.UnitySendMessage("NFreeSimplyUnityReceiver", "nfree_show_promotion_callback", builder.toString());
            }

            @Override
            public void OnIdentificationResult(String name, String birth, String age) {
                StringBuilder builder = new StringBuilder();
                NFreeStringUtil.addIntValue(builder, nHandler);
                NFreeStringUtil.addIntValue(builder, 5);
                NFreeStringUtil.addStringValue(builder, name);
                NFreeStringUtil.addStringValue(builder, birth);
                NFreeStringUtil.addStringValue(builder, age);
                UnityPlayer.UnitySendMessage("NFreeSimplyUnityReceiver", "nfree_show_promotion_callback", builder.toString());
            }
        });
    }
}

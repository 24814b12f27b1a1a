/*
 * Static helpers that read package data through Unity's current activity. They compute a hash of
 * the signing certificate and of the APK file, look up resource IDs by name, read the version
 * name, and produce a SHA-256 hex digest of a string. The package helpers return "" or 0 when the
 * activity is missing or a lookup fails. GetSHA256 returns null if digesting fails.
 */
package com.garnonex.nfreesimple;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NFreeSecurity {
    // Base64 SHA-1 hash of the first signing certificate
    public static String GetMyKeyHash() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) return "";

        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; an empty array falls through to "".
            if (info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                // Base64.DEFAULT ends the output with a newline, which trim removes.
                return Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }

        return "";
    }

    // Upper-case hex SHA-1 hash of the installed APK file
    public static String GetAPKHash() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) return "";

        String resultString;

        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String sourceDir = packageInfo.applicationInfo.sourceDir;

            // The APK is read in 2048-byte chunks, so the whole file is never held in memory.
            FileInputStream fis = new FileInputStream(sourceDir);
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.reset();


            byte[] buffer = new byte[2048];
            int numRead = 0;

            while ((numRead = fis.read(buffer)) != -1) {
                md.update(buffer, 0, numRead);
            }
            fis.close();


            byte[] hash = md.digest();


            StringBuffer hexString = new StringBuffer();
            for (int j = 0; j < hash.length; j++) {
                // Adding 0x100 makes each value 256 to 511, which is always three hex digits;
                // dropping the first keeps a zero-padded pair. For example, 0x0A becomes 266, then
                // "10a", then "0a".
                hexString.append(Integer.toString((hash[j] & 0xff) + 0x100, 16).substring(1));
            }

            resultString = hexString.toString();

        } catch (Exception e) {
            // Any failure, including a read error, yields "" instead of throwing.
            return "";
        }

        // The result is 40 hex characters, upper-cased here; "0a" becomes "0A".
        return resultString.toUpperCase();
    }


    /**
     * resFolder is the resource type, such as "layout" or "id"; the views call it as ("layout",
     * "nfree_webview_baseview").
     */
    public static int GetResourceID(String resFolder, String resName) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) return 0;

        Context appContext = activity.getApplicationContext();

        if (appContext == null)
            return 0;

        if (resFolder == null)
            return 0;

        if (resName == null)
            return 0;

        // getIdentifier returns 0 when no resource has this name, so 0 means "not found" on every
        // path.
        return activity.getResources().getIdentifier(resName, resFolder, appContext.getPackageName());
    }


    public static String GetVersionInfo() {
        Activity activity = UnityPlayer.currentActivity;

        if (activity == null)
            return "";

        try {
            // Flags of 0 are enough because only versionName is read.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

            if (info != null)
                return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return "";
    }


    /**
     * Returns the SHA-256 of the UTF-8 bytes of s as 64 lowercase hex characters; a null s throws
     * NullPointerException.
     */
    public static String GetSHA256( String s) {
        byte[] buf = null;
        try {

            buf = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            buf = s.getBytes();
        }

        final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        String SHA256 = null;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(buf);

            byte[] digest = messageDigest.digest();

            char[] chars = new char[digest.length * 2];

            int k = 0;
            for (int i = 0; i < digest.length; i++) {
                byte b = digest[i];
                // Masking after the shift drops the sign bits from byte promotion; for (byte)0xAB
                // the high nibble is 0xA and the low one is 0xB, giving "ab".
                chars[k++] = HEX_CHARS[b >>> 4 & 0x0F];
                chars[k++] = HEX_CHARS[b & 0x0F];
            }

            SHA256 = new String(chars);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return SHA256;
    }


}

/*
 * Typed get, set, delete and key-check helpers over one SharedPreferences file named after this
 * class's fully qualified name and opened in private mode from the current Unity activity. Each
 * method fetches the preferences through GetSharedPreference and, when that returns null, returns
 * the caller's default or does nothing. Exceptions are logged under tag NFreePlayerPrefs and
 * swallowed, so reads fall back to the default and failed writes are lost rather than thrown.
 * Writes use apply, which updates the in-memory values at once and writes to disk in the
 * background.
 */
package com.garnonex.nfreesimple;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

@SuppressWarnings("unused")
public class PlayerPrefs
{
    /**
     * A null currentActivity makes this call throw NullPointerException, which becomes a null
     * return; every caller here checks for null.
     */
    public static SharedPreferences GetSharedPreference() {
        try {
            return UnityPlayer.currentActivity.getSharedPreferences(
                    PlayerPrefs.class.getName(), Context.MODE_PRIVATE);
        } catch(NullPointerException kNull) {
            return null;
        }
    }

    public static void DeleteKey(String szKey) {
        try {
            SharedPreferences prefs = GetSharedPreference();

            if(prefs == null)
                return;

            SharedPreferences.Editor editor = prefs.edit();
            // Removing a key that is not stored leaves the preferences unchanged.
            editor.remove(szKey);
            editor.apply();
        }
        catch(Exception kException) {
            Log.e("NFreePlayerPrefs", "DeleteKey Exception => " + kException.getMessage());
        }
    }

    public static float GetFloat(String szKey, float fDefalut) {
        try {
            SharedPreferences prefs = GetSharedPreference();
            if(prefs == null)
                return fDefalut;

            // If the key holds a value of another type, getFloat throws ClassCastException, which
            // the catch below turns into the default; the other typed getters behave the same way.
            return prefs.getFloat(szKey, fDefalut);
        }
        catch(Exception kException) {
            Log.e("NFreePlayerPrefs", "GetFloat Exception => " + kException.getMessage());
        }

        return fDefalut;
    }

    public static boolean GetBoolean(String szKey, boolean bDefalut) {
        try {
            SharedPreferences prefs = GetSharedPreference();
            if(prefs == null)
                return bDefalut;

            return prefs.getBoolean(szKey, bDefalut);
        }
        catch(Exception kException) {
            Log.e("NFreePlayerPrefs", "GetBoolean Exception => " + kException.getMessage());
        }

        return bDefalut;
    }

    public static int GetInt(String szKey, int nDefalut) {
        try {
            SharedPreferences prefs = GetSharedPreference();
            if(prefs == null)
                return nDefalut;

            return prefs.getInt(szKey, nDefalut);
        }
        catch(Exception kException) {
            Log.e("NFreePlayerPrefs", "GetInt Exception => " + kException.getMessage());
        }

        return nDefalut;
    }

    /**
     * Returns the new stored value when the key exists; otherwise it stores nDefalut and returns
     * it. HasKey counts keys of any type, so a non-int value makes getInt throw, and the default
     * is returned with nothing written. For example, a stored 4 gives 5.
     */
    public static int IncrementInt(String szKey, int nDefalut) {
        try {
            SharedPreferences prefs = GetSharedPreference();
            // With no activity, prefs is null and the else branch calls SetInt, which also finds
            // no preferences, so nDefalut is returned without being saved.
            if(prefs != null && HasKey(szKey)) {
                int nValue = prefs.getInt(szKey, nDefalut) + 1;
                // Wraps to 1 before the int can overflow; for example, a stored 2147483645 gives
                // 2147483646, which equals Integer.MAX_VALUE - 1, so 1 is stored and returned.
                if(nValue >= Integer.MAX_VALUE - 1) {
                    nValue = 1;
                }
                SetInt(szKey, nValue);

                return nValue;
            }
            else {
                SetInt(szKey, nDefalut);
            }
        }
        catch(Exception kException) {
            Log.e("NFreePlayerPrefs", "IncrementInt Exception => " + kException.getMessage());
        }

        return nDefalut;
    }

    public static String GetString(String key, String defalut) {
        try {
            SharedPreferences prefs = GetSharedPreference();
            if(prefs == null)
                return defalut;

            return prefs.getString(key, defalut);
        }
        catch(Exception kException) {
            Log.e("NFreePlayerPrefs", "GetString Exception => " + kException.getMessage());
        }

        return defalut;
    }

    /**
     * Looks the key up in the map from getAll, so a key stored with any type counts as present.
     */
    public static boolean HasKey(String szKey) {
        try {
            SharedPreferences prefs = GetSharedPreference();
            if(prefs == null)
                return false;

            Map<String, ?> kMap = prefs.getAll();
            return kMap.containsKey(szKey);
        }
        catch(Exception kException) {
            Log.e("NFreePlayerPrefs", "HasKey Exception => " + kException.getMessage());
        }

        return false;
    }

    /**
     * Replaces any earlier value under the key, whatever its type, so a later GetInt on the same
     * key falls back to its default.
     */
    public static void SetFloat(String szKey, float fValue) {
        try {
            SharedPreferences prefs = GetSharedPreference();
            if(prefs == null)
                return;

            Editor edit = prefs.edit();
            edit.putFloat(szKey, fValue);
            edit.apply();
        }
        catch(Exception kException) {
            Log.e("NFreePlayerPrefs", "SetFloat Exception => " + kException.getMessage());
        }
    }

    public static void SetBoolean(String szKey, boolean bValue) {
        try {
            SharedPreferences prefs = GetSharedPreference();
            if(prefs == null)
                return;

            Editor edit = prefs.edit();
            edit.putBoolean(szKey, bValue);
            edit.apply();
        }
        catch(Exception kException) {
            Log.e("NFreePlayerPrefs", "SetBoolean Exception => " + kException.getMessage());
        }
    }

    /**
     * IncrementInt uses this for both its incremented value and its default value, so the same
     * null and exception handling applies there.
     */
    public static void SetInt(String szKey, int nValue) {
        try {
            SharedPreferences prefs = GetSharedPreference();
            if(prefs == null)
                return;

            Editor edit = prefs.edit();
            edit.putInt(szKey, nValue);
            edit.apply();
        }
        catch(Exception kException) {
            Log.e("NFreePlayerPrefs", "SetInt Exception => " + kException.getMessage());
        }
    }

    /**
     * A null szValue is passed to putString unchanged.
     */
    public static void SetString(String szKey, String szValue) {
        try {
            SharedPreferences prefs = GetSharedPreference();
            if(prefs == null)
                return;

            Editor edit = prefs.edit();
            edit.putString(szKey, szValue);
            edit.apply();
        }
        catch(Exception kException) {
            Log.e("NFreePlayerPrefs", "SetSetring Exception => " + kException.getMessage());
        }
    }
}

/*
 * Wraps SharedPreferences access by file name and key, opening the named file in private mode on
 * every call. Getters check contains first, so a missing key gives null, false or 0. Any
 * exception, such as a value stored with another type, gives that same fallback. Setters write
 * with apply, while remove uses commit. Every failure is logged or printed, never thrown.
 */
package app.constants;

import android.content.Context;
import android.content.SharedPreferences;

import app.logging.ExceptionLogger;

import java.util.Set;

public class PrefsHelper {

    /**
     * Returns the stored text. Returns null if the key is absent or holds a non-string value,
     * which throws inside the try.
     */
    public static String getString(Context c, String pref, String key) {
        try{
            SharedPreferences prefs = c.getSharedPreferences(pref, Context.MODE_PRIVATE);
            if (prefs.contains(key))
                return prefs.getString(key, "fa");
            return null;
        }
        catch (Exception e) {
            ExceptionLogger.logException(null, e);
            return null;
        }
    }
    /**
     * A missing key or a value of another type gives null, never an empty set.
     */
    public static Set<String> getStringSet(Context c, String pref, String key) {
        try{
            SharedPreferences prefs = c.getSharedPreferences(pref, Context.MODE_PRIVATE);
            if (prefs.contains(key))
                return prefs.getStringSet(key, null);
            return null;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Reads back what putObject stored, which is always the value's toString text, so the result
     * is a String or null. A null key returns null before the file is opened.
     */
    public static Object getObject(Context c, String pref, String key) {
        if (key == null)
            return null;
        try{
            SharedPreferences prefs = c.getSharedPreferences(pref, Context.MODE_PRIVATE);
            if (prefs.contains(key))
                return prefs.getString(key, null);
            return null;
        }
        catch (Exception e) {
            return null;
        }
    }
    /**
     * Despite the "0" default, an absent key still returns null; "0" is returned only when it was
     * stored.
     */
    public static String getStringOrZero(Context c, String pref, String key) {
        try{
            SharedPreferences prefs = c.getSharedPreferences(pref, Context.MODE_PRIVATE);
            if (prefs.contains(key))
                return prefs.getString(key, "0");
            return null;
        }
        catch (Exception e) {
            ExceptionLogger.logException(null, e);
            return null;
        }
    }
    /**
     * Callers cannot tell an absent key from a stored false.
     */
    public static boolean getBoolean(Context c, String pref, String key) {
        try{
            SharedPreferences prefs = c.getSharedPreferences(pref, Context.MODE_PRIVATE);
            if (prefs.contains(key))
                return prefs.getBoolean(key, false);
            return false;
        }
        catch (Exception e) {
            ExceptionLogger.logException(null, e);
            return false;
        }
    }

    /**
     * An absent key and a stored 0 both return 0.
     */
    public static int getInt(Context c, String pref, String key) {
        try{
            SharedPreferences prefs = c.getSharedPreferences(pref, Context.MODE_PRIVATE);
            if (prefs.contains(key))
                return prefs.getInt(key, 0);
            return 0;
        }
        catch (Exception e) {
            ExceptionLogger.logException(null, e);
            return 0;
        }
    }

    public static long getLong(Context c, String pref, String key) {
        try{
            SharedPreferences prefs = c.getSharedPreferences(pref, Context.MODE_PRIVATE);
            if (prefs.contains(key))
                return prefs.getLong(key, 0L);
            return 0;
        }
        catch (Exception e) {
            ExceptionLogger.logException(null, e);
            return 0;
        }
    }


    /**
     * A null key clears every entry in the file. commit writes synchronously, unlike the setters'
     * apply, so the removal is on disk when the method returns.
     */
    public static void remove(Context c, String pref, String key ) {
        try{
            SharedPreferences.Editor prefs;
            if (key == null)
                prefs = c.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().clear();
            else
                prefs = c.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().remove(key);
            prefs.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background. A null
     * value removes the key.
     */
    public static void putString(Context c, String pref, String key, String value) {
        try{
            SharedPreferences.Editor ed = c.getSharedPreferences(pref, Context.MODE_PRIVATE).edit();
            ed.putString(key, value);
            ed.apply();
        }
        catch (Exception e) {
            ExceptionLogger.logException(null, e);
        }
    }

    /**
     * A null value removes the key, and later reads of it give null.
     */
    public static void putStringSet(Context c, String pref, String key, Set<String> value) {
        try{
            SharedPreferences.Editor ed = c.getSharedPreferences(pref, Context.MODE_PRIVATE).edit();
            ed.putStringSet(key, value);
            ed.apply();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores value.toString(), which getObject returns as a String. A null value throws here; the
     * exception is only printed and the entry stays unchanged.
     */
    public static void putObject(Context c, String pref, String key, Object value) {
        try{
            SharedPreferences.Editor ed = c.getSharedPreferences(pref, Context.MODE_PRIVATE).edit();
            ed.putString(key, value.toString());
            ed.apply();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void putBoolean(Context c, String pref, String key, boolean value) {
        try{
            SharedPreferences.Editor ed = c.getSharedPreferences(pref, Context.MODE_PRIVATE).edit();
            ed.putBoolean(key, value);
            ed.apply();
        }
        catch (Exception e) {
            ExceptionLogger.logException(null, e);
        }
    }

    public static void putInt(Context c, String pref, String key, int value) {
        try{
            SharedPreferences.Editor ed = c.getSharedPreferences(pref, Context.MODE_PRIVATE).edit();
            ed.putInt(key, value);
            ed.apply();
        }
        catch (Exception e) {
            ExceptionLogger.logException(null, e);
        }
    }

    /**
     * Pairs with getLong, which returns 0 both for an absent key and for a stored 0.
     */
    public static void putLong(Context c, String pref, String key, long value) {
        try{
            SharedPreferences.Editor ed = c.getSharedPreferences(pref, Context.MODE_PRIVATE).edit();
            ed.putLong(key, value);
            ed.apply();
        }
        catch (Exception e) {
            ExceptionLogger.logException(null, e);
        }
    }
}

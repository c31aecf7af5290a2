/*
 * Stores app settings in one private SharedPreferences file and keeps every value as text whatever
 * its type, so the typed getters parse the text back. shared() gives the one instance, and init
 * must give it a Context before any save or remove; while no Context is set, the getters return a
 * default instead. The secret pair encrypts a value with an Android Keystore AES-GCM key, stores
 * it through the plain string save, and reads it back by splitting off the IV.
 */
package com.pelvirel.app.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

public class SharedPreferencesControl {

    static SharedPreferencesControl _shared = null;
    public static final String SHARED_PREFERENCES = "ALZAM_SHARED";

    private static final char[] SEKRIT = "SECRET_PLACEHOLDER".toCharArray();
    protected static final String UTF8 = "utf-8";
    /**
     * Alias of the Keystore AES key; the first secret save creates the key, and every later save
     * and read reuses it.
     */
    private static final String SECRET_KEY_ALIAS = "SPC_SECRET_KEY";


    private Context _context = null;

    public SharedPreferencesControl(){

    }
    public static  SharedPreferencesControl shared(){
        synchronized (SharedPreferencesControl.class) {
            if (_shared == null) {
                _shared = new SharedPreferencesControl();
            }
        }
        return _shared;
    }
    public SharedPreferencesControl init(Context pContext){
        _context = pContext;

        return _shared;

    }
    public Context getContext(){
        return _context;
    }
    /**
     * A missing key and a missing Context both give an empty string, so a caller cannot tell a
     * stored empty string from an absent one.
     */
    public String getPreferences(String key) {
        if( _context == null) return "";
        SharedPreferences pref = _context.getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE);
        String value = pref.getString(key,null);
        if(value == null){
            return  "";
        }
        return value;
    }
    public String getPreferences(String key,String defaultValue) {
        if( _context == null) return defaultValue;
        if( _context.getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE) == null) return defaultValue;
        SharedPreferences pref = _context.getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE);
        String value = pref.getString(key,null);
        if(value == null){
            return  defaultValue;
        }

        return value;
    }


    /**
     * Example: a stored "3.7" gives 3 and "-2.9" gives -2, because the cast truncates toward zero;
     * text that is not a number throws NumberFormatException.
     */
    public int getPreferencesWithInteger(String key,int defaultValue) {
        if( _context == null) return defaultValue;
        SharedPreferences pref = _context.getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE);
        String value = pref.getString(key, null);
        if(value != null) {
            // Stored values may be written as floats; truncate before parsing as int
            return Integer.parseInt("" + (int) Float.parseFloat(value));
        } else {
            return defaultValue;
        }
    }
    /**
     * Reads text written by any numeric save, so an int saved as "5" gives 5.0; text that is not a
     * number throws NumberFormatException.
     */
    public float getPreferencesWithFloat(String key,float defaultValue) {
        if( _context == null) return defaultValue;
        SharedPreferences pref = _context.getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE);
        String value = pref.getString(key, null);
        if(value != null) {
            return Float.parseFloat(value);
        } else {
            return defaultValue;
        }
    }
    public boolean getPreferences(String key,boolean defaultValue) {

        if( _context == null) return false;
        if( _context.getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE) == null) return false;
        SharedPreferences pref = _context.getSharedPreferences(SHARED_PREFERENCES,Context.MODE_PRIVATE);
        String value = pref.getString(key, null);
        // Only "true", in any letter case, gives true; any other stored text gives false, and the
        // default applies only when the key is absent.
        if(value != null) {
            return Boolean.parseBoolean(value);
        } else {
            return defaultValue;
        }
    }
    /**
     * Needs init to have set _context, which is used without a check; commit blocks until the
     * write to disk finishes.
     */
    public void savePreferences(String key,String value) {
        SharedPreferences pref = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Kept as decimal text, so 42 becomes "42" and can be read with getPreferencesWithInteger or
     * the String getter.
     */
    public void savePreferences(String key,int value) {
        SharedPreferences pref = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value+"");
        editor.commit();
    }
    public void savePreferences(String key,boolean value) {
        SharedPreferences pref = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value+"");
        editor.commit();
    }
    public void savePreferences(String key,float value) {
        SharedPreferences pref = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value+"");
        editor.commit();
    }
    public void savePreferences(String key,double value) {
        SharedPreferences pref = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value+"");
        editor.commit();
    }
    /**
     * Keeps a secret that the app must send again (the password of the auto sign-in) encrypted with
     * an AES key that the Android Keystore holds and never hands out; the value holds the IV and the
     * cipher text. Below Android 6 the Keystore has no such key, and an empty string is kept.
     */
    public void saveSecretPreferences(String key, String value) {
        // Stays empty when the value is empty, the SDK is below M or encryption throws, so an
        // empty string then replaces whatever was stored under the key.
        String stored = "";
        if (!"".equals(value) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                // The Android Keystore must be loaded, with null parameters, before its aliases or
                // keys can be used.
                keyStore.load(null);
                // The key is created only once; its GCM mode with no padding matches the
                // AES/GCM/NoPadding cipher asked for below.
                if (!keyStore.containsAlias(SECRET_KEY_ALIAS)) {
                    KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                    generator.init(new KeyGenParameterSpec.Builder(SECRET_KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
                    generator.generateKey();
                }
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // No IV is passed, so the cipher makes a fresh one on each init; the IV must be
                // stored, because decryption needs the same one.
                cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(SECRET_KEY_ALIAS, null));
                // Stored form is base64(IV):base64(cipher text with GCM tag); base64 has no colon,
                // so the reader can split on ':' into exactly two parts.
                stored = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                        + Base64.encodeToString(cipher.doFinal(value.getBytes(UTF8)), Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        savePreferences(key, stored);
    }
    /**
     * The secret that saveSecretPreferences kept, or an empty string when none is kept or it cannot
     * be read back. A value that an earlier version kept in plain text is given once more and kept
     * as saveSecretPreferences keeps it from then on.
     */
    public String getSecretPreferences(String key) {
        String value = getPreferences(key);
        String[] stored = value.split(":");
        // A value not in the two-part form, or any value on an SDK below M, is saved again through
        // saveSecretPreferences and returned as read, so "pass" comes back as "pass" and is then
        // stored encrypted. A plain value with exactly one colon is taken as the encrypted form.
        if (stored.length != 2 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            saveSecretPreferences(key, value);
            return value;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the GCM tag length in bits; the IV comes from the first part.
            cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey(SECRET_KEY_ALIAS, null),
                    new GCMParameterSpec(128, Base64.decode(stored[0], Base64.NO_WRAP)));
            // doFinal checks the tag, so altered cipher text or a different key throws and lands
            // in the catch.
            return new String(cipher.doFinal(Base64.decode(stored[1], Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing Keystore key or bad base64, gives an empty string
            // instead of an exception.
            return "";
        }
    }
    public void removePreferences(String key) {
        SharedPreferences pref = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.commit();
    }
    /**
     * Clears every key in this preferences file, secret values included; the Keystore key itself
     * stays.
     */
    public void removeAllPreferences() {
        SharedPreferences pref = _context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }




}

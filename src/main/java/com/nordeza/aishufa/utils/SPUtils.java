package com.nordeza.aishufa.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Settings and the login tokens, kept in one SharedPreferences file. Missing strings read as "",
 * missing numbers as 0 and missing flags as false.
 */
public class SPUtils
{
    private static final String FILE_NAME = "sp_data";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_AUTH_CODE = "auth_code";
    /** Application meta-data naming the channel the app was published through. */
    private static final String META_CHANNEL = "CHANNEL";

    private static SPUtils instance;
    private final SharedPreferences sp;

    private SPUtils(Context context)
    {
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SPUtils getInstance(Context context)
    {
        if (instance == null)
            instance = new SPUtils(context);
        return instance;
    }

    /**
     * The channel from the application meta-data; "" when the manifest names none.
     */
    public static String getChannel(Context context)
    {
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(META_CHANNEL) != null)
                return String.valueOf(info.metaData.get(META_CHANNEL));
        }
        catch (PackageManager.NameNotFoundException ignored)
        {
        }
        return "";
    }

    /**
     * Stores what the account login returns: the token, the account's user id and its code.
     */
    public void putCode(String token, String uid, String code)
    {
        sp.edit().putString(KEY_AUTH_TOKEN, token).putString(KEY_USER_ID, uid).putString(KEY_AUTH_CODE, code).apply();
    }

    public String getAuth_token()
    {
        return getString(KEY_AUTH_TOKEN);
    }

    public String getUserId()
    {
        return getString(KEY_USER_ID);
    }

    /** Booleans and floats keep their type; any other value is stored as its text. */
    public void put(String key, Object value)
    {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        else
            editor.putString(key, String.valueOf(value));
        editor.apply();
    }

    public String getString(String key)
    {
        return sp.getString(key, "");
    }

    public float getFloat(String key)
    {
        return sp.getFloat(key, 0f);
    }

    public boolean getBoolean(String key)
    {
        return sp.getBoolean(key, false);
    }

    public boolean contains(String key)
    {
        return sp.contains(key);
    }

    public void remove(String key)
    {
        sp.edit().remove(key).apply();
    }
}

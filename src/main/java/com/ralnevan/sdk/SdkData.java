/*
 * Provides static getters and setters over the key-value store inherited from Preferences.
 * Together they hold the SDK's app key, registration and sender IDs, the xid, older keys kept for
 * tagging, location timing and notification settings. Each getter pairs a private key name with a
 * fallback default, so reading before anything is stored returns that default. Some defaults are
 * an empty string and others are null. The class also holds fixed constants: the SDK version name,
 * error codes, default intervals in milliseconds, and the server endpoints in the nested url
 * class.
 */
package com.ralnevan.sdk;

import android.content.Context;
import android.provider.Settings;

public class SdkData extends Preferences {

    /**
     * The key strings are what is persisted. Changing the text of any key stops its getter from
     * finding values that were saved under the old text.
     */
    private static final String APP_KEY = "APP_KEY";

    private static final String APP_OPENED = "APP_OPENED";

    /**
     * 15 * 60 * 1000 = 900000 ms, or 15 minutes. getLocationInterval returns this until a value
     * has been stored.
     */
    public static final long DEFAULT_LOC_INTERVAL = 15 * 60 * 1000L;

    /**
     * 5 * 60 * 1000 = 300000 ms, or 5 minutes. getLocationTimeOut returns this until a value has
     * been stored.
     */
    public static final long DEFAULT_LOC_TIMEOUT = 5 * 60 * 1000L;

    /**
     * 20 * 60 * 1000 = 1200000 ms. It is never stored, and getMetricsInterval returns it
     * unchanged.
     */
    private static final long DEFAULT_METRICS_INTERVAL = 20 * 60 * 1000L;

    private static final String ENABLE_NOTIF = "ENABLE_NOTIF";

    public static final int INTERNAL_ERROR_1001 = 1001;

    public static final int INTERNAL_ERROR_1002 = 1002;

    public static final boolean LOGGING = false;

    public static final boolean LOGGING_TO_FILE = false;

    private static String OLD_APP_KEY = "oldAppKey";

    private static final String LOCATION_INTERVAL = "LOCATION_INTERVAL";

    private static final String LOCATION_TIMEOUT = "LOCATION_TIMEOUT";

    private static final String LOC_REPEATING_UPDATE = "locRepeatingUpdate";

    private static final String NOTIF_ICON = "NOTIF_ICON";

    private static final String OLD_APPKEY_FOR_TAGS = "OldAppKeyForTags";

    private static final String OLD_XID_FOR_TAGS = "OldXIDForTags";

    private static final String REGISTERATION_ID = "REGISTERATION_ID";

    private static final String REGISTERED_SDK_VER = "registeredSdkVer";

    public static final String SDK_VERSION_NAME = "2.2.1.1";

    private static final String SENDER_ID = "SENDER_ID";

    /**
     * Each endpoint except SERVER_URL is the SERVER_URL host followed by a /2.0 path.
     */
    public static class url {
        public static final String LOCATION_URL = "http://sdk.api.ralnevan.com/2.0/location/";

        public static final String METRICS_URL = "http://sdk.api.ralnevan.com/2.0/metrics/user/";

        public static final String REGISTRATION_URL = "http://sdk.api.ralnevan.com/2.0/users/register";

        public static final String RICH_NOTIFICATION_DETAILS_URL = "http://sdk.api.ralnevan.com/2.0/rn/";

        public static final String SERVER_URL = "http://sdk.api.ralnevan.com";

        public static final String TAGGING_URL = "http://sdk.api.ralnevan.com/2.0/tags/";

        public static final String UPDATE_URL = "http://sdk.api.ralnevan.com/2.0/users/";
    }

    private static final String XID = "xid";

    
    /**
     * Stores whether repetitive location updates are enabled.
     */
    public static void enableLocRepetitiveUpdate(boolean enabled, Context cxt) {
        setBoolean(cxt, LOC_REPEATING_UPDATE, enabled);
    }

    public static void enableNotification(Context context, boolean enabled) {
        setBoolean(context, ENABLE_NOTIF, enabled);
    }

    public static String getAppKey(Context context) {
        // Returns an empty string, not null, when no key is stored. getOldAppKey, by contrast,
        // returns null, so callers need different checks for each.
        return getString(context, APP_KEY, "");
    }

    public static String getDeviceId(Context context) {
        // Read from the system's secure settings rather than this store, so no setter here can
        // change it.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static long getLocationInterval(Context context) {
        return getLong(context, LOCATION_INTERVAL, DEFAULT_LOC_INTERVAL);
    }

    public static long getLocationTimeOut(Context context) {
        return getLong(context, LOCATION_TIMEOUT, DEFAULT_LOC_TIMEOUT);
    }

    public static final long getMetricsInterval() {
        return DEFAULT_METRICS_INTERVAL;
    }

    @Deprecated
    public static int getNotifIcon(Context context) {
        // Falls back to the platform's default app icon when no resource ID has been stored.
        return getInt(context, NOTIF_ICON, android.R.drawable.sym_def_app_icon);
    }

    public static String getOldAppKey(Context context) {
        // Returns null until setOldAppKey has stored a value.
        return getString(context, OLD_APP_KEY, null);
    }

    public static String getOldAppKeyForTags(Context context) {
        return getString(context, OLD_APPKEY_FOR_TAGS, null);
    }

    public static String getOldXIDForTags(Context context) {
        return getString(context, OLD_XID_FOR_TAGS, null);
    }

    public static String getRegisteredSdkVer(Context context) {
        return getString(context, REGISTERED_SDK_VER, null);
    }

    public static String getRegistrationId(Context context) {
        return getString(context, REGISTERATION_ID, "");
    }

    public static String getSenderId(Context context) {
        return getString(context, SENDER_ID, "");
    }

    public static String getXid(Context context) {
        // Returns null until setXid has stored a value. getRegistrationId and getSenderId instead
        // return an empty string.
        return getString(context, XID, null);
    }

    public static boolean isAppOpenFirstTime(Context context) {
        // Reports true on a fresh install until setAppOpenFirstTime stores false.
        return getBoolean(context, APP_OPENED, true);
    }

    public static boolean isNotificationEnabled(Context context) {
        // Notifications count as enabled until false is stored through enableNotification.
        return getBoolean(context, ENABLE_NOTIF, true);
    }

    /**
     * Returns whether repetitive location updates are enabled; false by default.
     */
    public static boolean isRepetitiveLocUpdateEnabled(Context cxt) {
        return getBoolean(cxt, LOC_REPEATING_UPDATE, false);
    }

    public static void setAppKey(Context context, String appkey) {
        setString(context, APP_KEY, appkey);
    }

    public static void setAppOpenFirstTime(Context context, boolean isFirstTime) {
        // Storing false here is the only way isAppOpenFirstTime stops returning true.
        setBoolean(context, APP_OPENED, isFirstTime);
    }

    public static void setLocationInterval(long interval, Context context) {
        // Stored as given. The value is expected in milliseconds, like DEFAULT_LOC_INTERVAL.
        setLong(context, LOCATION_INTERVAL, interval);
    }

    public static void setLocationTimeOut(long timeout, Context context) {
        // Stored as given. The value is expected in milliseconds, like DEFAULT_LOC_TIMEOUT.
        setLong(context, LOCATION_TIMEOUT, timeout);
    }

    @Deprecated
    public static void setNotifIcon(int resId, Context context) {
        setInt(context, NOTIF_ICON, resId);
    }

    public static void setOldAppKey(Context context, String appKey) {
        setString(context, OLD_APP_KEY, appKey);
    }

    public static void setOldAppKeyForTags(Context context, String appKey) {
        setString(context, OLD_APPKEY_FOR_TAGS, appKey);
    }

    public static void setOldXIDForTags(Context context, String xid) {
        setString(context, OLD_XID_FOR_TAGS, xid);
    }

    public static void setRegisteredSdkVer(Context context, String sdkVer) {
        // Stored separately from SDK_VERSION_NAME, so the two can be compared to tell whether the
        // SDK changed since registration.
        setString(context, REGISTERED_SDK_VER, sdkVer);
    }

    public static void setRegistrationId(Context context, String registrationId) {
        setString(context, REGISTERATION_ID, registrationId);
    }

    public static void setSenderId(Context context, String senderId) {
        setString(context, SENDER_ID, senderId);
    }

    public static void setXid(Context context, String xid) {
        setString(context, XID, xid);
    }
}

package utils;

import android.content.Context;
import android.preference.PreferenceManager;

/** The settings screen's values (res/xml/settings.xml holds the keys and defaults). */
public final class SettingsUtils {
    public static String getFeedsLimit(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("feeds_limit", "100");
    }

    public static boolean isSyncEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("synchronization", false);
    }

    /** How often the background sync runs; 15 minutes at the least, as the schedulers allow. */
    public static long getSyncIntervalMinutes(Context context) {
        return Math.max(15, Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("sync_interval_minutes", "60")));
    }

    /** The index of the chosen YouTube entry. */
    public static void saveSelection(Context context, String selection) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("youtube_selection", selection).apply();
    }
}

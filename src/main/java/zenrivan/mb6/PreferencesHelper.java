/*
 * Keeps the app's settings in one private SharedPreferences file: the install mode, the chosen
 * companion app, an open counter, and each watch face's own rating. Every accessor goes through
 * preferences(context), which opens the file on first use, so calling init first is optional.
 * Writes use apply, which stores them asynchronously.
 */
package zenrivan.mb6;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    /** Install through the companion app (its watch_skin_local folder). */
    public static final int DEVICE_COMPANION_APP = 1;
    /** Install straight to the band over Bluetooth. */
    public static final int DEVICE_BLUETOOTH = 2;

    /**
     * Changing this file name or any key below leaves earlier stored values unread.
     */
    private static final String FILE = "mb6_preferences";
    private static final String DEVICE_TYPE = "device_type";
    private static final String COMPANION_APP = "companion_app";
    private static final String OPEN_COUNT = "open_count";
    /**
     * Joined to the watch face id, one key per face; for example, id "1001" is stored under
     * rating_1001.
     */
    private static final String RATING = "rating_";

    private SharedPreferences preferences;

    public void init(Context context) {
        // Uses the application context rather than the passed activity.
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Opens the file lazily, so every getter and setter works even when init was never called.
     */
    private SharedPreferences preferences(Context context) {
        if (preferences == null) {
            init(context);
        }
        return preferences;
    }

    public int getDeviceType(Context context) {
        return preferences(context).getInt(DEVICE_TYPE, DEVICE_COMPANION_APP);
    }

    public void setDeviceType(Context context, int deviceType) {
        preferences(context).edit().putInt(DEVICE_TYPE, deviceType).apply();
    }

    /** -1 when no companion app was chosen: the installed one is looked for. */
    public int getCompanionApp(Context context) {
        return preferences(context).getInt(COMPANION_APP, -1);
    }

    public int getOpenCount(Context context) {
        return preferences(context).getInt(OPEN_COUNT, 0);
    }

    public void setOpenCount(Context context, int count) {
        preferences(context).edit().putInt(OPEN_COUNT, count).apply();
    }

    public String getRating(Context context, String watchfaceId) {
        // The rating comes back as a string, "0" when the face was never rated.
        return preferences(context).getString(RATING + watchfaceId, "0");
    }

    public void saveRating(Context context, String watchfaceId, String rating) {
        preferences(context).edit().putString(RATING + watchfaceId, rating).apply();
    }
}

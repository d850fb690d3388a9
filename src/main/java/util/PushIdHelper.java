package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the opened pushes; the count is kept in SharedPreferences.
 */
public class PushIdHelper {
    /**
     * Returns the count including this push, one more each call.
     */
    public static int getPushId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_prefs", Context.MODE_PRIVATE);
        // The first call reads the default 0 and returns 1.
        int pushId = prefs.getInt("push_id", 0) + 1;
        // apply updates the in-memory value at once for the next call.
        prefs.edit().putInt("push_id", pushId).apply();
        return pushId;
    }
}

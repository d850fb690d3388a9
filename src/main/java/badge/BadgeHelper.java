/*
 * Sends the launcher badge broadcast with the count, this package's name and the class of its
 * launcher activity. Without a launch intent the getComponent call throws, the catch prints the
 * error, and no broadcast goes out.
 */
package badge;

import android.content.Context;
import android.content.Intent;

/**
 * Shows a count on the app's launcher icon through the launcher badge broadcast.
 */
public class BadgeHelper {
    public static void setBadge(Context context, int count) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

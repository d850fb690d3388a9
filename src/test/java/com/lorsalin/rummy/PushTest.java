/*
 * Checks how the launched activity turns push extras into one AppInfo.getPushMessageCallBack
 * script. A raw message is passed through as a quoted JSON string. A jump_type alone is rebuilt as
 * a JSON object. An intent with neither sends nothing. Each test launches through the support
 * class and then compares the recorded scripts, filtered to push callbacks, against exact text.
 */
package com.lorsalin.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

public class PushTest extends AppTestSupport {

    private static List<String> pushes() {
        // The filter keeps other scripts that a launch may emit out of the exact-list comparisons
        // below.
        return scripts().stream().filter(script -> script.startsWith("AppInfo.getPushMessageCallBack(")).collect(Collectors.toList());
    }

    @Test
    public void openedPushSetsTheBadgeCancelsItsNotificationAndGoesToTheScriptOnce() throws Exception {
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        // Notification 7 is posted first, so a size of 0 later shows that the push cancelled the
        // id given in notification_id.
        notificationManager.notify(7, new Notification.Builder(app, "push").build());
        Bundle extras = new Bundle();
        // The inner quotes and the apostrophe check that the message reaches the script as one
        // JSON-quoted string literal.
        extras.putString("message", "{\"room\":\"it's 1\"}");
        extras.putInt("notification_id", 7);
        launch(extras);

        assertEquals(List.of("AppInfo.getPushMessageCallBack(" + JSONObject.quote("{\"room\":\"it's 1\"}") + ");"), pushes());
        assertEquals(0, shadowOf(notificationManager).size());
        // get(0) expects the badge update to be the first broadcast of the launch.
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        assertEquals(LuckyMainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

        // Handling the same intent again must not add a second callback, so the count stays at 1.
        activity.handlePushIntent(activity.getIntent());
        assertEquals(1, pushes().size());
    }

    @Test
    public void pushWithOnlyJumpTypeGoesAsJson() throws Exception {
        launch(null);
        Intent push = new Intent().putExtra("jump_type", "shop").putExtra("push_id", "9").putExtra("push_uid", "u1");
        controller.newIntent(push);

        // The text is compared exactly, so the key order matters; a missing ext must appear as an
        // empty string.
        assertEquals(List.of("AppInfo.getPushMessageCallBack("
                + JSONObject.quote("{\"jump_type\":\"shop\",\"ext\":\"\",\"push_id\":\"9\",\"push_uid\":\"u1\"}") + ");"), pushes());
        // The handler is expected to strip the push extras from the intent it was given.
        assertTrue(push.getExtras() == null || push.getExtras().isEmpty());
    }

    @Test
    public void pushWithNeitherMessageNorJumpTypeSendsNothing() throws Exception {
        launch(null);
        // An ext extra alone, without message or jump_type, must not produce a callback.
        controller.newIntent(new Intent().putExtra("ext", "x"));
        assertEquals(List.of(), pushes());
    }
}

/*
 * Checks the activity's permission requests. It covers the request code each one uses and how a
 * later permission or activity result becomes success or failure for the callback or a script
 * call. It also checks which helpers each result is passed to.
 */
package com.lorsalin.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BiConsumer;

import util.ResultCallback;

public class PermissionTest extends AppTestSupport {

    /**
     * Asks when not granted and answers as the permission stands; once granted, answers at once.
     */
    private void assertAsksThenAnswers(int requestCode, BiConsumer<Activity, ResultCallback> request, String permission) {
        Answer answer = new Answer();
        request.accept(activity, answer);
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("fail", answer.result);
        // The app is granted the permission before the granted result arrives, because the answer
        // follows the app's current grant state.
        shadowOf(app).grantPermissions(permission);
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("success", answer.result);

        Answer atOnce = new Answer();
        // Once the permission is granted, a new request answers success without asking.
        request.accept(activity, atOnce);
        assertEquals("success", atOnce.result);
    }

    @Test
    public void storagePermissionAnswersAsGranted() throws Exception {
        launch(null);
        assertAsksThenAnswers(200007, activity::requestStoragePermission, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void contactsPermissionAnswersAsGranted() throws Exception {
        launch(null);
        assertAsksThenAnswers(100005, activity::requestContactsPermission, Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void calendarPermissionReportsOneOnlyWhenBothAreGranted() throws Exception {
        launch(null);
        activity.requestCalendarPermission();
        assertEquals(200013, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Results arrive with empty arrays, so the activity checks both calendar permissions
        // itself: read alone gives '0', and read plus write gives '1'.
        activity.onRequestPermissionsResult(200013, new String[0], new int[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        activity.onRequestPermissionsResult(200013, new String[0], new int[0]);
        // An activity result for the same request code adds a third call, with '-1'.
        activity.onActivityResult(200013, Activity.RESULT_OK, null);

        assertEquals(List.of("AppInfo.getCalendarPermissionSuccCallBack('0');", "AppInfo.getCalendarPermissionSuccCallBack('1');",
                "AppInfo.getCalendarPermissionSuccCallBack('-1');"), scripts().subList(scripts().size() - 3, scripts().size()));
    }

    @Test
    public void installPermissionGoesToSettingsWhenInstallsMayNotBeRequested() throws Exception {
        launch(null);
        Answer answer = new Answer();
        activity.requestInstallPermission(activity, answer);
        assertEquals(200006, shadowOf(activity).getLastRequestedPermission().requestCode);

        // An empty result while installs may not yet be requested sends the user to the
        // unknown-sources settings with code 200008.
        activity.onRequestPermissionsResult(200006, new String[0], new int[0]);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(200008, settings.requestCode);
        // A cancel while installs are still not allowed answers fail.
        activity.onActivityResult(200008, Activity.RESULT_CANCELED, null);
        assertEquals("fail", answer.result);

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once the package manager allows installs, both the settings result and a repeated
        // permission result answer success.
        activity.onActivityResult(200008, Activity.RESULT_OK, null);
        assertEquals("success", answer.result);
        // Cleared so the next assertion proves a fresh answer.
        answer.result = null;
        activity.onRequestPermissionsResult(200006, new String[0], new int[0]);
        assertEquals("success", answer.result);

        // With the permission granted, a new request answers at once.
        shadowOf(app).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        Answer atOnce = new Answer();
        activity.requestInstallPermission(activity, atOnce);
        assertEquals("success", atOnce.result);
    }

    @Test
    public void installCancelFailsOnlyAfterOneSecond() throws Exception {
        launch(null);
        Answer answer = new Answer();
        activity.installCallback = answer;
        // The fields are set directly, as if an install had just been started; a cancel within one
        // second leaves the callback unanswered.
        activity.installRequestTime = System.currentTimeMillis();
        activity.onActivityResult(200009, Activity.RESULT_CANCELED, null);
        assertNull(answer.result);
        // Moving the start time back 1001 ms puts the cancel past one second, so it now answers
        // fail.
        activity.installRequestTime -= 1001;
        activity.onActivityResult(200009, Activity.RESULT_CANCELED, null);
        assertEquals("fail", answer.result);
    }

    @Test
    public void resultsAreForwarded() throws Exception {
        launch(null);
        String[] tags = {"LuckyImageCrop", "ActivityResultHelper", "CocosWebView", "SDKWrapper", "NativeBridge"};
        ShadowLog.clear();
        // A permission result with code 7 goes to LuckyImageCrop, ActivityResultHelper and
        // CocosWebView, in that order.
        activity.onRequestPermissionsResult(7, new String[0], new int[0]);
        assertEquals(List.of("LuckyImageCrop onRequestPermissionsResult:7", "ActivityResultHelper handlePermissionResult:7",
                "CocosWebView onRequestPermissionsResult:7"), logs(tags));

        ShadowLog.clear();
        // Code 200011 goes only to SDKWrapper and ActivityResultHelper.
        activity.onActivityResult(200011, Activity.RESULT_OK, null);
        assertEquals(List.of("SDKWrapper onActivityResult:200011", "ActivityResultHelper handleActivityResult:200011"), logs(tags));

        ShadowLog.clear();
        // Code 7 goes to SDKWrapper, both NativeBridge handlers, LuckyImageCrop and CocosWebView,
        // in that order; resultCode -1 is RESULT_OK.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(List.of("SDKWrapper onActivityResult:7", "NativeBridge handleActivityResult:7 resultCode:-1",
                "NativeBridge handleActivityResultForActivity:7 resultCode:-1", "LuckyImageCrop onActivityResult:7",
                "CocosWebView onActivityResult:7"), logs(tags));
    }
}

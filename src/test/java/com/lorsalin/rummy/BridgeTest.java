/*
 * Exercises the activity's bridge calls after a normal launch: UDP sends, opening links, and the
 * orientation and volume values sent to the script. The last two run under an Arabic locale, so
 * any locale-formatted digit would show up.
 */
package com.lorsalin.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

public class BridgeTest extends AppTestSupport {

    @Test
    public void udpMessageIsSentAsUtf8AndItsSocketClosed() throws Exception {
        launch(null);
        // Port 0 lets the system pick a free loopback port; the 5 s timeout makes a lost packet
        // fail the test instead of hanging it.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            socket.setSoTimeout(5000);
            long openFiles = openFiles();
            // The é takes two bytes in UTF-8, so any other encoding would not give back the same
            // text.
            activity.sendUdpMessage("gagné", "127.0.0.1", socket.getLocalPort());
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            socket.receive(packet);
            assertEquals("gagné", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            // The socket may be closed after the packet is already out, so the pool is drained
            // before the descriptor count is compared with the one taken earlier.
            awaitPool();
            assertEquals(openFiles, openFiles());
        }
    }

    private static long openFiles() throws IOException {
        // Counts this process's open file descriptors through /proc, which exists on Linux.
        try (Stream<Path> files = Files.list(Paths.get("/proc/self/fd"))) {
            return files.count();
        }
    }

    @Test
    public void openUrlStartsABrowserOnlyWhenOneResolves() throws Exception {
        launch(null);
        shadowOf(activity).clearNextStartedActivities();
        activity.openUrl("https://example.com/");
        // No activity handles the URL yet, so nothing may be started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // A browser that accepts VIEW https intents in the default category now resolves, so the
        // same URL is opened.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        activity.openUrl("https://example.com/");
        assertEquals(Uri.parse("https://example.com/"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    @Config(qualifiers = "ar")
    public void orientationIsToldToTheScriptInAsciiDigits() throws Exception {
        launch(null);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        // The activity reports landscape as '1' and portrait as '0'; the last two scripts are the
        // two changes, in order.
        assertEquals(List.of("AppInfo.screenSizeLuckyChangeCallBack('1');", "AppInfo.screenSizeLuckyChangeCallBack('0');"),
                scripts().subList(scripts().size() - 2, scripts().size()));
    }

    @Test
    @Config(qualifiers = "ar") // a device language whose own digits are not ASCII
    public void volumeGoesToTheScriptInAsciiDigitsOnlyOnceItHasStarted() throws Exception {
        launch(null);
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        // A volume broadcast before the script has launched must add no script; this count marks
        // where later scripts begin.
        int before = scripts().size();

        LuckyAppInfo.setScriptLaunch(true);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("AppInfo.getSysMediaVolumeCallback('5');"), scripts().subList(before, scripts().size()));
    }
}

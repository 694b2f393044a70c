/*
 * Tests that drive the app's screens through Robolectric controllers. Each next screen is opened
 * with AppRun.next, so an unexpected screen fails at once, and looper time is advanced so
 * countdowns, process steps and core state changes can run. Every test begins with
 * AppRun.resetState. Beyond the screen flows, the tests cover the FbService push path, the tap on
 * the VPN notification, the background shutdown timed by gpzConfig, and openPlayStore's fallback
 * from the market URI to the web page.
 */
package com.talriren.proxy.android.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.vpn.ui.VpnDialog;
import app.vpn.ui.VpnState;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.ProfileManager;
import com.google.firebase.messaging.RemoteMessage;
import com.talriren.proxy.android.vpn.module.common.MainActivity;
import com.talriren.proxy.android.vpn.module.common.SplashActivity;
import com.talriren.proxy.android.vpn.module.vpn.ProcessActivity;
import com.talriren.proxy.android.vpn.module.vpn.ProfilesActivity;
import com.talriren.proxy.android.vpn.module.vpn.ResultActivity;
import com.talriren.proxy.android.vpn.module.vpn.SpeedActivity;
import com.talriren.proxy.android.vpn.push.FbService;
import com.talriren.proxy.android.vpn.utils.UtilsKt;

import config.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

/** The user's jobs through the app's screens, and the background, push and store paths around them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps Connect on the main screen and runs the connect steps until the result page. */
    private static ResultActivity connect(MainActivity main) {
        ShadowVpnService.setPrepareResult(null); // VPN permission already granted
        main.findViewById(R.id.btnConnect).performClick();
        AppRun.idle(1);
        ProcessActivity process = AppRun.next(main, ProcessActivity.class);
        // Gives the process screen 90 s of looper time, in three 30 s runs, before the result page
        // is expected.
        for (int i = 0; i < 3; i++) AppRun.idle(30);
        return AppRun.next(process, ResultActivity.class);
    }

    @Test
    public void pickedServerConnectsAfterTheDialogCountdown() {
        AppRun.resetState();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tvServer).performClick();
        ProfilesActivity profiles = AppRun.next(main, ProfilesActivity.class);
        AppRun.idle(1);
        RecyclerView rv = profiles.findViewById(R.id.rv);
        // The RecyclerView creates its row views only after measure and layout; without them
        // getChildAt would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        // Takes the second row and keeps its text to compare with the main screen and the
        // notification later.
        TextView row = (TextView) rv.getChildAt(1);
        String picked = row.getText().toString();
        row.performClick();
        assertTrue(profiles.isFinishing());

        // Pausing and resuming brings the main screen back, as after the profiles screen finishes;
        // the test then expects the picked server in tvServer and the "vpn" dialog shown.
        controller.pause().resume();
        assertEquals(picked, text(main, R.id.tvServer));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("vpn") instanceof VpnDialog);
        // After a 5 s countdown the dialog must have started ProcessActivity and left the core
        // Connected.
        AppRun.idle(5);
        assertEquals(ProcessActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(BaseService.State.Connected, Core.INSTANCE.getState());
        // Notification 1 is the core's ongoing VPN notification, and its title names the server
        // being run.
        Notification ongoing = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(picked, ongoing.extras.getString(Notification.EXTRA_TITLE)); // the core runs the picked server
    }

    @Test
    public void dialogCountsDownInTheBackgroundAndARestoredOneConnectsNothing() {
        AppRun.resetState();
        VpnState.INSTANCE.setPending(true); // a server was picked
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle saved = new Bundle();
        before.pause().stop().saveInstanceState(saved); // the user leaves during the count
        // The countdown keeps running while the screen is stopped: after 5 s a ProcessActivity
        // start was still requested.
        AppRun.idle(5);
        assertEquals(ProcessActivity.class.getName(),
                shadowOf(before.get()).getNextStartedActivity().getComponent().getClassName());

        AppRun.resetState(); // the process ends, and the pick with it
        // Recreating the screen from the saved Bundle must bring back no dialog and start nothing
        // once another 5 s pass, because the pick was cleared.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        AppRun.idle(1);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("vpn"));
        AppRun.idle(5);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Taps Disconnect on the main screen and runs the disconnect steps until the result page. */
    private static void disconnect(MainActivity main) {
        // Requires the button to show the disconnect text, which it does only while connected.
        assertEquals(main.getString(R.string.disconnect), text(main, R.id.btnConnect));
        main.findViewById(R.id.btnConnect).performClick();
        AppRun.idle(1);
        ProcessActivity process = AppRun.next(main, ProcessActivity.class);
        for (int i = 0; i < 3; i++) AppRun.idle(30);
        ResultActivity result = AppRun.next(process, ResultActivity.class);
        // The disconnect steps end on the result page with connection_failed, the VPN state
        // inactive and the core Stopped.
        assertEquals(result.getString(R.string.connection_failed), text(result, R.id.tvResult));
        assertFalse(VpnState.INSTANCE.isActive());
        assertEquals(BaseService.State.Stopped, Core.INSTANCE.getState());
    }

    @Test
    public void connectEndsOnSuccessPage() {
        AppRun.resetState();
        ResultActivity result = connect(AppRun.open(MainActivity.class));
        assertEquals(result.getString(R.string.connection_succeed), text(result, R.id.tvResult));
        assertTrue(VpnState.INSTANCE.isActive());
    }

    @Test
    public void connectAsksVpnPermissionAndReturnShowsNoSplash() {
        AppRun.resetState();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // No prepare result is set here, so the tap starts the permission prompt for result; it
        // has no component, and the test clears it from the queue.
        main.findViewById(R.id.btnConnect).performClick();
        Intent prompt = shadowOf(main).getNextStartedActivityForResult().intent;
        assertNull(prompt.getComponent());
        shadowOf(main).clearNextStartedActivities();

        // Stopping and restarting main before the result arrives follows the app being left and
        // reopened while the prompt is up.
        controller.pause().stop();
        controller.start();
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, null);
        AppRun.idle(1);
        assertEquals(ProcessActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Exactly one start is expected, ProcessActivity, so the return from the prompt shows no
        // splash.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void disconnectEndsOnFailurePage() {
        AppRun.resetState();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        connect(main);
        // Pausing and resuming after the result page brings main back, so its button reflects the
        // connected state before disconnect runs.
        controller.pause().resume();
        disconnect(main);
    }

    @Test
    public void disconnectStopsTheSplashAutoConnect() {
        AppRun.resetState();
        ConfigStore.INSTANCE.setVinConfig("on");
        ShadowVpnService.setPrepareResult(null); // VPN permission already granted
        SplashActivity splash = AppRun.open(SplashActivity.class);
        // With vinConfig on, the splash connects by itself within 10 s.
        AppRun.idle(10);
        assertEquals(BaseService.State.Connected, Core.INSTANCE.getState());
        MainActivity main = AppRun.next(splash, MainActivity.class);
        disconnect(main);
        // A freshly opened main screen shows the connect text after the disconnect.
        assertEquals(main.getString(R.string.connect), text(AppRun.open(MainActivity.class), R.id.btnConnect));
    }

    @Test
    public void splashAutoConnectThatStopsStillOpensMain() {
        AppRun.resetState();
        ConfigStore.INSTANCE.setVinConfig("on");
        ShadowVpnService.setPrepareResult(null); // VPN permission already granted
        VpnState.INSTANCE.getSelectedProfile();
        ConfigStore.INSTANCE.setVpnsConfig(ConfigStore.INSTANCE.getVpnsConfig()); // the picked server is gone
        SplashActivity splash = AppRun.open(SplashActivity.class);
        // With the chosen profile replaced, the core ends Stopped after 25 s, and the splash must
        // still move on to MainActivity.
        AppRun.idle(25);
        assertEquals(BaseService.State.Stopped, Core.INSTANCE.getState());
        AppRun.next(splash, MainActivity.class);
    }

    @Test
    public void speedPageShowsTheCoreRates() {
        AppRun.resetState();
        // Zeroed before connecting, so the totals set later are the only traffic the speed page
        // sees.
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        ResultActivity result = connect(AppRun.open(MainActivity.class));
        result.findViewById(R.id.btnSpeed).performClick();
        AppRun.idle(1);
        ProcessActivity process = AppRun.next(result, ProcessActivity.class);
        for (int i = 0; i < 3; i++) AppRun.idle(30);
        SpeedActivity speed = AppRun.next(process, SpeedActivity.class);
        // 1.2 MB and 1.2 KB a second over the core's 3 s report interval.
        ShadowTrafficStats.setTotalRxBytes(3 * 1258291);
        ShadowTrafficStats.setTotalTxBytes(3 * 1229);
        // 3 s is one report interval. 3 * 1258291 / 3 = 1258291 B/s, which divided by 1048576
        // gives about 1.2 MB/s; 3 * 1229 / 3 = 1229 B/s, which divided by 1024 gives about 1.2
        // KB/s.
        AppRun.idle(3);
        assertEquals("1.2 MB/s", text(speed, R.id.tvDownload));
        assertEquals("1.2 KB/s", text(speed, R.id.tvUpload));
    }

    @Test
    public void pushWithNotificationIsPostedAndOpensMain() {
        AppRun.resetState();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        FbService service = Robolectric.setupService(FbService.class);

        Bundle data = new Bundle();
        data.putString("k", "v");
        // The message is turned into a RECEIVE intent and handed to handleIntent, the way Firebase
        // Messaging delivers it. A data-only message posts no notification.
        service.handleIntent(new RemoteMessage(data).toIntent().setAction("com.google.android.c2dm.intent.RECEIVE"));
        AppRun.idle(1);
        assertEquals(0, shadowOf(manager).size());

        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "T");
        push.putString("gcm.n.body", "B");
        // The gcm.n keys make this a notification message; it must post notification 999 with the
        // given title and body, and its tap intent must open MainActivity.
        service.handleIntent(new RemoteMessage(push).toIntent().setAction("com.google.android.c2dm.intent.RECEIVE"));
        AppRun.idle(1);
        Notification n = shadowOf(manager).getNotification(999);
        assertNotNull(n);
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("B", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void vpnNotificationTapOpensMain() throws Exception {
        AppRun.resetState();
        Application app = RuntimeEnvironment.getApplication();
        // Starts the core on the first stored profile, so the ongoing notification 1 exists to be
        // tapped.
        Core.INSTANCE.switchProfile(ProfileManager.INSTANCE.getAllProfiles().get(0).getId());
        Core.INSTANCE.startService();
        AppRun.idle(1);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        n.contentIntent.send();
        AppRun.idle(1);
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backgroundStopsVpnAndReturnShowsSplash() {
        AppRun.resetState();
        Application app = RuntimeEnvironment.getApplication();
        // "2" becomes a 2000 ms shutdown delay through getShutdownDelay; vinConfig is set on so
        // the test can check that the shutdown turns it off.
        ConfigStore.INSTANCE.setGpzConfig("2");
        ConfigStore.INSTANCE.setVinConfig("on");
        Core.INSTANCE.switchProfile(ProfileManager.INSTANCE.getAllProfiles().get(0).getId());
        Core.INSTANCE.startService();
        AppRun.idle(1);
        VpnState.INSTANCE.start();
        ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class).setup();

        controller.pause().stop();
        // 3 s in the background exceeds the 2 s delay, so the VPN must be stopped and auto-connect
        // reset to off.
        AppRun.idle(3);
        assertFalse(VpnState.INSTANCE.isActive());
        assertEquals(BaseService.State.Stopped, Core.INSTANCE.getState());
        assertFalse(ConfigStore.INSTANCE.isAutoConnect());

        controller.start();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Returning to the foreground must start the splash with the background extra set to true.
        assertTrue(splash.getBooleanExtra("background", false));
        // resetState clears only vinConfig, so gpzConfig is set back to "" here to keep the 2 s
        // limit from reaching later tests.
        ConfigStore.INSTANCE.setGpzConfig("");
    }

    @Test
    public void storePageOpensMarketOrFallsBackToWeb() {
        AppRun.resetState();
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        String id = "?id=" + app.getPackageName();
        Uri market = Uri.parse("market://details" + id);
        Uri web = Uri.parse("https://play.google.com/store/apps/details" + id);

        // Nothing resolves yet, so nothing is started.
        UtilsKt.openPlayStore(screen);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Registering a resolver makes that exact intent resolve; with only the web page
        // resolvable, the web URI is opened.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), resolver("browser"));
        UtilsKt.openPlayStore(screen);
        assertEquals(web, shadowOf(screen).getNextStartedActivity().getData());

        // Once the market intent bound to the Play Store package also resolves, it is chosen ahead
        // of the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, market).setPackage("com.android.vending"), resolver("com.android.vending"));
        UtilsKt.openPlayStore(screen);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(market, store.getData());
        assertEquals("com.android.vending", store.getPackage());
    }

    /**
     * A minimal ResolveInfo; the package manager needs only the package and activity names to
     * treat an intent as resolvable.
     */
    private static ResolveInfo resolver(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }
}

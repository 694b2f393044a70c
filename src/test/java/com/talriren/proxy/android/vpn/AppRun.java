package com.talriren.proxy.android.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.ads.AdClickStats;
import app.ads.AdDeployRepo;
import app.ads.AdLoader;
import app.ads.InterstitialAdLoader;
import app.ads.InterstitialAdHolder;
import app.ads.NativeAdHolder;
import app.vpn.ui.VpnState;

import com.github.shadowsocks.Core;
import com.talriren.proxy.android.vpn.base.PaintApp;
import com.talriren.proxy.android.vpn.module.common.MainActivity;
import com.talriren.proxy.android.vpn.module.vpn.ProcessActivity;
import com.talriren.proxy.android.vpn.module.vpn.Steps;

import config.ConfigStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Runs the app's screens as a user would, and clears the process-wide state that one Robolectric
 * test would otherwise hand to the next (the sandbox keeps static fields between tests).
 */
public final class AppRun {
    private AppRun() {
    }

    public static void resetState() {
        Core.INSTANCE.stopService();
        idle(1);
        VpnState.INSTANCE.stop();
        VpnState.INSTANCE.setPending(false);
        PaintApp.Companion.setInBackground(false);
        PaintApp.Companion.setSplashEnabled(true);
        ConfigStore.INSTANCE.reset();
        VpnState.pendingProfile = null;
        MainActivity.Companion.setServiceState(com.github.shadowsocks.bg.BaseService.State.Idle);
        ProcessActivity.Companion.setCurrentStep(Steps.StepNone);
        InterstitialAdLoader.instances.clear();
        AdLoader.instances.clear();
        InterstitialAdHolder.cache.clear();
        NativeAdHolder.cache.clear();
        AdClickStats.prefs.edit().clear().commit();
        AdDeployRepo.instance.updateAds(AdDeployRepo.ads);
    }

    /** Lets the main looper's clock run on by this many seconds. */
    public static void idle(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Starts and resumes the screen. */
    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Starts and resumes the screen that from last started, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}

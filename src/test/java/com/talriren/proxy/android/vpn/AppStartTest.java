/*
 * Launches whatever activity the package manager returns as the launcher, gives it 10 s of looper
 * time, and then requires MainActivity to be the next screen, with its connect button reading
 * "Connect".
 */
package com.talriren.proxy.android.vpn;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.talriren.proxy.android.vpn.module.common.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: the launcher activity that the manifest declares, run until the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void splashLeadsToMainScreen() throws Exception {
        AppRun.resetState();
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved at run time, so the test follows the manifest instead of
        // naming a splash class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Splash shows: " + ((TextView) splash.findViewById(R.id.tvName)).getText());
        AppRun.idle(10);
        // AppRun.next throws unless MainActivity is the next activity the splash started.
        MainActivity main = AppRun.next(splash, MainActivity.class);
        AppRun.idle(1);
        String server = ((TextView) main.findViewById(R.id.tvServer)).getText().toString();
        String button = ((TextView) main.findViewById(R.id.btnConnect)).getText().toString();
        System.out.println("Main shows: server " + server + ", button " + button);
        // Compared with a literal, so this depends on the default-locale string for the button.
        assertEquals("Connect", button);
    }
}

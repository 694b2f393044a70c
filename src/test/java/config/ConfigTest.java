/*
 * Tests how start-up and remote configs reach ConfigStore, the ad deploy repository and the server
 * profiles, along with ConfigStore's derived values and install-referrer attribution. Each test
 * begins with AppRun.resetState(), and restore() afterwards clears the remote.config property and
 * resets the ConfigStore values the tests change, because ConfigStore.INSTANCE is kept across
 * tests. Two static helpers are also used by PaintTbaTest: referrer() passes a referrer string to
 * AppManager.InstallReferrerListener through a fake client, and prefs() reaches a Kotlin object's
 * lazily opened SharedPreferences by reflection.
 */
package config;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.os.Bundle;

import app.ads.AdDeployRepo;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;
import com.talriren.proxy.android.vpn.AppRun;
import com.talriren.proxy.android.vpn.bean.AdDeploy;
import com.talriren.proxy.android.vpn.utils.AppManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Lazy;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private static final ConfigStore C = ConfigStore.INSTANCE;

    @After
    public void restore() {
        // Without this, a later initRemote could still read this test's temporary file.
        System.clearProperty("remote.config");
        C.setVinConfig("off");
        C.setGpzConfig("");
        C.setAdAttribution(false);
    }

    @Test
    public void startAppliesBundledConfigsAndRemoteReplacesThem() throws Exception {
        AppRun.resetState();
        // Before any remote config is read, the ids and server names come from what resetState
        // applies.
        assertEquals(List.of("ca-app-pub-4815162342108151/7300000001", "ca-app-pub-4815162342108151/7300000002"),
                AdDeployRepo.instance.findAdDeploy("PAGE_LOADING").getIds());
        assertEquals(List.of("United States", "Japan", "Germany"), serverNames());

        File json = File.createTempFile("remote", ".json");
        // ads_110 and vpns hold JSON arrays inside JSON strings; each \\" in the text block
        // becomes \" in the file, which the parser reads as a quote. vpaint is a number and
        // vvpaint a string, yet both are expected back as ints (3 and 7).
        Files.writeString(json.toPath(), """
                {"ads_110": "[{\\"label\\":\\"PAGE_LOADING\\",\\"ids\\":[\\"ca-app-pub-1/2\\"]}]",
                 "vpns": "[{\\"host\\":\\"127.0.0.1\\",\\"name\\":\\"Remote\\"}]",
                 "vin": "on", "gpz": "5", "vpaint": 3, "vvpaint": "7"}""");
        System.setProperty("remote.config", json.getPath());
        // With remote.config set, initRemote reads this file; idling then lets the values take
        // effect.
        AppManager.INSTANCE.initRemote();
        AppRun.idle(1);
        assertEquals(List.of("ca-app-pub-1/2"), AdDeployRepo.instance.findAdDeploy("PAGE_LOADING").getIds());
        assertEquals(List.of("Remote"), serverNames());
        // "vin": "on" is expected to turn auto-connect on.
        assertTrue(C.isAutoConnect());
        assertEquals("5", C.getGpzConfig());
        assertEquals(3, C.getVpaintMin());
        assertEquals(7, C.getVpaintMax());
    }

    @Test
    public void configStoreRules() throws Exception {
        AppRun.resetState();
        C.setGpzConfig("5");
        // gpz "5" gives 5000, that is, 5 × 1000; a value that is not a number, such as "x", gives
        // null.
        assertEquals(Long.valueOf(5000), C.getShutdownDelay());
        C.setGpzConfig("x");
        assertNull(C.getShutdownDelay());

        // With the prefs cleared, loadVin gives "off"; after setVinConfig("on"), it reads back
        // "on".
        prefs(C).edit().clear().commit();
        assertEquals("off", C.loadVin());
        C.setVinConfig("on");
        assertEquals("on", C.loadVin());

        AdDeploy ad = new AdDeploy("PAGE_LOADING");
        // Under the switch "auto", on() follows ad attribution: false before it is set, true
        // after.
        ad.setSwitch("auto");
        assertFalse(ad.on());
        C.setAdAttribution(true);
        assertTrue(ad.on());
    }

    @Test
    public void installReferrerKeywordsSetAdAttribution() {
        AppRun.resetState();
        // This referrer sets attribution, and the organic google-play one then clears it again.
        referrer("utm_source=FaceBook&utm_medium=cpc");
        assertTrue(C.getAdAttribution());
        referrer("utm_source=google-play&utm_medium=organic");
        assertFalse(C.getAdAttribution());
    }

    /** Lets the app's referrer listener read this referrer, as the Play Store would report it. */
    public static void referrer(String referrer) {
        // install_referrer is the key that ReferrerDetails reads the referrer string from.
        Bundle bundle = new Bundle();
        bundle.putString("install_referrer", referrer);
        ReferrerDetails details = new ReferrerDetails(bundle);
        // Always ready and returns the prepared details; the connection calls do nothing, so no
        // Play Store service is involved.
        InstallReferrerClient client = new InstallReferrerClient() {
            @Override public boolean isReady() { return true; }
            @Override public void startConnection(InstallReferrerStateListener l) { }
            @Override public void endConnection() { }
            @Override public ReferrerDetails getInstallReferrer() { return details; }
        };
        // Calls the setup callback directly with OK, as though a connection had just finished.
        new AppManager.InstallReferrerListener(client)
                .onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK);
    }

    /** The SharedPreferences a Kotlin object opened lazily (kept across tests with the object). */
    public static SharedPreferences prefs(Object kotlinObject) throws Exception {
        // A Kotlin "by lazy" property is stored in a field named <name>$delegate that holds a
        // Lazy; getValue creates the value on first use and returns it.
        java.lang.reflect.Field f = kotlinObject.getClass().getDeclaredField("prefs$delegate");
        f.setAccessible(true);
        return (SharedPreferences) ((Lazy<?>) f.get(kotlinObject)).getValue();
    }

    private static List<String> serverNames() {
        // Names of all stored profiles, in the order getAllProfiles returns them.
        return ProfileManager.INSTANCE.getAllProfiles().stream().map(Profile::getName).collect(Collectors.toList());
    }
}

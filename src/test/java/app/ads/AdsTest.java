/*
 * Robolectric tests of the ad layer. Each test clears shared state with AppRun.resetState,
 * installs ad deploys through AdDeployRepo, and asks InterstitialAdLoader or AdLoader to load. It
 * then advances the main looper so the loads complete, and checks three things: what the holders
 * contain, the show counts that AdClickStats keeps in its prefs, and the ad_revenue events that
 * PaintTba stores. Every test calls resetState first, because holders, loaders and counts are
 * statics that would otherwise carry over from the previous test.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.vpn.ui.VpnState;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.talriren.proxy.android.vpn.AppRun;
import com.talriren.proxy.android.vpn.R;
import com.talriren.proxy.android.vpn.bean.AdDeploy;
import com.talriren.tba.PaintTba;
import com.talriren.tba.data.EventParam;

import io.objectbox.Box;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Ad unit ids given to the deploys, so a test can tell from an ad's id which deploy and slot
     * it came from; BAD is listed before a good id wherever a failed load must move on to the next
     * id.
     */
    private static final String G1 = "ca-app-pub-1/1", G2 = "ca-app-pub-1/2", G3 = "ca-app-pub-1/3",
            G4 = "ca-app-pub-1/4", BAD = "bad-id";

    /**
     * The click cap is fixed at 5. sw is the switch text ("on" or "off"), and show is the label's
     * daily show cap, which the tests fill or leave room in.
     */
    private static AdDeploy deploy(String label, String sw, int show, String... ids) {
        AdDeploy d = new AdDeploy(label);
        d.setIds(Arrays.asList(ids));
        d.setShow(show);
        d.setClick(5);
        d.setSwitch(sw);
        return d;
    }

    /** Replaces the deploys; AD_ALL with room for 60 shows a day is always added. */
    private static void deploys(AdDeploy... ds) {
        // Copied into an ArrayList because Arrays.asList is fixed-size and AD_ALL must still be
        // appended.
        List<AdDeploy> list = new ArrayList<>(Arrays.asList(ds));
        list.add(deploy("AD_ALL", "on", 60));
        AdDeployRepo.instance.updateAds(list);
    }

    /**
     * The key is label + today's date + "show", so only today's shows count; it gives 0 when
     * nothing was recorded, as right after resetState clears these prefs.
     */
    private static int shows(String label) {
        return AdClickStats.prefs.getInt(label + AdClickStats.instance.todayDate() + "show", 0);
    }

    /** Stored ad_revenue events with this label and ad unit id. */
    @SuppressWarnings("unchecked")
    private static int revenue(String label, String id) throws Exception {
        // eventBox is a private static field, so it is opened by reflection and read with
        // get(null).
        Field f = PaintTba.class.getDeclaredField("eventBox");
        f.setAccessible(true);
        int n = 0;
        // Each stored event is parsed from its JSON text, and only events whose event, label and
        // ad_unit_id all match are counted, so events from other labels in the same test don't
        // count.
        for (EventParam e : ((Box<EventParam>) f.get(null)).getAll()) {
            JSONObject o = new JSONObject(e.getParamString());
            if ("ad_revenue".equals(o.optString("event")) && label.equals(o.optString("label"))
                    && id.equals(o.optString("ad_unit_id"))) n++;
        }
        return n;
    }

    /**
     * A started and resumed plain Activity, used to show interstitials and to host native ad
     * views.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Fails unless the bind put exactly one NativeAdView into the layout, then returns the text of
     * its adBody view.
     */
    private static String body(FrameLayout layout) {
        assertEquals(1, layout.getChildCount());
        NativeAdView view = (NativeAdView) layout.getChildAt(0);
        return ((TextView) view.findViewById(R.id.adBody)).getText().toString();
    }

    @Test
    public void interstitialPreloadThenShowCallsBackCountsShowAndStoresRevenue() throws Exception {
        AppRun.resetState();
        deploys(deploy("PAGE_SCAN", "on", 30, G1));
        InterstitialAdLoader.getOrCreate("PAGE_SCAN").prepare();
        AppRun.idle(1);
        assertTrue(InterstitialAdHolder.Companion.getOrCreate("PAGE_SCAN").hasAd());
        // A one-element array, so the lambda can raise the count; the lambda returns Unit.INSTANCE
        // because the callback is a Kotlin function type.
        int[] calls = {0};
        InterstitialAdLoader.getOrCreate("PAGE_SCAN").show(activity(), () -> { calls[0]++; return Unit.INSTANCE; });
        // A second of looper time lets the show complete and the callback run before the counts
        // are read.
        AppRun.idle(1);
        assertEquals(1, calls[0]);
        assertEquals(1, shows("PAGE_SCAN"));
        assertEquals(1, revenue("PAGE_SCAN", G1));
        assertFalse("shown ad is released", InterstitialAdHolder.Companion.getOrCreate("PAGE_SCAN").hasAd());
    }

    @Test
    public void capsAndSwitchOffStopPreloadShowNothingButCallBack() {
        AppRun.resetState();
        deploys(deploy("PAGE_SCAN", "on", 1, G1), deploy("PAGE_CONNECT", "off", 30, G2),
                deploy("PAGE_BACKUP", "on", 30, G3));
        // Recording one show by hand fills the cap of 1 before any load, so prepare must refuse to
        // load.
        AdClickStats.instance.recordShow("PAGE_SCAN"); // PAGE_SCAN's cap of 1 is reached
        int[] calls = {0};
        InterstitialAdLoader.getOrCreate("PAGE_SCAN").prepare();
        AppRun.idle(1);
        assertFalse(InterstitialAdHolder.Companion.getOrCreate("PAGE_SCAN").hasAd());
        InterstitialAdLoader.getOrCreate("PAGE_SCAN").show(activity(), () -> { calls[0]++; return Unit.INSTANCE; });
        AppRun.idle(1);
        assertEquals(1, calls[0]);
        // Switched off: even with a backup ad ready, nothing loads and nothing shows.
        InterstitialAdLoader.getOrCreate("PAGE_BACKUP").prepare();
        InterstitialAdLoader.getOrCreate("PAGE_CONNECT").prepare();
        AppRun.idle(1);
        assertFalse(InterstitialAdHolder.Companion.getOrCreate("PAGE_CONNECT").hasAd());
        InterstitialAdLoader.getOrCreate("PAGE_CONNECT").show(activity(), () -> { calls[0]++; return Unit.INSTANCE; });
        AppRun.idle(1);
        // The callback also runs for a label that is switched off, which takes the count from 1 to
        // 2.
        assertEquals(2, calls[0]);
        // Summing both counts checks that neither the own label nor the prepared backup was shown.
        assertEquals(0, shows("PAGE_CONNECT") + shows("PAGE_BACKUP"));
    }

    @Test
    public void failedIdFallsThroughToNext() {
        AppRun.resetState();
        // Both labels list BAD first. After one second the interstitial holder must hold G1, and
        // the native holder an ad whose body names G2.
        deploys(deploy("PAGE_SCAN", "on", 30, BAD, G1), deploy("NA_SCAN", "on", 30, BAD, G2));
        InterstitialAdLoader.getOrCreate("PAGE_SCAN").prepare();
        AdLoader.getOrCreate("NA_SCAN").init();
        AppRun.idle(1);
        assertEquals(G1, InterstitialAdHolder.Companion.getOrCreate("PAGE_SCAN").popAd().getAdUnitId());
        assertEquals("Ad " + G2, NativeAdHolder.Companion.getOrCreate("NA_SCAN").popAd().getBody());
    }

    @Test
    public void interstitialHolderFallbackOrderAndVpnSlots() {
        AppRun.resetState();
        deploys(deploy("PAGE_SCAN", "on", 30, G1), deploy("PAGE_BACKUP", "on", 30, G2));
        InterstitialAdLoader.getOrCreate("PAGE_SCAN").prepare();
        InterstitialAdLoader.getOrCreate("PAGE_BACKUP").prepare();
        // Starting the VPN after the loads were requested is what keeps G1 and G2 in the plain
        // slots.
        VpnState.INSTANCE.start(); // after the request: the ads still go to the plain slots
        AppRun.idle(1);
        InterstitialAdHolder own = InterstitialAdHolder.Companion.getOrCreate("PAGE_SCAN");
        InterstitialAdHolder backup = InterstitialAdHolder.Companion.getBackup();
        assertFalse("while active only the cached slot counts", own.hasAd());
        // The deploys are swapped for new ids while the VPN is active, so these loads fill the
        // cached slots, and each id shows which slot an ad came from.
        deploys(deploy("PAGE_SCAN", "on", 30, G3), deploy("PAGE_BACKUP", "on", 30, G4));
        InterstitialAdLoader.getOrCreate("PAGE_SCAN").prepare();
        InterstitialAdLoader.getOrCreate("PAGE_BACKUP").prepare();
        AppRun.idle(1);
        assertTrue(own.hasAd());
        // Each release is called on the holder that supplied the ad. The trace runs: own cached
        // G3, then backup cached G4, then own plain G1, then backup plain G2, then null.
        assertEquals(G3, own.obtainAd().getAdUnitId());
        own.release();
        assertEquals(G4, own.obtainAd().getAdUnitId());
        backup.release();
        assertEquals(G1, own.obtainAd().getAdUnitId());
        own.release();
        assertEquals(G2, own.obtainAd().getAdUnitId());
        backup.release();
        assertNull(own.obtainAd());
    }

    @Test
    public void nativeAdBoundBeforeLoadShowsOnceLoadedOnlyIfCanShow() throws Exception {
        AppRun.resetState();
        deploys(deploy("NA_RESULT", "on", 30, G1), deploy("NA_SCAN", "on", 30, G2));
        Activity activity = activity();
        FrameLayout shown = new FrameLayout(activity), hidden = new FrameLayout(activity);
        // Each layout is bound before its ad loads. The lambda decides whether the loaded ad may
        // be shown: NA_RESULT allows it and NA_SCAN refuses.
        AdLoader.getOrCreate("NA_RESULT").bind(shown, false, () -> true);
        AdLoader.getOrCreate("NA_SCAN").bind(hidden, false, () -> false);
        AdLoader.getOrCreate("NA_RESULT").init();
        AdLoader.getOrCreate("NA_SCAN").init();
        AppRun.idle(1);
        // Once loaded, only the allowed layout gets the ad view, one show and one revenue event;
        // the refused layout stays empty with no show.
        assertEquals("Ad " + G1, body(shown));
        assertEquals(1, shows("NA_RESULT"));
        assertEquals(1, revenue("NA_RESULT", G1));
        assertEquals(0, hidden.getChildCount());
        assertEquals(0, shows("NA_SCAN"));
    }

    @Test
    public void nativeAdUnshownAfter40MinutesIsDroppedAndDestroyed() {
        AppRun.resetState();
        deploys(deploy("NA_SCAN", "on", 30, G1));
        AdLoader.getOrCreate("NA_SCAN").init();
        AppRun.idle(1);
        // The ad is taken out of the holder and kept unshown while 40 * 60 seconds of looper time
        // pass.
        NativeAd ad = NativeAdHolder.Companion.getOrCreate("NA_SCAN").popAd();
        AppRun.idle(40 * 60);
        assertFalse(NativeAdHolder.Companion.getOrCreate("NA_SCAN").hasAd());
        // Binding the kept ad to a view afterwards must record no show, which the test takes as
        // the ad having been destroyed.
        new NativeAdView(activity(), null).setNativeAd(ad);
        assertEquals("a destroyed ad reports nothing", 0, shows("NA_SCAN"));
    }

    @Test
    public void nativeAdTakenFromBackupIsUsedUpThereNotInOwnHolder() throws Exception {
        AppRun.resetState();
        deploys(deploy("NA_HOME", "on", 30, G1), deploy("NA_BACKUP", "on", 30, G2));
        // NA_HOME's G1 loads before the VPN starts and goes to its plain slot; NA_BACKUP's G2
        // loads after the start and goes to the cached backup slot.
        AdLoader.getOrCreate("NA_HOME").init();
        AppRun.idle(1);
        VpnState.INSTANCE.start();
        AdLoader.getOrCreate("NA_BACKUP").init();
        AppRun.idle(1);
        Activity activity = activity();
        FrameLayout first = new FrameLayout(activity), second = new FrameLayout(activity);
        AdLoader.getOrCreate("NA_HOME").bind(first, false, () -> true);
        AppRun.idle(1);
        assertEquals("backup cached before own plain", "Ad " + G2, body(first));
        // The revenue event carries the label that asked for the ad, NA_HOME, together with the
        // backup's ad unit id.
        assertEquals(1, revenue("NA_HOME", G2));
        // A second bind then gets G1, which shows that G2 was used up in the backup holder and not
        // in NA_HOME's own.
        AdLoader.getOrCreate("NA_HOME").bind(second, false, () -> true);
        AppRun.idle(1);
        assertEquals("Ad " + G1, body(second));
    }
}

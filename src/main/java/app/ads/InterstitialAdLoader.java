/*
 * Loads one interstitial ad per label through the Google Mobile Ads SDK, stores it in the matching
 * InterstitialAdHolder and shows it on request. prepare checks, in order, for a request already
 * running, an ad already held, the placement switch and the daily caps before load sends a
 * request; the VPN state at request time decides which holder slot receives the result. attachAd
 * sets the full-screen callbacks: an impression records a show and empties the holder slot, a
 * click records a click, and dismissal or a failure to show runs the caller's callback. show runs
 * that callback directly when no ad is available.
 */
package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.talriren.proxy.android.vpn.ads.AdToolKt;
import com.talriren.proxy.android.vpn.base.PaintApp;
import com.talriren.proxy.android.vpn.bean.AdDeploy;

import app.vpn.ui.VpnState;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 加载 单个广告 并展示给用户
 */
public final class InterstitialAdLoader {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Companion() {
        }

        /**
         * One loader per label is kept in instances, so repeated prepare calls for a label share
         * the same loading flag and adDeploy.
         */
        public final InterstitialAdLoader getOrCreate(String label) {
            InterstitialAdLoader adLoader = instances.get(label);
            if (adLoader == null) {
                adLoader = new InterstitialAdLoader(label);
                instances.put(label, adLoader);
            }
            return adLoader;
        }
    }

    public static InterstitialAdLoader getOrCreate(String label) {
        return Companion.getOrCreate(label);
    }

    public static final Map<String, InterstitialAdLoader> instances = new LinkedHashMap<>();

    public final String label;
    /**
     * Read when the loader is built, then replaced by every prepare that gets past the loading and
     * hasAd checks; load and show use whatever was stored last.
     */
    public AdDeploy adDeploy;
    /**
     * Run when the shown ad is dismissed or fails to show, or directly by show when there is
     * nothing to show; each show call replaces it.
     */
    public Function0<Unit> callback;
    public boolean loading;

    public InterstitialAdLoader(String label) {
        this.label = label;
        this.adDeploy = AdDeployRepo.instance.findAdDeploy(label);
    }

    /**
     * delaySeconds goes to AdDeploy.resetCount before the switch and cap checks; the no-argument
     * form passes 1.
     */
    public final InterstitialAdLoader prepare(int delaySeconds) {
        if (this.loading) {
            LogKt.log(this.label, ".....On Requesting....", "");
            return this;
        }
        // hasAd follows the VPN state, so while the VPN is active an ad in the plain slot does not
        // stop a new request.
        if (InterstitialAdHolder.Companion.getOrCreate(this.label).hasAd()) {
            LogKt.log(this.label, ".....Has Cache....", "");
            return this;
        }
        AdDeploy deploy = AdDeployRepo.instance.findAdDeploy(this.label);
        deploy.resetCount(delaySeconds);
        this.adDeploy = deploy;
        if (!deploy.on()) {
            LogKt.log(this.label, ".....Switch Off....", "");
            return this;
        } else if (AdClickStats.instance.isExhausted(deploy)) {
            LogKt.log(this.label, ".....Max....", "");
            return this;
        } else {
            return load();
        }
    }

    public final InterstitialAdLoader prepare() {
        return prepare(1);
    }

    public final boolean isIdle() {
        return !this.loading;
    }

    public final InterstitialAdLoader load() {
        String id = this.adDeploy.getId();
        // A null id ends the call here without sending a request.
        if (id == null) {
            return this;
        }
        if (Objects.equals(id, "")) {
             return load();
        }
        // Read before the request is sent, so the ad lands in the slot matching the VPN state at
        // request time even if that state changes before the load completes.
        boolean isActive = VpnState.INSTANCE.isActive();
        AdRequest request = new AdRequest.Builder().build();

        InterstitialAd.load(PaintApp.Companion.getInstance(), id, request, new InterstitialAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failed load clears loading and immediately sends a new request with the same
                // deploy settings.
                loading = false;
                LogKt.logMarked(label, ".....Fail....", error.getMessage());
                load();
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                loading = false;
                // The ip is read when the load completes, while isActive is the value from request
                // time.
                attachAd(ad, isActive, PaintApp.Companion.getIp(), id);
            }
        });

        LogKt.logMarked(label, ".....Start....", "");
        this.loading = true;
        return this;
    }

    /**
     * Sets the full-screen callbacks on the ad before storing it, then puts it in the slot chosen
     * by isActive together with the ip and id.
     */
    public void attachAd(InterstitialAd ad, boolean isActive, String ip, String id) {
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                AdClickStats.instance.recordClick(label);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                Function0<Unit> next = callback;
                if (next != null) next.invoke();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Function0<Unit> next = callback;
                if (next != null) next.invoke();
            }

            @Override
            public void onAdImpression() {
                // The holder's useCache, set by the pop in show, decides which slot's ad, ip and
                // id belong to this impression; release then empties that same slot.
                InterstitialAdHolder holder = InterstitialAdHolder.Companion.getOrCreate(label);
                String shownIp = holder.getIp();
                String shownId = holder.getId();
                InterstitialAd shownAd = holder.getAd();
                if (shownAd != null) {
                    // The paid-event listener is attached only once the impression has happened,
                    // and reports with the ip and id captured just above.
                    shownAd.setOnPaidEventListener((paid -> AdToolKt.reportPaidEvent(paid, "InterstitialAd", shownIp, shownId, label)));
                }
                AdClickStats.instance.recordShow(label);
                holder.release();

                // Only these two labels start their next load right after an impression;
                // prepare(1) still runs the switch and cap checks, which now count the show just
                // recorded.
                if (Objects.equals(label, "PAGE_BACKUP") || Objects.equals(label, "PAGE_ENTER")) {
                    // preload
                    prepare(1);
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });
        LogKt.logMarked(label, ".....Success....", "");
        InterstitialAdHolder.Companion.getOrCreate(this.label).setAd(ad, isActive).setConnection(isActive, ip, id);
    }

    public final void setCallback(Function0<Unit> callback) {
        this.callback = callback;
    }

    public final void show(Activity activity, Function0<Unit> callback) {
        show(activity, false, callback);
    }

    public final void show(Activity activity, boolean backup, Function0<Unit> callback) {
        this.callback = callback;
        // The callback also goes to the PAGE_BACKUP loader, because obtainAd may return that
        // holder's ad, and its dismiss and failure callbacks run that loader's callback.
        Companion.getOrCreate("PAGE_BACKUP").setCallback(callback);
        // When the placement is off or emptyIds returns true, the callback runs and nothing is
        // shown.
        if (!this.adDeploy.on() || this.adDeploy.emptyIds()) {
            Function0<Unit> next = this.callback;
            if (next != null) next.invoke();
            return;
        }
        InterstitialAdHolder holder = InterstitialAdHolder.Companion.getOrCreate(this.label);
        // The ad returned stays in its slot until its impression calls release.
        InterstitialAd ad = holder.obtainAd();
        if (ad == null) {
            Function0<Unit> next = this.callback;
            if (next != null) next.invoke();
        } else {
            ad.show(activity);
        }
    }
}

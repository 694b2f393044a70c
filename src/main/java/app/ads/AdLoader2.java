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
public final class AdLoader2 {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Companion() {
        }

        /**
         * One loader per label. Its callback and loading flag persist across calls.
         */
        public final AdLoader2 getOrCreate(String label) {
            AdLoader2 adLoader = instances.get(label);
            if (adLoader == null) {
                adLoader = new AdLoader2(label);
                instances.put(label, adLoader);
            }
            return adLoader;
        }
    }

    public static AdLoader2 getOrCreate(String label) {
        return Companion.getOrCreate(label);
    }

    public static final Map<String, AdLoader2> instances = new LinkedHashMap<>();

    public final String label;
    public AdDeploy adDeploy;
    public Function0<Unit> callback;
    public boolean loading;

    public AdLoader2(String label) {
        this.label = label;
        this.adDeploy = AdDeployRepo.instance.findAdDeploy(label);
    }

    /**
     * Starts a request only if none is in flight, the holder has no usable ad, the deploy is
     * switched on, and the daily caps are not reached.
     */
    public final AdLoader2 prepare(int delaySeconds) {
        if (this.loading) {
            LogKt.log(this.label, ".....On Requesting....", "");
            return this;
        }
        String str = this.label;
        if (InterstitialAdHolder.Companion.getOrCreate(str).hasAd()) {
            LogKt.log(this.label, ".....Has Cache....", "");
            return this;
        }
        AdDeploy findAdDeploy = AdDeployRepo.instance.findAdDeploy(str);
        findAdDeploy.resetCount(delaySeconds);
        // The deploy is re-read from the repo on each prepare, so list changes made after
        // construction take effect.
        this.adDeploy = findAdDeploy;
        if (!findAdDeploy.on()) {
            LogKt.log(this.label, ".....Switch Off....", "");
            return this;
        } else if (AdClickStats.instance.isExhausted(findAdDeploy)) {
            LogKt.log(this.label, ".....Max....", "");
            return this;
        } else {
            return load();
        }
    }

    public final AdLoader2 prepare() {
        return prepare(1);
    }

    public final boolean isIdle() {
        return !this.loading;
    }

    public final AdLoader2 load() {
        String id = this.adDeploy.getId();
        if (id == null) {
            return this;
        }
        if (Objects.equals(id, "")) {
             return load();
        }
        // The VPN state is captured at request time. The ad is stored in the slot matching that
        // state, even if the state changes before the load completes.
        boolean isActive = VpnState.INSTANCE.isActive();
        PaintApp instance = PaintApp.Companion.getInstance();
        AdRequest build = new AdRequest.Builder().build();

        InterstitialAd.load(instance, id, build, new InterstitialAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                String adLabel = label;
                String message = error.getMessage();
                LogKt.logMarked(adLabel, ".....Fail....", message);
                // Requests again at once with the same deploy.
                load();
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                loading = false;
                attachAd(ad, isActive, PaintApp.Companion.getIp(), id);
            }
        });

        LogKt.logMarked(label, ".....Start....", "");
        this.loading = true;
        return this;
    }

    /**
     * The content callbacks read this.callback when they fire, so they use whatever the latest
     * show() set.
     */
    public void attachAd(InterstitialAd ad, boolean isActive, String ip, String id) {
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                AdClickStats.instance.recordClick(label);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                Function0<Unit> supplier = AdLoader2.this.callback;
                if (supplier != null) supplier.invoke();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Function0<Unit> supplier = AdLoader2.this.callback;
                if (supplier != null) supplier.invoke();
            }

            @Override
            public void onAdImpression() {
                // The holder's ip, id and ad follow its useCache flag, which points at the slot
                // that was popped for this show.
                InterstitialAdHolder holder = InterstitialAdHolder.Companion.getOrCreate(AdLoader2.this.label);
                String ip2 = holder.getIp();
                String id2 = holder.getId();
                InterstitialAd ad2 = holder.getAd();
                if (ad2 != null) {
                    ad2.setOnPaidEventListener((paid -> AdToolKt.reportPaidEvent(paid, "InterstitialAd", ip2, id2, AdLoader2.this.label)));
                }
                AdClickStats.instance.recordShow(AdLoader2.this.label);
                // Recording and release happen on impression, not on dismiss, so the slot is freed
                // even if the user never closes the ad.
                holder.release();

                // Only these two labels reload automatically after being shown.
                if (Objects.equals(AdLoader2.this.label, "PAGE_BACKUP") || Objects.equals(AdLoader2.this.label, "PAGE_ENTER")) {
                    // preload
                    AdLoader2.this.prepare(1);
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
        // obtainAd may return the backup's ad. Its content callbacks belong to the "PAGE_BACKUP"
        // loader, which therefore needs the same callback.
        Companion.getOrCreate("PAGE_BACKUP").setCallback(callback);
        // The callback is invoked at once on every path that shows nothing, so the caller always
        // continues.
        if (!this.adDeploy.on() || this.adDeploy.emptyIds()) {
            Function0<Unit> supplier = this.callback;
            if (supplier != null) supplier.invoke();
            return;
        }
        InterstitialAdHolder holder = InterstitialAdHolder.Companion.getOrCreate(this.label);
        InterstitialAd adv = holder.obtainAd();
        if (adv == null) {
            Function0<Unit> supplier2 = this.callback;
            if (supplier2 != null) supplier2.invoke();
        } else {
            adv.show(activity);
        }
    }
}

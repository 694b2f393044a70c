/*
 * Loads one native ad per label with the Google Mobile Ads loader and shows it in a layout that a
 * screen binds. init checks, in order, a request already running, an ad already cached in the
 * label's NativeAdHolder, the deploy's switch and the AdClickStats limit, and only then calls
 * load. The load success callback stores the ad in the holder and calls show. bind records the
 * target and posts show to the main looper. show takes an ad from the holder, fills the ad layout
 * into the target and clears the target, so each bind displays at most one ad.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.talriren.proxy.android.vpn.R;
import com.talriren.proxy.android.vpn.ads.AdToolKt;
import com.talriren.proxy.android.vpn.base.PaintApp;
import com.talriren.proxy.android.vpn.bean.AdDeploy;

import app.vpn.ui.VpnState;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.jvm.functions.Function0;

/**
 * 加载 单个原生广告 并展示在页面中
 */
public final class AdLoader {

    /**
     * Keyed by label and never emptied here, so a label's loader, with its bound layout and
     * loading flag, lasts as long as the process.
     */
    public static final Map<String, AdLoader> instances = new LinkedHashMap<>();

    /**
     * One loader per label. Its target layout and loading flag persist across calls.
     */
    public static AdLoader getOrCreate(String label) {
        AdLoader adLoader = instances.get(label);
        if (adLoader == null) {
            adLoader = new AdLoader(label);
            instances.put(label, adLoader);
        }
        return adLoader;
    }

    public final String label;
    public AdDeploy adDeploy;
    public boolean loading;
    public ViewGroup layout;
    public boolean reload;
    public Function0<Boolean> canShow;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public AdLoader(String label) {
        this.label = label;
        this.adDeploy = AdDeployRepo.instance.findAdDeploy(label);
    }

    public AdLoader init() {
        // loading is true from the moment a request starts until one of its callbacks runs, so a
        // second init for the same label starts no parallel request.
        if (this.loading) {
            LogKt.log(this.label, ".....On Requesting....", "");
            return this;
        }
        // A cached ad is left for show to take, and no new request is made while it waits.
        if (NativeAdHolder.Companion.getOrCreate(this.label).hasAd()) {
            LogKt.log(this.label, ".....Has Cache....", "");
            return this;
        }
        // The deploy is looked up again on each init, because setting ConfigStore.adsConfig
        // replaces the repository's list after this loader was built.
        AdDeploy deploy = AdDeployRepo.instance.findAdDeploy(this.label);
        deploy.resetCount(1);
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

    public AdLoader load() {
        String id = this.adDeploy.getId();
        // With no id, nothing is requested and loading stays false, so a later init can try again.
        if (id == null) {
            return this;
        }
        if (Objects.equals(id, "")) {
            return load();
        }
        // The VPN state is captured at request time, as for interstitials.
        boolean isActive = VpnState.INSTANCE.isActive();
        // The request uses the application instance as its context, not the screen, so it can
        // finish after the screen that asked for it has gone.
        new com.google.android.gms.ads.AdLoader.Builder(PaintApp.Companion.getInstance(), id)
                .forNativeAd(ad -> {
                    loading = false;
                    LogKt.logMarked(label, ".....Success....", "");
                    // The VPN state stored here is the one read when the request started, not the
                    // state when the ad arrived.
                    NativeAdHolder.Companion.getOrCreate(label).setAd(ad, isActive).setConnection(isActive, PaintApp.Companion.getIp(), id);
                    // If no layout is bound or canShow is false, show returns and the ad stays in
                    // the holder for the next bind.
                    show();
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        loading = false;
                        LogKt.logMarked(label, ".....Fail....", error.getMessage());
                        // A failed load clears the flag and requests again at once with the same
                        // deploy.
                        load();
                    }

                    @Override
                    public void onAdClicked() {
                        AdClickStats.instance.recordClick(label);
                    }

                    @Override
                    public void onAdImpression() {
                        AdClickStats.instance.recordShow(label);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
        LogKt.logMarked(label, ".....Start....", "");
        // loadAd returns before its callbacks run, so setting the flag after the call still comes
        // before they reset it.
        this.loading = true;
        return this;
    }

    /**
     * Remembers where to show the ad. A ready ad shows once the screen's current work is done, a
     * later one as soon as it loads.
     */
    public void bind(ViewGroup layout, boolean reload, Function0<Boolean> canShow) {
        this.layout = layout;
        this.reload = reload;
        this.canShow = canShow;
        // canShow must be non-null once layout is set, because show calls it without a check.
        handler.post(this::show);
    }

    public void show() {
        if (layout == null || !canShow.invoke()) {
            return;
        }
        NativeAdHolder holder = NativeAdHolder.Companion.getOrCreate(this.label);
        NativeAd ad = holder.obtainAd();
        if (ad == null) {
            return;
        }
        // obtainAd may have taken the backup's ad: its ip, id and slot are the backup's.
        if (holder.getAd() != ad) holder = NativeAdHolder.Companion.getBackup();
        String ip = holder.getIp();
        String id = holder.getId();
        // ip and id are copied into locals before holder.release(), so the paid listener reports
        // the values from the moment the ad was shown.
        ad.setOnPaidEventListener(paid -> AdToolKt.reportPaidEvent(paid, "NativeAd", ip, id, label));
        // The view is inflated without attaching it. The target is cleared first and the view is
        // then added, so the target holds only this ad.
        NativeAdView adView = (NativeAdView) LayoutInflater.from(layout.getContext()).inflate(R.layout.ad_native, layout, false);
        ((TextView) adView.findViewById(R.id.adHeadline)).setText(ad.getHeadline());
        ((TextView) adView.findViewById(R.id.adBody)).setText(ad.getBody());
        TextView callToAction = adView.findViewById(R.id.adCallToAction);
        callToAction.setText(ad.getCallToAction());
        // Registering the call-to-action view lets the SDK treat taps on it as ad clicks.
        adView.setCallToActionView(callToAction);
        layout.removeAllViews();
        layout.addView(adView);
        // The target is used up: an ad loaded later waits in the holder for the next bind.
        layout = null;
        // setNativeAd is called after the asset views are filled and the call-to-action view is
        // registered, so the SDK binds the ad to them.
        adView.setNativeAd(ad);
        holder.release();
        // Only the server list reloads after showing; its ad is preloaded nowhere else.
        if (reload) {
            init();
        }
    }
}

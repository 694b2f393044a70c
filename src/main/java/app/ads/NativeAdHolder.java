/*
 * Keeps loaded native ads per label in a static map, and each holder has a plain slot and a cached
 * slot, each with its own ip and id. setAd fills a slot and posts a main-looper task that destroys
 * and empties it after the timeout. obtainAd picks, in order, this holder's cached slot, the
 * NA_BACKUP holder's cached slot, this holder's plain slot and then the backup's plain slot, and
 * sets useCache on the holder the ad came from. getAd, getId, getIp and release follow that flag,
 * so they come after the pop. The logic matches InterstitialAdHolder, except that expired ads are
 * destroyed.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;

import app.vpn.ui.VpnState;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按标签缓存已加载的原生广告，超时后自动清除，不需要每次都重新请求
 */
public final class NativeAdHolder {

    public static final Companion Companion = new Companion();

    /**
     * A separate map from the interstitial one, so the same label can have a holder in each.
     */
    public static Map<String, NativeAdHolder> cache = new LinkedHashMap<>();

    public static final class Companion {

        public Companion() {
        }

        public final Map<String, NativeAdHolder> getCacheMap() {
            return cache;
        }

        public final NativeAdHolder getOrCreate(String name) {
            NativeAdHolder holder = getCacheMap().get(name);
            if (holder == null) {
                holder = new NativeAdHolder(name);
                getCacheMap().put(name, holder);
            }
            return holder;
        }

        /**
         * Behaves like getOrCreate("NA_BACKUP"); obtainAd falls back to this holder.
         */
        public final NativeAdHolder getBackup() {
            NativeAdHolder backup = getCacheMap().get("NA_BACKUP");
            if (backup == null) {
                backup = new NativeAdHolder("NA_BACKUP");
                getCacheMap().put("NA_BACKUP", backup);
            }
            return backup;
        }
    }

    public NativeAd ad;
    public NativeAd cachedAd;
    public boolean useCache;
    public String ip;
    public String id;
    public String cacheIp;
    public String cacheId;

    /**
     * 2400000 ms = 40 minutes. A slot is cleared this long after it was last set, and the ad it
     * still holds, never shown, is destroyed.
     */
    public final long timeoutMillis = 2400000;
    public final Handler handler;
    /**
     * destroy runs before the reference is dropped, so an ad that was never shown releases its
     * resources when it expires.
     */
    public final Runnable clearAdTask = () -> {
        if (ad != null) ad.destroy();
        ad = null;
    };
    public final Runnable clearCachedAdTask = () -> {
        if (cachedAd != null) cachedAd.destroy();
        cachedAd = null;
    };
    public String label;

    public NativeAdHolder(String label) {
        this.ip = "";
        this.id = "";
        this.cacheIp = "";
        this.cacheId = "";

        this.handler = new Handler(Looper.getMainLooper());

        this.label = label;
    }

    /**
     * Removes the reference from the slot the last pop chose without calling destroy, and leaves
     * that slot's timer queued; when the timer fires it finds the slot empty unless setAd has
     * refilled it and restarted the timer.
     */
    public void release() {
        if (useCache) {
            cachedAd = null;
            LogKt.logMarked(label, ".....Shown....", "");
            LogKt.logMarked(label, ".....Destroy....", "");
        } else {
            ad = null;
            LogKt.log(label, ".....Shown....", "");
            LogKt.log(label, ".....Destroy....", "");
        }
    }

    /**
     * The ad stays in its slot; this only sets useCache to false when the slot holds an ad, and
     * release does the actual removal.
     */
    public NativeAd popAd() {
        NativeAd pop = ad;
        if (pop != null) useCache = false;
        return pop;
    }

    /**
     * Example: if this holder's cachedAd is empty but NA_BACKUP's is set, the backup's ad is
     * returned and the backup's useCache becomes true, while this holder's useCache is left as it
     * was.
     */
    public NativeAd obtainAd() {
        NativeAd ready = popCachedAd();
        if (ready == null) ready = Companion.getBackup().popCachedAd();
        if (ready == null) ready = popAd();
        if (ready == null) ready = Companion.getBackup().popAd();
        return ready;
    }

    public NativeAd getAd() {
        return useCache ? cachedAd : ad;
    }

    public String getId() {
        return useCache ? cacheId : id;
    }

    public String getIp() {
        return useCache ? cacheIp : ip;
    }

    public NativeAd popCachedAd() {
        NativeAd pop = cachedAd;
        if (pop != null) useCache = true;
        return pop;
    }

    /**
     * While the VPN is active only the cached slot counts; otherwise an ad in either slot is
     * enough.
     */
    public boolean hasAd() {
        if (VpnState.INSTANCE.isActive()) return cachedAd != null;
        NativeAd ad = cachedAd != null ? cachedAd : this.ad;
        return ad != null;
    }

    /**
     * Removing the old callback first restarts the 40-minute timer from this call; returning this
     * lets setConnection be chained.
     */
    public NativeAdHolder setAd(NativeAd ad, boolean cached) {
        if (cached) {
            handler.removeCallbacks(clearCachedAdTask);
            cachedAd = ad;
            handler.postDelayed(clearCachedAdTask, timeoutMillis);
        } else {
            handler.removeCallbacks(clearAdTask);
            this.ad = ad;
            handler.postDelayed(clearAdTask, timeoutMillis);
        }
        return this;
    }

    /**
     * The ip and id go with the slot chosen by the same flag, and getIp and getId read them back
     * through useCache.
     */
    public void setConnection(boolean cached, String ip, String id) {
        if (cached) {
            cacheIp = ip;
            cacheId = id;
        } else {
            this.ip = ip;
            this.id = id;
        }
    }
}

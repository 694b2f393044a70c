/*
 * Keeps loaded interstitial ads per label in a static map, and each holder has a plain slot and a
 * cached slot, each with its own ip and id. setAd fills a slot and posts a main-looper task that
 * empties it after the timeout. obtainAd picks, in order, this holder's cached slot, the
 * PAGE_BACKUP holder's cached slot, this holder's plain slot and then the backup's plain slot, and
 * sets useCache on the holder the ad came from. getAd, getId, getIp and release then follow that
 * flag, so they have to come after the pop that set it.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;

import app.vpn.ui.VpnState;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按标签缓存已加载的插页广告，超时后自动清除，不需要每次都重新请求
 */
public final class InterstitialAdHolder {

    public static final Companion Companion = new Companion();

    /**
     * Shared by all labels; getOrCreate and getBackup add holders to it the first time a name is
     * asked for.
     */
    public static Map<String, InterstitialAdHolder> cache = new LinkedHashMap<>();

    public static final class Companion {
        public Companion() {
        }

        public final Map<String, InterstitialAdHolder> getCacheMap() {
            return cache;
        }

        public final InterstitialAdHolder getOrCreate(String name) {
            InterstitialAdHolder holder = getCacheMap().get(name);
            if (holder == null) {
                holder = new InterstitialAdHolder(name);
                getCacheMap().put(name, holder);
            }
            return holder;
        }

        /**
         * Behaves like getOrCreate("PAGE_BACKUP"); obtainAd falls back to this holder.
         */
        public final InterstitialAdHolder getBackup() {
            InterstitialAdHolder backup = getCacheMap().get("PAGE_BACKUP");
            if (backup == null) {
                backup = new InterstitialAdHolder("PAGE_BACKUP");
                getCacheMap().put("PAGE_BACKUP", backup);
            }
            return backup;
        }
    }

    public InterstitialAd ad;
    public InterstitialAd cachedAd;
    public boolean useCache;

    public String ip;
    public String id;
    public String cacheIp;
    public String cacheId;

    /**
     * 2400000 ms is 40 minutes; a slot is emptied this long after it was last set, and the ad is
     * only dropped, not destroyed.
     */
    public final long timeoutMillis = 2400000;
    public final Handler handler;
    public final Runnable clearAdTask = () -> ad = null;
    public final Runnable clearCachedAdTask = () -> cachedAd = null;

    public String label;

    public InterstitialAdHolder(String label) {
        this.ip = "";
        this.id = "";
        this.cacheIp = "";
        this.cacheId = "";

        this.handler = new Handler(Looper.getMainLooper());

        this.label = label;
    }

    /**
     * Empties only the slot chosen by the last pop, so the other slot keeps its ad; the posted
     * clear task stays queued and later finds the slot empty, unless setAd has refilled it and
     * restarted the timer.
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
    public InterstitialAd popAd() {
        InterstitialAd pop = ad;
        if (pop != null) useCache = false;
        return pop;
    }

    /**
     * Example: if this holder's cachedAd is empty but PAGE_BACKUP's is set, the backup's ad is
     * returned and the backup's useCache becomes true, while this holder's useCache is left as it
     * was.
     */
    public InterstitialAd obtainAd() {
        InterstitialAd ready = popCachedAd();
        if (ready == null) ready = Companion.getBackup().popCachedAd();
        if (ready == null) ready = popAd();
        if (ready == null) ready = Companion.getBackup().popAd();
        return ready;
    }

    public InterstitialAd getAd() {
        return useCache ? cachedAd : ad;
    }

    public String getId() {
        return useCache ? cacheId : id;
    }

    public String getIp() {
        return useCache ? cacheIp : ip;
    }

    public InterstitialAd popCachedAd() {
        InterstitialAd pop = cachedAd;
        if (pop != null) useCache = true;
        return pop;
    }

    /**
     * While the VPN is active only the cached slot counts; otherwise an ad in either slot is
     * enough.
     */
    public boolean hasAd() {
        if (VpnState.INSTANCE.isActive()) return cachedAd != null;
        InterstitialAd ad = cachedAd != null ? cachedAd : this.ad;
        return ad != null;
    }

    /**
     * Removing the old callback first restarts the timer, so a slot filled twice is emptied 40
     * minutes after the second fill; returning this lets setConnection be chained.
     */
    public InterstitialAdHolder setAd(InterstitialAd ad, boolean cached) {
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

/*
 * Counts ad impressions and clicks per label and as a running total in private shared preferences,
 * with the day in every key so each calendar day starts again from zero. recordShow and
 * recordClick raise the counters, setLimits stores the daily total caps, and isExhausted compares
 * today's counts with the per-label caps of an AdDeploy and with the stored total caps.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.talriren.proxy.android.vpn.base.PaintApp;
import com.talriren.proxy.android.vpn.bean.AdDeploy;

import java.text.SimpleDateFormat;

/**
 * 记录广告展示、点击统计，用于控制展示上限等。
 */
public final class AdClickStats {
    public static final AdClickStats instance = new AdClickStats();

    /**
     * Opened when the class is first loaded, so the application instance must already exist by
     * then; the preferences file name is the package name followed by ".ad".
     */
    public static final SharedPreferences prefs = PaintApp.Companion.getInstance().getSharedPreferences(PaintApp.Companion.getInstance().getPackageName() + ".ad", Context.MODE_PRIVATE);

    public void recordClick(String adLabel) {
        // Keys are the label, then the yyyy-MM-dd string, then "click"; the running total uses
        // "total" in place of the label.
        int click = prefs.getInt(adLabel + todayDate() + "click", 0);
        int totalClick = prefs.getInt("total" + todayDate() + "click", 0);
        // Both counters go into one edit, and commit blocks until it is written.
        prefs.edit().putInt(adLabel + todayDate() + "click", click + 1).putInt("total" + todayDate() + "click", totalClick + 1).commit();
    }

    public void recordShow(String adLabel) {
        int show = prefs.getInt(adLabel + todayDate() + "show", 0);
        int totalShow = prefs.getInt("total" + todayDate() + "show", 0);
        prefs.edit().putInt(adLabel + todayDate() + "show", show + 1).putInt("total" + todayDate() + "show", totalShow + 1).commit();
    }

    // 统计按天区分，日期作为键的一部分
    public String todayDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
    }

    public void setLimits(int maxShow, int maxClick) {
        prefs.edit().putInt("maxShow", maxShow).putInt("maxClick", maxClick).commit();
    }

    public boolean isExhausted(AdDeploy deploy) {
        int showSingle = prefs.getInt(deploy.getLabel() + todayDate() + "show", 0);
        int showTotal = prefs.getInt("total" + todayDate() + "show", 0);
        int maxShow = prefs.getInt("maxShow", 0);
        int clickSingle = prefs.getInt(deploy.getLabel() + todayDate() + "click", 0);
        int clickTotal = prefs.getInt("total" + todayDate() + "click", 0);
        int maxClick = prefs.getInt("maxClick", 0);
        // Until setLimits has run, maxShow and maxClick read as 0, so the total checks already
        // hold and this returns true; in the same way, a deploy whose show or click cap is 0 is
        // exhausted from the start.
        return showSingle >= deploy.getShow() || clickSingle >= deploy.getClick() || showTotal >= maxShow || clickTotal >= maxClick;
    }
}

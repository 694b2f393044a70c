/*
 * Holds the current list of ad placement settings and looks entries up by label; replacing the
 * list also passes the AD_ALL entry's show and click caps to AdClickStats as the daily totals.
 */
package app.ads;

import com.talriren.proxy.android.vpn.bean.AdDeploy;

import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

public final class AdDeployRepo {
    public static final AdDeployRepo instance = new AdDeployRepo();
    public static List<AdDeploy> ads = CollectionsKt.emptyList();

    public AdDeploy findAdDeploy(String label) {
        AdDeploy adDeploy = null;
        // The first entry with an equal label wins, so with duplicate labels the later ones are
        // ignored.
        for (AdDeploy ad : ads) if (Objects.equals(ad.getLabel(), label)) { adDeploy = ad; break; }
        // 找不到时返回默认配置
        return adDeploy == null ? new AdDeploy() : adDeploy;
    }

    public void updateAds(List<AdDeploy> newAds) {
        ads = newAds;
        // AD_ALL 配置的是每日总展示、点击上限
        AdDeploy allAds = findAdDeploy("AD_ALL");
        AdClickStats.instance.setLimits(allAds.getShow(), allAds.getClick());
    }
}

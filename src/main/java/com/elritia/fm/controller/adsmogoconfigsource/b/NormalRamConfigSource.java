/*
 * Looks up a config in the shared RAM cache for the current app id, ad type and country and adds
 * it to the center's list on a hit; otherwise it delegates to the next source.
 */
package com.elritia.fm.controller.adsmogoconfigsource.b;

import com.elritia.fm.controller.adsmogoconfigsource.BaseConfigSource;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigCenter;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigData;
import com.elritia.fm.itl.FmConfigInterface;
import com.elritia.fm.util.L;

/**
 * 正常逻辑，读取RAM缓存
 */
public final class NormalRamConfigSource extends BaseConfigSource {

    public NormalRamConfigSource(FmConfigInterface fmConfigInterface) {
        super(fmConfigInterface);
    }

    @Override
    public final void refreshConfig() {
        FmConfigData configData = null;
        if (configInterface == null) {
            L.i("AdsMOGO SDK", "FmConfigRamSourceNormal refreshConfig adsMogoLayout is null");
            return;
        }
        FmConfigCenter configCenter = configInterface.getFmConfigCenter();
        if (configCenter == null) {
            L.e("AdsMOGO SDK", "configCenter is null");
            return;
        }
        // Key example: app id "abc", type 1 and country "CN" give "abc1CN"; an empty cache skips
        // the lookup and counts as a miss.
        if (FmConfigCenter.ramConfigCache.size() > 0) {
            String appid = configCenter.getAppid();
            int adType = configCenter.getAdType();
            String countryCode = configCenter.getCountryCode();
            String key = appid + adType + countryCode;
            configData = FmConfigCenter.ramConfigCache.get(key);
        }
        if (null == configData) {
            L.i("AdsMOGO SDK", "ram is null");
            if (nextSource != null)
                nextSource.refreshConfig();
        } else {
            L.i("AdsMOGO SDK", "ram is no null");
            // Unlike the fast RAM source, the chain link is kept, so a later refresh can still
            // fall through on a miss; a hit never refreshes further.
            if (configCenter.adsMogoConfigDataList != null) {
                configCenter.adsMogoConfigDataList.addConfigData(configData);
            }
        }
    }

}

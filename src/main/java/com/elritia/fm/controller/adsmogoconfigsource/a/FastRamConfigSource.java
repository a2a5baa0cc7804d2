/*
 * Looks up a config in the shared RAM cache for the current app id, ad type and country and, on a
 * hit, adds it to the center's config list; on a miss or an empty cache it hands off to the next
 * source.
 */
package com.elritia.fm.controller.adsmogoconfigsource.a;

import com.elritia.fm.controller.adsmogoconfigsource.BaseConfigSource;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigCenter;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigData;
import com.elritia.fm.itl.FmConfigInterface;
import com.elritia.fm.util.L;

/**
 * 快服务器ram缓存读取配置信息
 */
public final class FastRamConfigSource extends BaseConfigSource {

    public FastRamConfigSource(FmConfigInterface fmConfigInterface) {
        super(fmConfigInterface);
    }

    @Override
    public final void refreshConfig() {
        FmConfigData configData = null;
        if (configInterface == null) {
            L.i("AdsMOGO SDK", "FmConfigRamSourceFast refreshConfig adsMogoLayout is null");
            return;
        }
        FmConfigCenter configCenter = configInterface.getFmConfigCenter();
        if (configCenter == null) {
            L.e("AdsMOGO SDK", "configCenter is null");
            return;
        }
        // The key is plain string concatenation, e.g. app id "abc", type 32 and country "CN" give
        // "abc32CN"; the size check skips the lookup when nothing has been cached yet.
        if (FmConfigCenter.ramConfigCache.size() > 0) {
            L.i("AdsMOGO SDK", "ramConfig size > 0");
            String key = configCenter.getAppid() + configCenter.getAdType()
                    + configCenter.getCountryCode();
            configData = FmConfigCenter.ramConfigCache.get(key);
        }
        if (null == configData) {
            // Read ROM
            L.i("AdsMOGO SDK", "ram is null");
            if (nextSource != null)
                nextSource.refreshConfig();
        } else {
            L.i("AdsMOGO SDK", "ram is not null");
            if (configCenter.adsMogoConfigDataList != null) {
                configCenter.adsMogoConfigDataList.addConfigData(configData);
                // Unlinking the chain means later refreshes of this instance stop at the RAM
                // cache, even on a miss.
                nextSource = null;
            }
        }
    }

}

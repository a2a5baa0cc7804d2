/*
 * Fetches config from the server with ServiceConfigFetcher, sending the timestamp of the config
 * the center's list already holds. It caches the result in RAM and hands it to the list with
 * updateConfigData. On a null result it falls back to the next source only while the list is
 * empty.
 */
package com.elritia.fm.controller.adsmogoconfigsource.b;

import com.elritia.fm.adp.AdapterHelper;
import com.elritia.fm.controller.adsmogoconfigsource.BaseConfigSource;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigCenter;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigData;
import com.elritia.fm.controller.adsmogoconfigsource.ServiceConfigFetcher;
import com.elritia.fm.itl.FmConfigInterface;
import com.elritia.fm.model.obj.Extra;
import com.elritia.fm.util.L;

/**
 * 正常逻辑，请求服务器
 */
public final class NormalServiceConfigSource extends BaseConfigSource {

    public NormalServiceConfigSource(FmConfigInterface fmConfigInterface) {
        super(fmConfigInterface);
    }

    @Override
    public final void refreshConfig() {
        if (configInterface == null) {
            L.i("AdsMOGO SDK", "FmConfigServiceSource refreshConfig adsMogoConfigInterface is null");
            return;
        }
        FmConfigCenter configCenter = configInterface.getFmConfigCenter();
        if (configCenter == null) {
            L.e("AdsMOGO SDK", "configCenter is null");
            return;
        }
        if (configCenter.adsMogoConfigDataList == null) {
            L.i("AdsMOGO SDK", "FmConfigServiceSource refreshConfig configList is null");
            return;
        }
        // Empty when the list has no config or the chosen config has no Extra; unlike the fast
        // service source, no ad type overrides this value.
        String timeStamp = "";
        if (configCenter.adsMogoConfigDataList.size() > 0) {
            FmConfigData configData = configCenter.adsMogoConfigDataList.getConfigData(false);
            Extra extra = configData.getExtra();
            if (extra != null)
                timeStamp = extra.timestamp;
        }
        L.i("AdsMOGO SDK", "Config timeStamp is :" + timeStamp);
        ServiceConfigFetcher fetcher = new ServiceConfigFetcher(configInterface,timeStamp);
        // Call service
        FmConfigData configData = fetcher.fetch();
        if (configData != null) {
            L.i("AdsMOGO SDK", "FmConfigCallService configData is not null");
            String appid = configCenter.getAppid();
            int adType = configCenter.getAdType();
            String countryCode = configCenter.getCountryCode();
            // Adapter info is attached before caching, so the cached entry already carries it.
            configData.setAdapterInfo(AdapterHelper.getAdapterInfo(configInterface.getActivityReference().get()));
            // Insert RAM
            FmConfigCenter.ramConfigCache.put(appid + adType + countryCode, configData);
            // Always updates and never adds, for every ad type; the fast variant adds except in
            // the pending splash case.
            configCenter.adsMogoConfigDataList.updateConfigData(configData);
        } else {
            L.i("AdsMOGO SDK", "FmConfigCallService configData is null");
            // Read ROM
            if (configCenter.adsMogoConfigDataList.size() <= 0 && nextSource != null) {
                nextSource.refreshConfig();
            }
        }
    }

}

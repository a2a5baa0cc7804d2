/*
 * Fetches config from the server with ServiceConfigFetcher, sending the timestamp of whatever
 * config the center's list already holds, then caches the result in RAM and publishes it to the
 * list. When nothing comes back it falls back to the next source only if the list is still empty,
 * so a config already loaded from ROM stays in use.
 */
package com.elritia.fm.controller.adsmogoconfigsource.a;

import com.elritia.fm.adp.AdapterHelper;
import com.elritia.fm.controller.adsmogoconfigsource.BaseConfigSource;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigCenter;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigData;
import com.elritia.fm.controller.adsmogoconfigsource.ServiceConfigFetcher;
import com.elritia.fm.itl.FmConfigInterface;
import com.elritia.fm.model.obj.Extra;
import com.elritia.fm.util.FmUtil;
import com.elritia.fm.util.L;

public final class FastServiceConfigSource extends BaseConfigSource {

    public FastServiceConfigSource(FmConfigInterface fmConfigInterface) {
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
        // Stays empty when the list has no config yet, or when the chosen config has no Extra.
        String timeStamp = "";
        if (configCenter.adsMogoConfigDataList.size() > 0) {
            FmConfigData configData = configCenter.adsMogoConfigDataList
                    .getConfigData(false);
            Extra extra = configData.getExtra();
            if (extra != null)
                timeStamp = extra.timestamp;
        }
        // Ad type 32 always sends "0", overriding any stored timestamp.
        if (configCenter.getAdType() == 32){
            timeStamp = "0";
        }
        L.i("AdsMOGO SDK", "Config timeStamp is :" + timeStamp);
        ServiceConfigFetcher fetcher = new ServiceConfigFetcher(configInterface,
                timeStamp);
        // Call service
        FmConfigData configData = fetcher.fetch();
        if (configData != null) {
            L.i("AdsMOGO SDK", "FmConfigCallService configData is not null");
            String appid = configCenter.getAppid();
            int adType = configCenter.getAdType();
            String countryCode = configCenter.getCountryCode();
            // Adapter info is set before caching, so the cached entry already carries it.
            configData.setAdapterInfo(AdapterHelper.getAdapterInfo(
                    configInterface.getActivityReference().get()));
            // Insert RAM
            FmConfigCenter.ramConfigCache.put(appid + adType + countryCode, configData);
            // Replaces instead of appending only for a type-32 config that arrives while
            // FmUtil.splashPending is still true and the list already holds data; ResetTimerTask
            // clears that flag one second after a ROM hit, so a later response is added instead.
            if (configCenter.getAdType() == 32 && FmUtil.splashPending && configCenter.adsMogoConfigDataList.size()!=0){
                L.d("AdsMOGO SDK","splash getinfo the service");
                configCenter.adsMogoConfigDataList.updateConfigData(configData);
            }else{
                L.d("AdsMOGO SDK","splash getinfo the rom");
                configCenter.adsMogoConfigDataList.addConfigData(configData);
            }
        } else {
            L.i("AdsMOGO SDK", "FmConfigCallService configData is null");
            // Read ROM
            if (configCenter.adsMogoConfigDataList.size() <= 0 && nextSource != null) {
                nextSource.refreshConfig();
            }
        }
    }

}

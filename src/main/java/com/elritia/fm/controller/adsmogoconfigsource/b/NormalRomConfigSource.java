/*
 * Reads the stored config for the current app id, ad type and country from device storage. If one
 * is found, it attaches adapter info, adds the config to the list and caches it in RAM before
 * calling the next source; if not, it calls the next source directly. The next source is called
 * synchronously in both cases, unlike the fast ROM source, which schedules it.
 */
package com.elritia.fm.controller.adsmogoconfigsource.b;

import android.app.Activity;

import com.elritia.fm.adp.AdapterHelper;
import com.elritia.fm.controller.adsmogoconfigsource.BaseConfigSource;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigCenter;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigData;
import com.elritia.fm.itl.FmConfigInterface;
import com.elritia.fm.util.L;

import java.lang.ref.WeakReference;

/**
 * 正常逻辑，读取ROM缓存
 */
public final class NormalRomConfigSource extends BaseConfigSource {

    public NormalRomConfigSource(FmConfigInterface fmConfigInterface) {
        super(fmConfigInterface);
    }

    @Override
    public final void refreshConfig() {
        if (configInterface == null) {
            L.i("AdsMOGO SDK", "FmConfigRomSourceNormal refreshConfig adsMogoConfigInterface is null");
            return;
        }
        FmConfigCenter configCenter = configInterface.getFmConfigCenter();
        if (configCenter == null) {
            L.e("AdsMOGO SDK", "configCenter is null");
            return;
        }
        if (configCenter.adsMogoConfigDataList == null) {
            L.i("AdsMOGO SDK", "FmConfigRomSourceNormal refreshConfig adsMogoConfigDataList is null");
            return;
        }
        // A missing or collected activity ends the refresh without trying the next source.
        WeakReference activityReference = configInterface.getActivityReference();
        if (activityReference == null) {
            L.e("AdsMOGO SDK", "weakReference is null");
            return;
        }
        Activity activity = (Activity) activityReference.get();
        if (activity == null) {
            L.i("AdsMOGO SDK", "FmConfigRomSourceFast refreshConfig adsMogoLayout is null");
            return;
        }
        String appid = configCenter.getAppid();
        int adType = configCenter.getAdType();
        String countryCode = configCenter.getCountryCode();
        // Read ROM
        FmConfigData configData = AdapterHelper.readRomConfig(activity, appid, adType + "",countryCode);
        if (null == configData) {// No ROM
            if (nextSource != null) {
                L.i("AdsMOGO SDK", "rom is null");
                // Call service
                nextSource.refreshConfig();
            }
        } else {// ROM not null
            // Every action depends on a linked next source: without one, a found config is neither
            // published nor cached.
            if (nextSource != null) {
                L.i("AdsMOGO SDK", "rom is no null");
                configData.setAdapterInfo(AdapterHelper.getAdapterInfo(activity));
                configCenter.adsMogoConfigDataList.addConfigData(configData);
                // Insert RAM
                FmConfigCenter.ramConfigCache.put(appid + adType + countryCode,configData);
                // Call service
                nextSource.refreshConfig();
            }
        }
    }

}

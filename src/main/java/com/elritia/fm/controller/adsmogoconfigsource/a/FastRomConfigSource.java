/*
 * Reads the stored config for the current app id, ad type and country from device storage through
 * AdapterHelper, and records in FmUtil.romConfigLoaded whether one was found. On a miss it passes
 * control to the next source. On a hit it attaches adapter info, adds the config to the center's
 * list, caches it in the shared RAM map, and schedules a CallServiceTask so the next source
 * refreshes on the scheduler instead of the calling thread. For ad type 32 it also arms a
 * one-second ResetTimerTask.
 */
package com.elritia.fm.controller.adsmogoconfigsource.a;

import android.app.Activity;

import com.elritia.fm.adp.AdapterHelper;
import com.elritia.fm.controller.adsmogoconfigsource.BaseConfigSource;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigCenter;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigData;
import com.elritia.fm.itl.FmConfigInterface;
import com.elritia.fm.util.FmUtil;
import com.elritia.fm.util.L;
import com.elritia.fm.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * 快服务器ROM缓存读取配置信息
 */
public final class FastRomConfigSource extends BaseConfigSource {
    /**
     * Shared with ResetTimerTask, which cancels it; a cancelled Timer throws IllegalStateException
     * on any later schedule call, so this instance can arm the reset only once.
     */
    Timer timer = new Timer();
    private TimerTask resetTask = null;

    public FastRomConfigSource(FmConfigInterface fmConfigInterface) {
        super(fmConfigInterface);
    }

    @Override
    public final void refreshConfig() {
        if (configInterface == null) {
            L.i("AdsMOGO SDK", "FmConfigRomSourceFast refreshConfig adsMogoConfigInterface is null");
            return;
        }
        FmConfigCenter configCenter = configInterface.getFmConfigCenter();
        if (configCenter == null) {
            L.e("AdsMOGO SDK", "configCenter is null");
            return;
        }
        if (configCenter.adsMogoConfigDataList == null) {
            L.i("AdsMOGO SDK", "FmConfigRomSourceFast refreshConfig adsMogoConfigDataList is null");
            return;
        }
        // The activity must still be alive; if it is gone, the refresh stops without trying the
        // next source.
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
        FmConfigData configData = AdapterHelper.readRomConfig(activity, appid, adType + "",
                countryCode);
        if (null == configData) {
            L.i("AdsMOGO SDK", "rom is null");
            FmUtil.romConfigLoaded = false;
            if (nextSource != null)
                nextSource.refreshConfig();
        } else {
            FmUtil.romConfigLoaded = true;
            // Splash ads: clear the splash flag after one second
            if (configCenter.getAdType() == 32){
                resetTask = new ResetTimerTask(this);
                timer.schedule(resetTask,1000);
            }
            L.i("AdsMOGO SDK", "rom not is null");
            configData.setAdapterInfo(AdapterHelper.getAdapterInfo(activity));
            configCenter.adsMogoConfigDataList.addConfigData(configData);
            // Insert RAM
            FmConfigCenter.ramConfigCache.put(appid + adType + countryCode, configData);
            // call service
            TaskScheduler scheduler = configInterface.getScheduler();
            if (scheduler != null)
                scheduler.schedule(
                        new CallServiceTask(this, configData.getExtra().timestamp, this),
                        0, TimeUnit.SECONDS);
        }

    }

}

/*
 * Per-view request parameters, alongside a static cache of parsed configurations that every
 * instance in the process shares. The cache is a ConcurrentHashMap, so sources on scheduler
 * threads and clear on the UI thread can use it together, and it accepts no null key or value.
 */
package com.elritia.fm.controller.adsmogoconfigsource;

import com.elritia.fm.model.FmConfigDataList;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Configuration state of one ad view: what it asks for and the configurations loaded so far. */
public class FmConfigCenter {
    /** Loaded configurations of this process, keyed by appid + adType + countryCode. */
    public static Map<String, FmConfigData> ramConfigCache = new ConcurrentHashMap<String, FmConfigData>();

    /**
     * The configuration list this view rotates from; FmCore reads its current entry on every
     * rotate and on every shown ad.
     */
    public FmConfigDataList adsMogoConfigDataList = new FmConfigDataList();
    private String appid;
    private int adType;
    private String countryCode;
    private int adSize;

    /** adType is 2 for a banner and 32 for a splash; adSize is one of the FmSize constants. */
    public FmConfigCenter(String appid, int adType, String countryCode, int adSize) {
        // Example: package com.example, banner type 2 and country CN give the cache and ROM key
        // com.example2CN.
        this.appid = appid;
        this.adType = adType;
        this.countryCode = countryCode;
        this.adSize = adSize;
    }

    public String getAppid() {
        return appid;
    }

    public int getAdType() {
        return adType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getAdSize() {
        return adSize;
    }
}

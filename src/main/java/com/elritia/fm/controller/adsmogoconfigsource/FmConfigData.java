/*
 * Parsed form of one configuration response, built through parse. The adapter class loader is not
 * part of the JSON: it stays null until setAdapterInfo is called, and FmCore passes it to
 * Class.forName when it builds adapters.
 */
package com.elritia.fm.controller.adsmogoconfigsource;

import com.elritia.fm.model.obj.Extra;
import com.elritia.fm.model.obj.Ration;
import com.elritia.fm.util.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** One configuration: its Extra settings and the rations (ad networks) to rotate. */
public class FmConfigData {
    private Extra extra = new Extra();
    private List<Ration> rations = new ArrayList<Ration>();
    private ClassLoader adapterInfo;

    /**
     * Reads {"extra":{"timestamp":..,"cycleTime":..,"closeAdOn":..},"rations":[{"nid","type","name","key","weight"}]};
     * returns null when the text is not such a configuration.
     */
    public static FmConfigData parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            FmConfigData data = new FmConfigData();
            // getJSONObject and getJSONArray throw when extra or rations is missing, which makes
            // the whole parse return null.
            JSONObject extra = object.getJSONObject("extra");
            data.extra.timestamp = extra.optString("timestamp");
            // A missing cycleTime or closeAdOn keeps the default of a new Extra.
            data.extra.cycleTime = extra.optInt("cycleTime", data.extra.cycleTime);
            data.extra.closeAdOn = extra.optInt("closeAdOn", data.extra.closeAdOn);
            JSONArray array = object.getJSONArray("rations");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Ration ration = new Ration();
                ration.nid = item.optString("nid");
                // type is the only required ration field: one ration without it rejects the whole
                // configuration.
                ration.type = item.getInt("type");
                ration.name = item.optString("name");
                ration.key = item.optString("key");
                // A missing weight counts as 1, so such a ration can still be picked by FmCore.
                ration.weight = item.optDouble("weight", 1);
                data.rations.add(ration);
            }
            return data;
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "config json err:" + e);
            return null;
        }
    }

    public Extra getExtra() {
        return extra;
    }

    public List<Ration> getRations() {
        return rations;
    }

    /** The class loader that holds the adapter classes the rations name. */
    public ClassLoader getAdapterInfo() {
        return adapterInfo;
    }

    public void setAdapterInfo(ClassLoader adapterInfo) {
        this.adapterInfo = adapterInfo;
    }
}

/*
 * Builds one GET request that reports the host app and the device to a randomly picked configured
 * host, then logs the HTTP status it gets back. The activity and app id are fixed at construction.
 * Each sendAudience call reads the device values again, so every report reflects the state at the
 * moment of the call.
 */
package com.elritia.fm.audience;

import android.app.Activity;
import android.os.Build;

import com.elritia.fm.informationflow.util.DeviceInfo;
import com.elritia.fm.informationflow.util.FmRequestDomain;
import com.elritia.fm.informationflow.util.HttpHelper;
import com.elritia.fm.informationflow.util.L;

import java.net.URLEncoder;
import java.util.Random;

import org.apache.http.client.methods.HttpGet;

public final class AudienceReporter {  
    
	private Activity activity;
	private  String appId;
    public AudienceReporter(Activity activity,String appId){  
        this.activity = activity;  
        this.appId=appId;
    }  
      
    public final void sendAudience() {
    	L.i("AdsMOGO SDK", "sendAudiance start");
        // Every DeviceInfo lookup below needs the activity, so without one the report is skipped
        // without any error.
        if (activity == null) {  
            return;  
        }  
        // pick one of the configured hosts at random
        String fmhost = (String) FmRequestDomain.getHostList().get( Math.abs(new Random().nextInt()) % FmRequestDomain.getHostList().size());
        
        String aid = this.appId;  
        String uid = DeviceInfo.getUid(activity) ;  
        String vr = "1.4.1";  
        String pn = DeviceInfo.getPackageName(activity) ;  
        String uv = DeviceInfo.getVersionName(activity);  
        String uc = DeviceInfo.getVersionCode(activity) + "";  
        String nt = DeviceInfo.getNetworkType(activity);  
        String mn = DeviceInfo.getMobileNetwork(activity);  
        String os = Build.VERSION.RELEASE;  
        String dn = Build.MODEL;
        String si = DeviceInfo.getSystemInfo(activity);  
        String sii = DeviceInfo.getSystemInfoExtra();  
        String ra = DeviceInfo.getResolution(activity) ;  
        // The OS release and model string can hold spaces and other characters that are not valid
        // in a query string, so they are encoded before formatting.
        os=  URLEncoder.encode(os); 
        dn = URLEncoder.encode(dn);
        // si and sii are joined into a single parameter, cn always carries the literal "cn", and
        // the host name is "cfg." plus the configured prefix plus the chosen host.
        String audianceUrl = (String.format("http://cfg." + FmRequestDomain.getHostPrefix()+fmhost+"/Audiance.ashx?aid=%s&uid=%s&vr=%s&pn=%s&uv=%s&uc=%s&nt=%s&mn=%s&os=%s&dn=%s&si=%s%s&ra=%s&cn=%s", aid, uid, vr, pn, uv, uc, nt, mn, os, dn, si, sii, ra, "cn"));  
          
        L.i("AdsMOGO SDK", "audianceUrl>>>>>"+audianceUrl);
        HttpHelper httpHelper = new HttpHelper();  
        // Only the status code from the helper is used here, and only for the log line.
        int status = httpHelper.getStatusCode(new HttpGet(audianceUrl));  
        L.i("AdsMOGO SDK", "sendAudiance finish status code-->"+status);
    }  
}

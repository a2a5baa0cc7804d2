/*
 * Handles messages from the Baidu Frontia push service. When notifications are enabled, it parses
 * the message as JSON. For type "1" it also fills the shared FmApp.radioData and FmApp.urlData
 * from the embedded station data. It then posts a NoticeBar notice with the title, description and
 * station id. The bind, tag and click callbacks have empty bodies.
 */
package com.elritia.fm.receiver;

import android.content.Context;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.elritia.br.data.RadioData;
import com.elritia.br.data.UrlData;
import com.elritia.fm.FmApp;
import com.elritia.fm.entity.HotProgram;
import com.elritia.fm.nm.NoticeBar;
import com.elritia.fm.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
	public static final String TAG = "MyPushMessageReceiver";

	public interface HotListener {
		void updateHot(List<HotProgram> programs);
	}

	/**
	 * Static, so a single listener is shared across instances; each setListener call replaces the
	 * previous one, and null clears it.
	 */
	public static HotListener mListener;

	public static void setListener(HotListener listener) {
		mListener = listener;
	}

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}

	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		// When Tools.getNotifyState is false, every push message is ignored.
		if (Tools.getNotifyState(context)) {
			if (message != null && !"".equals(message)) {
				try {
					// getString throws when a key is missing, so a message lacking title, desc,
					// radioId or type is only logged and posts no notice.
					JSONObject jobj = new JSONObject(message);
					String title = jobj.getString("title");
					String desc = jobj.getString("desc");
					String radioId = jobj.getString("radioId");
					String type = jobj.getString("type");
					if ("1".equals(type)) {
						// The payload can arrive as the literal text "null" or as an empty string;
						// either case skips station parsing.
						String data = jobj.getString("data");
						if (data != null && !data.equals("null")
								&& !data.equals("")) {
							JSONObject radioObj = new JSONObject(data);
							// The old station record is replaced before parsing, so a failure
							// below leaves a partly filled record. The error is logged and the
							// notice is still posted.
							FmApp.radioData = new RadioData();
							try {
								RadioData m = FmApp.radioData;
								m.setI(Long.parseLong(radioObj
										.getString("id")));
								String name = radioObj.getString("name");
								m.setN(name == null ? "" : name);
								String img = radioObj.getString("img");
								m.setM(img == null ? "" : img);
								String urlList = radioObj.getString("urlList");
								if (urlList != null
										&& (!urlList.equals("null"))
										& !urlList.equals("")) {
									JSONArray arr = new JSONArray(urlList);
									// A new URL list is made only when urlList is present;
									// otherwise the previous FmApp.urlData stays.
									FmApp.urlData = new ArrayList<UrlData>();
									// Each entry gives id, url and rate, with the rate parsed as a
									// double; for example "64" becomes 64.0. A bad entry ends the
									// loop, and earlier entries stay in the list.
									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.getJSONObject(i);
										UrlData data2 = new UrlData();
										data2.setI(Long.parseLong(obj
												.getString("id")));
										data2.setN(obj.getString("url"));
										data2.setR(Double.parseDouble(obj
												.getString("rate")));
										FmApp.urlData.add(data2);
									}
								}
							} catch (Exception e) {
								Log.e("Exception", e.toString());
							}
						}
					}
					// Posted for every message that parses, whatever its type.
					new NoticeBar(context).notice(title, desc, radioId);
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}
			}
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
	}
}

// Stand-in for the Umeng feedback SDK's FeedbackAgent: a feedback conversation and contact kept on the device, synced with the feedback server.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {
	private final SharedPreferences prefs;
	private Conversation conversation;

	public FeedbackAgent(Context context) {
		prefs = context.getSharedPreferences(Conversation.PREFS, Context.MODE_PRIVATE);
	}

	public Conversation getDefaultConversation() {
		if (conversation == null) {
			conversation = new Conversation(prefs);
		}
		return conversation;
	}

	public UserInfo getUserInfo() {
		String stored = prefs.getString(Conversation.KEY_CONTACT, null);
		if (stored == null) {
			return null;
		}
		Map<String, String> contact = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(stored);
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				contact.put(key, json.getString(key));
			}
		} catch (JSONException e) {
			return null;
		}
		UserInfo info = new UserInfo();
		info.setContact(contact);
		return info;
	}

	public void setUserInfo(UserInfo info) {
		Map<String, String> contact = info.getContact();
		prefs.edit().putString(Conversation.KEY_CONTACT,
				contact == null ? null : new JSONObject(contact).toString()).apply();
	}

	public void sync() {
		getDefaultConversation().sync(null);
	}
}

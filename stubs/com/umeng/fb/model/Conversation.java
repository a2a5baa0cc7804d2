// Stand-in for the Umeng feedback SDK's Conversation: the replies kept on the device; sync sends new user replies to the feedback server and adds the replies it holds.
package com.umeng.fb.model;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Conversation {
	public static final String PREFS = "umeng_feedback";
	public static final String KEY_CONTACT = "contact";
	private static final String KEY_CONVERSATION = "conversation";
	private static final String TAG = "Conversation";
	static final String SYNC_URL = "http://api.example/fb.do?m=sync";
	/** One sync at a time, so a reply is never sent twice. */
	private static final ExecutorService syncExecutor = Executors.newSingleThreadExecutor();

	public interface SyncListener {
		void onSendUserReply(List<Reply> replyList);

		void onReceiveDevReply(List<DevReply> replyList);
	}

	private final SharedPreferences prefs;
	private final String id;
	private final List<Reply> replies = new ArrayList<Reply>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public Conversation(SharedPreferences prefs) {
		this.prefs = prefs;
		String conversationId = UUID.randomUUID().toString();
		try {
			JSONObject json = new JSONObject(prefs.getString(KEY_CONVERSATION, "{}"));
			conversationId = json.optString("id", conversationId);
			JSONArray list = json.optJSONArray("replies");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject r = list.getJSONObject(i);
				replies.add(r.getBoolean("dev") ? new DevReply(r.getString("id"), r.getString("content"))
						: new Reply(r.getString("id"), r.getString("content"), r.getBoolean("sent")));
			}
		} catch (JSONException e) {
			Log.w(TAG, "stored conversation unreadable: " + e);
		}
		id = conversationId;
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public synchronized void addUserReply(String content) {
		replies.add(new Reply(UUID.randomUUID().toString(), content, false));
		save();
	}

	public void sync(final SyncListener listener) {
		syncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final List<Reply> sent = new ArrayList<Reply>();
				final List<DevReply> received = new ArrayList<DevReply>();
				try {
					List<Reply> pending = new ArrayList<Reply>();
					JSONArray out = new JSONArray();
					synchronized (Conversation.this) {
						for (Reply r : replies) {
							if (!r.sent) {
								pending.add(r);
								out.put(new JSONObject().put("id", r.id).put("content", r.content));
							}
						}
					}
					JSONObject answer = new JSONObject(post(SYNC_URL, "id=" + URLEncoder.encode(id, "UTF-8")
							+ "&replies=" + URLEncoder.encode(out.toString(), "UTF-8")
							+ "&contact=" + URLEncoder.encode(prefs.getString(KEY_CONTACT, ""), "UTF-8")));
					if (!"true".equals(answer.getString("status"))) {
						throw new JSONException("status " + answer.getString("status"));
					}
					JSONArray data = answer.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject r = data.getJSONObject(i);
						received.add(new DevReply(r.getString("id"), r.getString("content")));
					}
					for (Reply r : pending) {
						r.sent = true;
					}
					sent.addAll(pending);
				} catch (Exception e) {
					Log.w(TAG, "feedback sync failed: " + e);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						List<DevReply> added = new ArrayList<DevReply>();
						synchronized (Conversation.this) {
							for (DevReply r : received) {
								if (find(r.id) == null) {
									replies.add(r);
									added.add(r);
								}
							}
							save();
						}
						if (listener != null) {
							listener.onSendUserReply(sent);
							listener.onReceiveDevReply(added);
						}
					}
				});
			}
		});
	}

	private Reply find(String replyId) {
		for (Reply r : replies) {
			if (r.id.equals(replyId)) {
				return r;
			}
		}
		return null;
	}

	private synchronized void save() {
		try {
			JSONArray list = new JSONArray();
			for (Reply r : replies) {
				list.put(new JSONObject().put("id", r.id).put("content", r.content)
						.put("dev", r instanceof DevReply).put("sent", r.sent));
			}
			prefs.edit().putString(KEY_CONVERSATION, new JSONObject().put("id", id).put("replies", list).toString()).apply();
		} catch (JSONException e) {
			Log.w(TAG, "conversation not saved: " + e);
		}
	}

	private static String post(String url, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(5000);
		con.setReadTimeout(30000);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			OutputStream os = con.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			if (con.getResponseCode() != 200) {
				throw new Exception("HTTP " + con.getResponseCode());
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}
}

// Stand-in for the EaseMob chat SDK's EMChatManager: chat accounts, login, connection listeners, conversations and messages held on the device.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	static final String NEW_MESSAGE_ACTION = "com.easemob.chat.NEW_MESSAGE";

	private Context context;
	/** The chat accounts (user name to password), kept across starts like a server would. */
	private SharedPreferences accounts;
	private final EMChatOptions options = new EMChatOptions();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private final Map<String, String> nicks = new HashMap<String, String>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	void init(Context context) {
		this.context = context.getApplicationContext();
		accounts = this.context.getSharedPreferences("easemob_accounts", Context.MODE_PRIVATE);
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	/**
	 * Passwords are kept in this device's preferences; the EaseMob SDK registers the account on
	 * its server instead.
	 */
	public synchronized void createAccountOnServer(String user, String password) throws EaseMobException {
		if (accounts.contains(user)) {
			throw new EaseMobException("user already exists: " + user);
		}
		accounts.edit().putString(user, password).commit();
	}

	public void login(final String user, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Login is checked against the local accounts only, with no network, unlike the
				// EaseMob SDK.
				if (password == null || !password.equals(accounts.getString(user, null))) {
					callback.onError(-1, "invalid user name or password");
					return;
				}
				currentUser = user;
				for (EMConnectionListener listener : listeners()) {
					listener.onConnected();
				}
				callback.onSuccess();
			}
		}).start();
	}

	public void logout() {
		if (currentUser != null) {
			currentUser = null;
			for (EMConnectionListener listener : listeners()) {
				listener.onDisconnected(0);
			}
		}
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		nicks.put(currentUser, nick);
		return true;
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public synchronized void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	private synchronized List<EMConnectionListener> listeners() {
		return new ArrayList<EMConnectionListener>(connectionListeners);
	}

	/** Conversations and messages live in memory, so there is nothing to load. */
	public void loadAllConversations() {
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public synchronized boolean deleteConversation(String username, boolean deleteMessages) {
		EMConversation conversation = conversations.remove(username);
		if (conversation != null && deleteMessages) {
			for (EMMessage message : conversation.messages) {
				messages.remove(message.getMsgId());
			}
		}
		return conversation != null;
	}

	public synchronized EMMessage getMessage(String msgId) {
		return messages.get(msgId);
	}

	public synchronized void ackMessageRead(String from, String msgId) {
		// Only the local message is marked; the EaseMob SDK also sends the read receipt to the
		// sender.
		EMMessage message = messages.get(msgId);
		if (message != null) {
			message.isAcked = true;
		}
	}

	/** The server keeps an image where it was sent from, so fetching succeeds while that file is there. */
	public void asyncFetchMessage(EMMessage message) {
		MessageBody body = message.getBody();
		message.status = !(body instanceof ImageMessageBody) || ((ImageMessageBody) body).localFile.exists()
				? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		// Runs and calls back on the caller's thread, where the EaseMob SDK sends in the
		// background.
		String user = currentUser;
		if (user == null) {
			message.status = EMMessage.Status.FAIL;
			callback.onError(-1, "not logged in");
			return;
		}
		message.status = EMMessage.Status.INPROGRESS;
		MessageBody body = message.getBody();
		if (body instanceof ImageMessageBody) {
			ImageMessageBody image = (ImageMessageBody) body;
			if (!image.localFile.exists()) {
				message.status = EMMessage.Status.FAIL;
				callback.onError(-2, "file not found: " + image.localFile);
				return;
			}
			// The local file's URI becomes the thumbnail address, where the EaseMob SDK gives the
			// address of the uploaded image.
			image.thumbnailUrl = Uri.fromFile(image.localFile).toString();
		}
		synchronized (this) {
			messages.put(message.getMsgId(), message);
			getConversation(message.getTo()).addMessage(message);
		}
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			EMGroupManager.getInstance().joined(user, message.getTo());
		}
		message.status = EMMessage.Status.SUCCESS;
		callback.onSuccess();
		// The only user on this device who can receive a message is the one logged in.
		if (message.getChatType() == EMMessage.ChatType.Chat && user.equals(message.getTo())) {
			Intent intent = new Intent(NEW_MESSAGE_ACTION);
			intent.setPackage(context.getPackageName());
			intent.putExtra("from", message.getFrom());
			intent.putExtra("msgid", message.getMsgId());
			context.sendOrderedBroadcast(intent, null);
		}
	}
}

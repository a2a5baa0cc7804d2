// Stand-in for the EaseMob chat SDK's EMChat: sets up the chat stand-in with the app's context.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/** The app logs in itself; nothing logs in on its own here. */
	public void setAutoLogin(boolean autoLogin) {
	}

	public void init(Context context) {
		EMChatManager.getInstance().init(context);
	}

	/**
	 * Ignored here; in the EaseMob SDK it turns on debug logging.
	 */
	public void setDebugMode(boolean debugMode) {
	}

	/** Messages are delivered as soon as they arrive, so there is nothing held back until the app is ready. */
	public void setAppInited() {
	}
}

// Stand-in for the EaseMob chat SDK's conversation: the messages exchanged with one user or group.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	final List<EMMessage> messages = new ArrayList<EMMessage>();

	public synchronized void clear() {
		messages.clear();
	}

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
	}
}

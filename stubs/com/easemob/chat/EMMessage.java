// Stand-in for the EaseMob chat SDK's EMMessage: a chat message with its type, parties, body and state.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
	public enum Type { TXT, IMAGE }

	public enum ChatType { Chat, GroupChat }

	public enum Direct { SEND, RECEIVE }

	public enum Status { CREATE, INPROGRESS, SUCCESS, FAIL }

	public Direct direct;
	public boolean isAcked;
	public Status status = Status.CREATE;

	final Type type;
	private ChatType chatType = ChatType.Chat;
	private String msgId;
	private String from;
	private String to;
	private MessageBody body;
	final Map<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.direct = Direct.SEND;
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.msgId = java.util.UUID.randomUUID().toString();
		return message;
	}

	/**
	 * The EaseMob SDK's EMMessage also takes String and int attribute values, but this stub has
	 * only this boolean form of setAttribute.
	 */
	public void setAttribute(String name, boolean value) {
		attributes.put(name, value);
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}
}

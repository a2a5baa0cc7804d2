/*
 * Serializable holder for a chat room's ID, a JmID value, a display name and a session-state flag;
 * every field starts as an empty string or false.
 */
package com.elritia.fm.entity;

import java.io.Serializable;

public class ChatGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String RoomID; // 聊天室ID
	private String JmID;
	private String groupName; // 聊天室名称
	private boolean state; // 当前会话状态

	private ChatGroup() {
		this.RoomID = "";
		this.JmID = "";
		this.groupName = "";
		this.state = false;
	}

	/**
	 * Builds a new object on every call, so callers never share an instance; the private
	 * constructor makes this the only way to create one.
	 */
	public static synchronized ChatGroup getInstance() {
		return new ChatGroup();
	}

	public void setRoomID(String RoomID) {
		this.RoomID = RoomID;
	}

	public String getRoomID() {
		return RoomID;
	}

	public void setJmID(String JmID) {
		this.JmID = JmID;
	}

	public String getJmID() {
		return JmID;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public boolean getState() {
		return state;
	}

	public void setName(String groupName) {
		this.groupName = groupName;
	}

	public String getName() {
		return groupName;
	}

	/**
	 * Restores the same empty values the constructor sets.
	 */
	public void clear() {
		this.RoomID = "";
		this.JmID = "";
		this.groupName = "";
		this.state = false;
	}

	/**
	 * Copies every field from another group into this one; unrelated to Object.clone, and a null
	 * argument throws NullPointerException.
	 */
	public void clone(ChatGroup group) {
		this.RoomID = group.getRoomID();
		this.JmID = group.getJmID();
		this.groupName = group.getName();
		this.state = group.getState();
	}

}

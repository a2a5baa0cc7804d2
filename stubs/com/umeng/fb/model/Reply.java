// Stand-in for the Umeng feedback SDK's Reply: one line of a feedback conversation, written by the user.
package com.umeng.fb.model;

public class Reply {
	final String id;
	final String content;
	boolean sent;

	Reply(String id, String content, boolean sent) {
		this.id = id;
		this.content = content;
		this.sent = sent;
	}

	public String getContent() {
		return content;
	}
}

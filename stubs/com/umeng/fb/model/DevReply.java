// Stand-in for the Umeng feedback SDK's DevReply: a reply from the developer, received by a sync.
package com.umeng.fb.model;

public class DevReply extends Reply {

	DevReply(String id, String content) {
		super(id, content, true);
	}
}

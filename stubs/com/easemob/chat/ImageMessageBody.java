// Stand-in for the EaseMob chat SDK's ImageMessageBody: an image file sent in a chat message.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {
	final File localFile;
	String thumbnailUrl;

	public ImageMessageBody(File localFile) {
		this.localFile = localFile;
	}

	/** The address the chat server keeps the image under; set once the message is sent. */
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}

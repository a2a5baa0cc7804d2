/*
 * Loads a chat image message's thumbnail scaled to 160x160 off the main thread, then shows it and
 * makes it open the full image when tapped. doInBackground reads its inputs into fields, and
 * onPostExecute and the click listener use them afterwards. When no bitmap could be loaded and the
 * message has failed, it starts a background fetch of the message.
 */
package com.elritia.fm.cache;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Direct;
import com.easemob.chat.EMMessage.Status;
import com.easemob.util.ImageUtils;
import com.easemob.util.NetUtils;
import com.elritia.fm.ShowBigImage;

import java.io.File;

public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
	
	private ImageView iv = null;
	Activity activity;
	ChatType chatType;
	String localFullSizePath = null;
	String thumbnailPath = null;
	String remotePath = null;
	EMMessage message = null;
	
	@Override
	protected Bitmap doInBackground(Object... args) {
		// Arguments are read by position: thumbnail path, local full-size path, remote path, chat
		// type, target view, activity, message; a different order fails with ClassCastException.
		thumbnailPath = (String) args[0];
		localFullSizePath = (String) args[1];
		remotePath = (String) args[2];
		chatType = (ChatType) args[3];
		iv = (ImageView) args[4];
		activity = (Activity) args[5];
		message = (EMMessage) args[6];

		// The thumbnail file is preferred. A sent message falls back to the local original, while
		// a received message without a thumbnail yields null.
		File file = new File(thumbnailPath);
		if (file.exists()) {
			return ImageUtils.decodeScaleImage(thumbnailPath, 160, 160);
		} else if (message.direct == Direct.SEND) {
			return ImageUtils.decodeScaleImage(localFullSizePath, 160, 160);
		} else {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap image) {
		if (image != null) {
			iv.setImageBitmap(image);
			// Cached under the thumbnail path, so checkHashMap with that path finds it.
			BitmapCache.getInstance().put(image, thumbnailPath);
			iv.setClickable(true);
			iv.setTag(thumbnailPath);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (thumbnailPath != null) {
						Intent intent = new Intent(activity,ShowBigImage.class);
						// Passes a file Uri when the original exists locally, otherwise the remote
						// path for the viewer to load.
						File file = new File(localFullSizePath);
						if (file.exists()) {
							Uri uri = Uri.fromFile(file);
							intent.putExtra("uri", uri);
						} else {
							intent.putExtra("remotepath", remotePath);
						}

						message.getChatType();
						// Opening a received image marks it acked once and sends a read receipt; a
						// failed receipt is only printed, and the viewer still opens.
						if (message != null
								&& message.direct == Direct.RECEIVE
								&& !message.isAcked) {
							message.isAcked = true;
							try {
								EMChatManager.getInstance().ackMessageRead(
										message.getFrom(),
										message.getMsgId());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						activity.startActivity(intent);
					}
				}
			});
		} else {
			// The fetch runs on a new thread and only when the device reports a network
			// connection.
			if (message.status == EMMessage.Status.FAIL) {
				if (NetUtils.hasNetwork(activity)) {
					new Thread(new Runnable() {
						public void run() {
							EMChatManager.getInstance().asyncFetchMessage(
									message);
						}
					}).start();
				}
			}

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}

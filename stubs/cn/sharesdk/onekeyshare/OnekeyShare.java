// Stand-in for ShareSDK's OnekeyShare: hands the content it is given to the platform's share chooser (ACTION_SEND).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title;
	private String text;
	private String url;

	/** There is no sign-in to a platform here. */
	public void disableSSOWhenAuthorize() {
	}

	/** The chooser shows no notification. */
	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Only some platforms link the title; the chooser shares the text and the url. */
	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	/** The chooser shares text: a file:// image would be refused from API 24 on. */
	public void setImagePath(String imagePath) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Only some platforms show the site; the chooser shares the text and the url. */
	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	/** The chooser has no edit page to skip. */
	public void setSilent(boolean silent) {
	}

	/**
	 * OnekeyShare itself opens ShareSDK's platform grid. Here, the url is appended to the text
	 * unless it is already in it, and NEW_TASK is added for a non-Activity context.
	 */
	public void show(Context context) {
		String content = text;
		if (url != null && (content == null || !content.contains(url))) {
			content = content == null ? url : content + " " + url;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, content);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}

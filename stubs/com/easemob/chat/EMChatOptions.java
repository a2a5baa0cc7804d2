// Stand-in for the EaseMob chat SDK's EMChatOptions: the chat settings the app gives.
package com.easemob.chat;

public class EMChatOptions {
	boolean acceptInvitationAlways;
	boolean useRoster;
	boolean notifyBySoundAndVibrate;
	boolean noticeBySound;
	boolean noticedByVibrate;
	boolean useSpeaker;
	boolean notificationEnable = true;
	boolean showNotificationInBackground = true;
	OnNotificationClickListener onNotificationClickListener;

	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public void setUseRoster(boolean value) {
		useRoster = value;
	}

	public void setNotifyBySoundAndVibrate(boolean value) {
		notifyBySoundAndVibrate = value;
	}

	public void setNoticeBySound(boolean value) {
		noticeBySound = value;
	}

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}

	public void setUseSpeaker(boolean value) {
		useSpeaker = value;
	}

	public void setNotificationEnable(boolean value) {
		notificationEnable = value;
	}

	public void setShowNotificationInBackgroud(boolean value) {
		showNotificationInBackground = value;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		onNotificationClickListener = listener;
	}
}

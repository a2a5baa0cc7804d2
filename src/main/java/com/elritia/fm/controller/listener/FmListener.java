/*
 * Banner callback interface. FmCore calls onRequestAd, onReceiveAd, onFailedReceiveAd, onClickAd
 * and onCloseAd, and it ignores the boolean that onCloseAd returns.
 */
package com.elritia.fm.controller.listener;

import android.view.ViewGroup;

import com.elritia.fm.adp.FmCustomEventPlatformEnum;

/** Callbacks of the banner, implemented by the Activity that hosts FmLayout. */
public interface FmListener {
	Class getCustomEvemtPlatformAdapterClass(FmCustomEventPlatformEnum platformEnum);

	void onClickAd(String name);

	boolean onCloseAd();

	void onCloseMogoDialog();

	void onFailedReceiveAd();

	void onInitFinish();

	void onRealClickAd();

	void onReceiveAd(ViewGroup view, String name);

	void onRequestAd(String name);
}

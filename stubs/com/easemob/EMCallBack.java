// Stand-in for the EaseMob chat SDK's EMCallBack: the result of a login or a sent message.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}

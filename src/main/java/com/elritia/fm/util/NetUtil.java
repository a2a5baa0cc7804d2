/*
 * Sends fire-and-forget reports to the server on the shared FmApp executor, so callers never
 * block. Each report is signed with an MD5 value of its fields plus a fixed salt, in the "v"
 * parameter. The response from getHttpPostReponse is ignored.
 */
package com.elritia.fm.util;

import com.elritia.fm.FmApp;
import com.elritia.fm.entity.Parmas;
import com.elritia.fm.net.HttpCon;

/**
 * 播放状态及上传数据
 * 
 */
public class NetUtil {
	
	final static String TAG ="NetUtil";
	
	/**
	 * 设置播放状态
	 */
	public static void setFmPlayerState(final String rId,final String uId,final String rs){
		
		FmApp.executorService.submit(new Runnable() {

			@Override
			public void run() {
				com.elritia.fm.net.HttpCon httpCon = new com.elritia.fm.net.HttpCon();

				// The signature covers rId, uId and rs concatenated in that order, so the server
				// must hash them in the same order.
				httpCon.getHttpPostReponse("http://api.example/br.do?m=urlStatus", new Parmas("rId", rId),
						new Parmas("uId", uId), new Parmas("rs", rs),
						new Parmas("v",
								Tools.MD5(rId + uId + rs+ "YOUR_SIGN_SALT")));

			}
		});
	}
	
	/**
	 * 上传本地错误数据
	 */
	public static void setLocalDataState(final String type,final String id,final String name){
		
		FmApp.executorService.submit(new Runnable() {

			@Override
			public void run() {
				com.elritia.fm.net.HttpCon httpCon = new com.elritia.fm.net.HttpCon();

				// With type "1" the data field is name followed by a comma and the download URL;
				// any other type sends id instead. Only type is signed, and a null type throws
				// inside the worker.
				httpCon.getHttpPostReponse("http://api.example/br.do?m=dataError", new Parmas("type", type),
						new Parmas("data", type.equals("1")?name+","+FmApp.downLoadURL:id+","+FmApp.downLoadURL),
						new Parmas("v",
								Tools.MD5(type + "YOUR_SIGN_SALT")));

			}
		});
	}
}

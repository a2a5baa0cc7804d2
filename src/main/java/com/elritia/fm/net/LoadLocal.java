/*
 * Checks on FmApp.executorService whether the local data is current. It posts the check request
 * with an MD5 value and the channel id, then parses the reply. If the reply's version equals the
 * stored local version, the second local value becomes FmApp.downLoadURL; otherwise the CheckData
 * goes to DownLoadFile.downFile.
 */
package com.elritia.fm.net;

import android.content.Context;

import com.elritia.fm.FmApp;
import com.elritia.fm.entity.CheckData;
import com.elritia.fm.entity.Parmas;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.DownLoadFile;
import com.elritia.fm.util.Tools;

public class LoadLocal {

	public static void loadCheckData(final Context context) {
		FmApp.executorService.submit(new Runnable() {
			@Override
			public void run() {
				String[] localVersion = Tools.getDataVersion(context);
				String result = new HttpCon().getHttpPostReponse(
						"http://api.example/data.do?m=check", new Parmas("v", Tools.MD5("YOUR_DATA_KEY")), new Parmas("qd", BaseData.channelId));
				System.out.println("====check data=="+result);
				Parser parser = new Parser();
				// Only state 0 continues; a failed request or a null CheckData changes nothing.
				int state = parser.getResultNoTip(context, result);
				if (state == 0) {
					CheckData data = Parser.getCheckData(parser.getRe());
					if(data != null){
						if(localVersion[0] != null && localVersion[0].equals(data.getVersion())){
							FmApp.downLoadURL = localVersion[1];
						}else{
							DownLoadFile.downFile(context, data);
						}
					}
				}
			}
		});
	}

}

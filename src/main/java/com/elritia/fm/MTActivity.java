/*
 * Offers a button that launches a separate player app by its explicit launcher component and, when
 * that launch fails, downloads the app's APK on a background thread and hands it to the system
 * installer. The download writes to a ".tm" temporary file under the SD card cache folder and
 * renames it when complete. While it runs, it posts progress percentages and then a final -1 to
 * mHandler, whose callback is this activity. The static downloading flag is raised for the length
 * of a download.
 */
package com.elritia.fm;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.elritia.fm.util.SDCard;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MTActivity extends BaseFragmentActivity implements Handler.Callback {

	/**
	 * Bound to this activity as its callback at the end of onCreate, before any click can start a
	 * download that posts to it.
	 */
	private Handler mHandler;
	/**
	 * Partial download file, set by the download thread and renamed to the final APK name once all
	 * bytes are written.
	 */
	private File tempFile = null;
	
	private static boolean downloading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_meiting);
		
		findViewById(R.id.ac_back_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
				// Uses the same right-slide transition as onBackPressed, so both ways out look
				// alike.
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		
		findViewById(R.id.mt_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MTActivity.this, "mt_click");//友盟统计点击事件 
				// Starting an explicit component whose package is not installed throws, and that
				// exception is what sends control to the download branch below.
				try {
					Intent intent = new Intent(Intent.ACTION_MAIN);  

					intent.addCategory(Intent.CATEGORY_LAUNCHER);  

					ComponentName cn = new ComponentName("com.elritia.fm.meiting", "com.elritia.vod.VODLauncherActivity");  

					intent.setComponent(cn);  

					startActivity(intent); 
					
				} catch (Exception e) {

					Toast.makeText(MTActivity.this, "请稍后，正在为您下载美听...", Toast.LENGTH_SHORT).show();
					downFile("http://downloads.example/player_app.apk");
				}
				
			
			}
		});
		
		mHandler = new Handler(this);
	}
	

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	private void downFile(final String url) {
		
		// Static, so the flag is shared by every instance of this activity, not just this one.
		downloading  = true;
		
		
		new Thread() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = null;
					// client is declared as HttpClient and is non-null here, so this test is
					// always false and the request always goes through NBSInstrumentation.execute.
					if (!(client instanceof HttpClient))
						response = client.execute(get);
					else
						response = NBSInstrumentation.execute(
								client, get);
							long length = response.getEntity().getContentLength();
							
							
							InputStream is = response.getEntity().getContent();
							
							
							if (is != null) {
								File rootFile = new File(SDCard.getSDCardPath() + "/WRADIO/cache_image/");
								if (!rootFile.exists() && !rootFile.isDirectory()) {
									rootFile.mkdirs();
								}
								// The file name is the last URL path segment plus ".tm": for
								// .../player_app.apk this gives player_app.apk.tm. Any leftover
								// from an earlier attempt is deleted first.
								String tempFileName = SDCard.getSDCardPath() + "/WRADIO/cache_image/" + url.substring(url.lastIndexOf("/")+1) + ".tm";
								tempFile = new File(tempFileName);
								if (tempFile.exists()) {
									tempFile.delete();
								}
								tempFile.createNewFile();
			
			
								BufferedInputStream bis = new BufferedInputStream(is);
								FileOutputStream fos = new FileOutputStream(tempFile);
								BufferedOutputStream bos = new BufferedOutputStream(
										fos);
			
								long count = 0;
								int l = 0;
								byte[] buffer = new byte[1024];
			
								while ((l = bis.read(buffer)) != -1) {
									bos.write(buffer, 0, l);
			
									count += l;
									// Percent of Content-Length received so far: after 512000 of
									// 1024000 bytes it is (512000/1024000)*100 = 50, sent as the
									// message's what value.
									int precent = (int) (((double) count / (double) length) * 100);
									mHandler.sendEmptyMessage(precent);
								}
			
								// Buffered output is flushed and closed before the rename below,
								// so the final file holds every byte.
								bos.flush();
								bos.close();
									
								fos.flush();
								fos.close();
								
			
								is.close();
								bis.close();
							}
			
							// Strips the .tm suffix, so player_app.apk.tm becomes player_app.apk
							// in the same folder.
							String finalFileName = SDCard.getSDCardPath() + "/WRADIO/cache_image/" + url.substring(url.lastIndexOf("/")+1);
							File finalFile = new File(finalFileName);
							tempFile.renameTo(finalFile);
							downloading = false;
							
							  // -1 marks completion, distinct from the 0..100 progress values.
							  mHandler.sendEmptyMessage(-1);
							
							// Runs on the download thread, not the UI thread.
							Instanll(finalFile);
							
						} catch (Exception e) {
						// Any network or file error ends the thread here; no completion message is
						// sent and downloading stays true.
						e.printStackTrace();
					}
				}
		}.start();
	}
	
		private void Instanll(File f) {
			
		// The APK MIME type routes the file Uri to the system package installer, and the intent is
		// started in a new task.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
			startActivity(intent);
		
		
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		
		// Reads what but returns false, leaving each message to Handler's own handleMessage.
		int what = msg.what;

		return false;
	}
}

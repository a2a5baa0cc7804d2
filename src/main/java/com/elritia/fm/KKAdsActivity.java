/*
 * Shows a paged grid of live rooms loaded as JSON, 24 per page, and opens a tapped room in another
 * installed app, downloading and installing that app's package when the launch fails. LoadAsync
 * fetches the page given by page, and onPostExecute appends the roomList entries to mList. When a
 * full page came back, it also appends a null entry that the adapter uses as a load-more footer.
 * Scrolling to the end or tapping the footer calls loadMoreData, which advances page before
 * fetching. downFile runs on its own thread and reports percent progress to handleMessage through
 * mHandler, with -1 marking the end.
 */
package com.elritia.fm;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.elritia.fm.adapter.KKGridViewAdapter;
import com.elritia.fm.net.HttpCon;
import com.elritia.fm.util.SDCard;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KKAdsActivity extends BaseFragmentActivity implements
		View.OnClickListener, Handler.Callback {
	public final static String TAG = "KKAdsActivity";
	/**
	 * Set once a page returns fewer than 24 rooms; after that, scrolling no longer triggers loads.
	 */
	private boolean isLoadFinish;
	private final String START_URL = "http://www.kktv1.com/CDN/output/M/3/I/10002002/P/start-";
	private final String END_URL = "_offset-24_platform-2/json.js";

	private GridView gridView;
	private KKGridViewAdapter adapter;
	List<JSONObject> mList;

	private int page = 0;

	private ProgressBar bar;
	private TextView percentView;
	/**
	 * Static, so another instance of this activity will not start a second download while one is
	 * running.
	 */
	private static boolean downloading = false;
	private Handler mHandler;
	private File tempFile = null;
	private View backView;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.ads_kktv);

		gridView = (GridView) findViewById(R.id.kk_grid);
		backView = findViewById(R.id.ac_back_view);
		mList = new ArrayList<JSONObject>();
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KKAdsActivity.this.finish();
			}
		});

		bar = (ProgressBar) findViewById(R.id.download_bar);
		percentView = (TextView) findViewById(R.id.download_num);
		bar.setVisibility(View.GONE);
		percentView.setVisibility(View.GONE);
		// The handler is created on the main thread, so progress messages sent from the download
		// thread reach handleMessage there.
		mHandler = new Handler(this);
		initGridView();
		// 耗时任务
		dialog = new ProgressDialog(KKAdsActivity.this);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(getResources().getString(R.string.data_loading));
		dialog.show();
		new LoadAsync().execute();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * page is raised before the fetch, so the first extra load asks for offset 24. Footer status 2
	 * is set here and marks a request in flight.
	 */
	private void loadMoreData() {
		page++;
		if (adapter != null) {
			adapter.setFooterViewStatus(2);
		}
		new LoadAsync().execute();
	}

	/**
	 * Removes the last entry, which is the null footer placeholder added after a full page.
	 */
	public void removeFooterView() {
		if (mList != null && mList.size() > 0)
			mList.remove(mList.size() - 1);
	}

	public class LoadAsync extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// The offset is page times 24: page 2 requests "start-48" followed by the fixed
			// suffix.
			final String url = START_URL + (page * 24) + END_URL;
			System.out.println("开始加载Json");
			return new HttpCon().getUrlReponse(url);
		}

		@Override
		protected void onPostExecute(String result) {
			// The first load's dialog is dismissed whether or not data arrived.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null && !result.equals("")) {
				System.out.println("Json加载完成");
				try {
					// If the previous page ended with a footer placeholder, it is removed first,
					// so new rooms go before the footer and the footer stays last.
					if (adapter.isFooterViewEnable()) {
						removeFooterView();
					}
					JSONObject jsonObject = new JSONObject(result);
					JSONArray array = jsonObject.getJSONArray("roomList");
					// For example, 10 rooms means the last page: they are added without a footer.
					// Exactly 24 rooms get a trailing null, so the footer shows.
					if (array.length() < 24) {// 如果列表长度小于24，说明到底部，隐藏点击加载更多
						isLoadFinish = true;

						adapter.setFooterViewEnable(false);
						mList.addAll(jsonArrayToList(array));
						adapter.setData(mList);
						adapter.notifyDataSetChanged();
					} else {
						mList.addAll(jsonArrayToList(array));
						mList.add(null);
						adapter.setFooterViewEnable(true);
						adapter.setData(mList);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					System.out.println(e);
					e.printStackTrace();
				}
			} else {
				System.out.println("未取得广告数据");
			}
		}
	}

	/**
	 * Joins two arrays of JSON objects by writing each object as text, separated by commas, and
	 * parsing the result again. Any exception, such as an element that is not a JSONObject, makes
	 * it return null.
	 */
	public JSONArray joinJSONArray(JSONArray mData, JSONArray array) {
		StringBuffer buffer = new StringBuffer();
		JSONArray array1 = null;
		try {
			int len = mData.length();
			for (int i = 0; i < len; i++) {
				JSONObject obj1 = (JSONObject) mData.get(i);
				if (i == len - 1) {
					buffer.append(obj1.toString());
				} else {
					buffer.append(obj1.toString()).append(",");
				}
			}
			len = array.length();
			if (len > 0)
				buffer.append(",");
			for (int i = 0; i < len; i++) {
				JSONObject obj1 = (JSONObject) array.get(i);
				if (i == len - 1) {
					buffer.append(obj1.toString());
				} else {
					buffer.append(obj1.toString()).append(",");
				}
			}
			buffer.insert(0, "[").append("]");
			array1 = new JSONArray(buffer.toString());
		} catch (Exception e) {

		}
		return array1;
	}

	private void initGridView() {
		adapter = new KKGridViewAdapter(this, mList);
		adapter.setOnFooterViewClickListener(this);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Loads more only when the last cell is visible, not every page has been read,
					// and the footer is not already at status 2 from a pending request.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& !isLoadFinish
							&& adapter.getFooterView().getStatus() != 2) {
						loadMoreData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The target activity of the other app is named explicitly. If it cannot be
				// started, or the row cannot supply a long roomId, the exception lands in the
				// catch and the app download is offered.
				try {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					ComponentName cn = new ComponentName("com.melot.meshow",
							"com.melot.meshow.room.ChatRoom");
					intent.setComponent(cn);
					System.out
							.println(mList.get(position).getLong("roomId") + "");
					intent.putExtra("roomId",
							mList.get(position).getLong("roomId"));
					startActivity(intent);

				} catch (Exception e) {
					System.out.println("没有安装程序");
					noInstallTip();
				}
			}
		});
	}

	public void noInstallTip() {
		// The flag stops repeated taps from starting more downloads. An analytics event is logged,
		// then the download starts and the progress views are shown.
		if (!downloading) {
			downloading = true;
			Map<String, String> map_value = new HashMap<String, String>();
			map_value.put("user_photo", "kktv");
			MobclickAgent.onEvent(this, "app_download", map_value);
			downFile("http://www.kktv1.com/Share/download/261_wtv/kktv.apk");
			bar.setVisibility(View.VISIBLE);
			percentView.setVisibility(View.VISIBLE);
			Toast.makeText(this, "美女直播下载中", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Entries that are not JSON objects are logged and skipped, so the list can be shorter than
	 * the array.
	 */
	public List<JSONObject> jsonArrayToList(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		final int len = array.length();
		for (int i = 0; i < len; i++) {
			try {
				list.add(array.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The footer layout loads more only at status 1; the footer button always loads more.
		case R.id.foot_view_layout:
			if (adapter != null
					&& adapter.getFooterView().getStatus() == 1) {
				loadMoreData();
			}
			break;
		case R.id.footview_button:
			loadMoreData();
			break;
		}
	}

	private void downFile(final String url) {
		downloading = true;
		Thread th = new Thread() {

			@Override
			public void run() {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url);
					HttpResponse httpResponse;
					// httpClient is declared as HttpClient, so the instanceof test is always true
					// and the request always goes through NBSInstrumentation.execute.
					if (!(httpClient instanceof HttpClient)) {
						httpResponse = httpClient.execute(httpGet);
					} else {
						httpResponse = NBSInstrumentation.execute(httpClient,
								httpGet);
					}
					HttpEntity entity = httpResponse.getEntity();

					// The response's declared size is the denominator for the progress percentage
					// below.
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						// 判断文件目录是否存在
						File rootFile = new File(SDCard.getSDCardPath()
								+ "/WRADIO/cache_image/");
						if (!rootFile.exists() && !rootFile.isDirectory()) {
							rootFile.mkdirs();
						}

						// The file is named after the text following the last slash of the URL. An
						// existing file of that name is deleted first, so the new download starts
						// from an empty file.
						tempFile = new File(SDCard.getSDCardPath()
								+ "/WRADIO/cache_image/"
								+ url.substring(url.lastIndexOf("/") + 1));
						if (tempFile.exists()) {
							tempFile.delete();
						}
						tempFile.createNewFile();

						BufferedInputStream bis = new BufferedInputStream(is);
						fileOutputStream = new FileOutputStream(tempFile);
						BufferedOutputStream bos = new BufferedOutputStream(
								fileOutputStream);

						int total;
						int temp;
						long sum = 0;
						byte bt[] = new byte[1024];
						while (true) {
							temp = bis.read(bt);
							if (temp == -1) {
								break;
							}
							bos.write(bt, 0, temp);

							sum += temp;
							// For example, 512000 of 1024000 bytes gives 50. Each read of up to
							// 1024 bytes sends the current percentage as the message's what value.
							total = (int) (((double) sum / (double) length) * (double) 100);
							mHandler.sendEmptyMessage(total);
						}
						bos.flush();
						bos.close();
						fileOutputStream.flush();
						fileOutputStream.close();
						is.close();
						bis.close();
					}
					// On success and on failure alike, the flag is cleared and -1 hides the
					// progress views; only success goes on to install the file.
					downloading = false;
					mHandler.sendEmptyMessage(-1);
					Instanll(tempFile);
				} catch (Exception e) {
					e.printStackTrace();
					downloading = false;
					mHandler.sendEmptyMessage(-1);
				}
			}
		};
		th.start();
	}

	@Override
	protected void onDestroy() {
		// Empties the adapter's data as the activity is destroyed.
		adapter.clear();
		super.onDestroy();
	}

	private void Instanll(File file) {

		// Opens the saved file with the package archive MIME type, so the system installer handles
		// it. FLAG_ACTIVITY_NEW_TASK is set on the intent.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// -1 hides the progress views; any other value is a percentage shown as text, such as
		// "50%". Returning false tells the Handler this callback did not consume the message.
		if (msg.what == -1) {
			bar.setVisibility(View.GONE);
			percentView.setVisibility(View.GONE);
		}
		percentView.setText(msg.what + "%");
		return false;
	}
}

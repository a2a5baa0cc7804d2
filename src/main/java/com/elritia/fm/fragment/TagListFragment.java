/*
 * Shows a list of stations for one category or tag, read from the shared station data on a
 * background task and bound to the list through a cursor adapter. The factory methods store either
 * an IndexData or an id and a name as arguments, and onCreate reads them back. initView wires the
 * title, the back action and item clicks. onViewCreated starts LoadAsyn after 200 ms; it fills the
 * cursor off the main thread and attaches the adapter back on it. Tapping a station whose VIP
 * state is 0 offers a share dialog instead of loading its programs, and handleMessage lets the
 * host refresh the rows or change the ad banner.
 */
package com.elritia.fm.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.elritia.fm.FmApp;
import com.elritia.fm.HomeFragmentActivity;
import com.elritia.fm.R;
import com.elritia.fm.adapter.TagCursorAdapter;
import com.elritia.fm.av.FmLayout;
import com.elritia.fm.entity.IndexData;
import com.elritia.fm.net.LoadProgramInfo;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.NetUtil;
import com.elritia.fm.util.SDCard;
import com.umeng.analytics.MobclickAgent;

@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class TagListFragment extends Fragment implements Handler.Callback {
	
	// Page name passed to MobclickAgent on resume and pause, so this fragment's page statistics
	// are recorded under this string.
	static final String TAG = "NormalListFragment";
	
	private View view;
	private View blankView;
	// Station-type id used only when no IndexData was given; an empty string means setListViewData
	// runs no query.
	private String id;
	// Title used only when no IndexData was given; an empty string falls back to the collect-list
	// title.
	private String tag;
	// Query result set by setListViewData on the background thread, read by item clicks and
	// LoadAsyn, and closed in onDestroy.
	private Cursor cursor;
	private ListView listView;
	private IndexData data;
	private TagCursorAdapter adapter;
	private FragmentActivity activity;
	private TextView titleNameTextView;
	private View backView;
	// Built by initShare right before showShare uses it, so it is null until the first share.
	OnekeyShare oks;
	private FmLayout fmLayout;
	
	// Builds a fragment for an index entry; only the data argument is set, so onCreate reads null
	// for name and id.
	public static TagListFragment newInstance(IndexData data) {
		TagListFragment f = new TagListFragment();
		Bundle args = new Bundle();
		args.putSerializable("data", data);
		f.setArguments(args);

		return f;
	}
	// Builds a fragment for a station-type id and a title without IndexData; setListViewData then
	// queries type "d" plus id.
	public static TagListFragment newInstance(String id, String name) {
		TagListFragment f = new TagListFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("name", name);
		f.setArguments(args);

		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		tag = getArguments().getString("name");
		id = getArguments().getString("id");
		data = getArguments() != null ? (IndexData) getArguments().getSerializable("data") : null;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across view re-creation, but a fresh footer view is inflated on
		// every call; initView adds it only to a list without one.
		if(view == null){
			view = inflater.inflate(R.layout.fr_normal_list, container, false);
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		blankView = inflater.inflate(R.layout.blank_view, null);
		initView();
		return view;
	}
	// Wires the views only when BaseData.cacheInfo is set, since item clicks read VIP state from
	// it; otherwise listView stays null, which LoadAsyn checks before setting the adapter.
	private void initView() {
		if(BaseData.cacheInfo != null){
			backView = view.findViewById(R.id.ac_back_view);
			((ImageView) view.findViewById(R.id.title_icon)).setImageResource(R.drawable.s_fm_default_img);
			backView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Pops this fragment when the finger lifts; returning false lets the touch go
					// on to the view's own handling.
					if(event.getAction() == MotionEvent.ACTION_UP){
						((HomeFragmentActivity) activity).removeNormalListFragmentFromStack();
					}
					return false;
				}
			});
			titleNameTextView = (TextView) view.findViewById(R.id.title_name);
			if(data != null ){
				titleNameTextView.setText(data.getName());
			}else{
				// Without IndexData, an empty tag shows the collect-list title, and any other tag
				// is shown as it is.
				titleNameTextView.setText(tag.equals("") ? activity.getResources().getString(R.string.collect_list) :tag);
			}
			listView = (ListView) view.findViewById(R.id.normal_listview);
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(blankView);
			}
			// The host's ad banner, which handleMessage shows, hides or disables.
			fmLayout = (FmLayout) activity.findViewById(R.id.adsFmlayout);
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Records the raw Y of every touch on the list in FmApp.startY for other code
					// to read; returning false keeps normal scrolling and clicks.
					FmApp.startY = (int) event.getRawY();
					return false;
				}
			});
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Clicks on the footer row, or before data is loaded, fall outside the cursor
					// and are ignored; e.g. with 5 rows, position 5 is the footer.
					if(cursor == null || cursor.getCount() <= position){
						return;
					}
					cursor.moveToPosition(position);
					final String fmId = cursor.getString(cursor.getColumnIndex("_id"));
					final String m = cursor.getString(cursor.getColumnIndex("fmImgUrl"));
					final String n = cursor.getString(cursor.getColumnIndex("fmName"));
					// A VIP state of 0 for the station id asks the user to share first; any other
					// value clears the history flag and starts LoadProgramInfo for the station.
					if(BaseData.cacheInfo.getVipState(Long.parseLong(fmId)) == 0){
						showNeedShareDialog(fmId, n, m);
					}else{
						LoadProgramInfo.isHistory = false;
						new LoadProgramInfo(activity, fmId, n, true, true);
					}
					
				}
			});
		}
	}	
	
	ProgressDialog dialog;
	// Creates the loading dialog once and reuses it after that; the back key can cancel it, but a
	// touch outside cannot.
	public void showDialog(){
		if(dialog == null){
			dialog = new ProgressDialog(activity);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(activity.getResources().getString(R.string.data_loading));
			dialog.show();
		}else{
			if(!dialog.isShowing()){
				dialog.show();
			}
		}
	}
	
	// Offers skip or go-now, and skip does nothing. Go-now stores the station id in
	// BaseData.VIPId, then builds and shows the share panel, so initShare runs before showShare.
	// Here m is the image URL and n the station name, as read from the cursor in the click
	// handler.
	public void showNeedShareDialog(final String  id,final String n,final String m){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(getResources().getString(R.string.dialog_tip_title));
		dialog.setMessage(getResources().getString(R.string.need_vip_tips));
		dialog.setPositiveButton(getResources().getString(R.string.skip), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.go_now), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BaseData.VIPId = Long.parseLong(id);
				initShare(m,n);
				showShare();
			}
		});
		dialog.show();
	}
	
	private void showShare() {
		oks.show(activity);
	}
	
	// Sets BaseData.isVIPList and initialises the share SDK. It then configures a new OnekeyShare
	// whose text puts the station name between the share start and end strings. It is set to
	// silent mode.
	private void initShare(String image,String n) {
		
		BaseData.isVIPList = true;
		
		ShareSDK.initSDK(activity);
		
		oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.radio-app.example/");
		// text是分享文本
		oks.setText(getString(R.string.share_start)+ n +  getString(R.string.share_end) + "http://url.cn/M2uw8K");
		// A null or empty image URL falls back to a share image stored on external storage.
		if(image == null || image.equals("")){
			oks.setImagePath(SDCard.getSDCardPath() + "/WRADIO/cache_share/share.jpg");
		}else{
			oks.setImageUrl(image);
		}
		
		oks.setUrl("http://www.radio-app.example/");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.radio-app.example/");
		oks.setSilent(true);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Keeps the host as a FragmentActivity for views, dialogs and resources; LoadAsyn drops
		// its result while this is null.
		this.activity = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	String name;
	// Runs on LoadAsyn's background thread and only sets cursor. An entry of type "2" queries by
	// type "d" plus its id, so id 15 gives "d15". Other entries query by a tag derived from their
	// name. Without IndexData, a non-empty id is queried by type. A null or empty result reports
	// local data state "1" for this entry through NetUtil, and any exception there is swallowed.
	private void setListViewData() {
		if(data != null){
			if(data.getType().equals("2")){
				cursor = BaseData.fmData.getFMInfoByType("d"+data.getId());
			}else{
				name = data.getName();
				// Maps a name containing an English keyword to the Chinese tag string passed to
				// getFMInfoByTag; e.g. "Pop Music" becomes the music tag. The first keyword that
				// matches wins, and a name with no keyword is queried as it is.
				if(name.contains("Music")){
					name = "音乐";
				}else if(name.contains("Arts")){
					name = "娱乐";
				}else if(name.contains("Economy")){
					name = "经济";
				}else if(name.contains("News")){
					name = "新闻";
				}else if(name.contains("Internet")){
					name = "网络台";
				}else if(name.contains("Script")){
					name = "文学";
				}
				cursor = BaseData.fmData.getFMInfoByTag(name);
			}
		}else{
			if(!id.equals("")){
				cursor = BaseData.fmData.getFMInfoByType("d"+id);
			}
		}
		if(cursor == null || cursor.getCount() <= 0){
			try {
				NetUtil.setLocalDataState("1", data.getId(),data.getName());
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// The cursor lives as long as the fragment instance, not its view, so it is closed here
		// and nulled so that a late click finds no data.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		if(adapter != null){
			adapter = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows from the current cursor each time the fragment comes back to the front.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		MobclickAgent.onPageStart(TAG); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Consumes every touch on the root, so touches that no child handles do not reach whatever
		// lies underneath this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		// The Handler is bound to the main thread here, so the AsyncTask is started there, 200 ms
		// after the view is created.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				new LoadAsyn().execute();
			}
		}, 200);
		super.onViewCreated(view, savedInstanceState);
	}

	class LoadAsyn extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			// The loading dialog shows only while no data is loaded, so a re-created view with a
			// filled cursor reloads without it.
			if(cursor == null || cursor.getCount() <= 0){
				showDialog();
			}
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
			setListViewData();
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(activity != null){
				dialog.dismiss();
				// An empty result shows a toast and leaves the list without an adapter.
				if(cursor != null && cursor.getCount() > 0){
					adapter = new TagCursorAdapter(activity, cursor);
					adapter.setType("2");
					// listView is unset when initView ran without cached info.
					if(listView != null){
						listView.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
					super.onPostExecute(result);
				}else{
					Toast.makeText(activity,activity.getResources().getString(R.string.no_get_data), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	// Host messages: 100 redraws the rows, 1 shows the ad banner, 0 hides it and -1 disables it.
	// Returning false lets the Handler go on to its own handleMessage.
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			break;
		case 1:
			fmLayout.setVisibility(View.VISIBLE);
			break;
		case 0:
			fmLayout.setVisibility(View.GONE);
			break;
		case -1:
			fmLayout.setEnabled(false);
			break;
		default:
			break;
		}
		return false;
	}
}

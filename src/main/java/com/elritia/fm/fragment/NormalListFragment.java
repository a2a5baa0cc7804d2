/*
 * Shows a list of station types or stations for one category id, read from BaseData.fmData into a
 * Cursor that backs a NormalAdapter. onCreate reads name and id from the arguments that
 * newInstance sets, and onCreateView builds the list. onViewCreated posts a LoadAsyn task 200 ms
 * later, which queries the cursor off the main thread and then attaches it to the list. Tapping a
 * row opens a tag list for ids "2" and "14"; otherwise it opens a station, and a VIP state of 0
 * first offers a share dialog. The cursor is held until onDestroy closes it.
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
import com.elritia.fm.adapter.NormalAdapter;
import com.elritia.fm.av.FmLayout;
import com.elritia.fm.net.LoadProgramInfo;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.SDCard;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("InflateParams")
public class NormalListFragment extends Fragment implements Handler.Callback{
	
	private FragmentActivity activity;
	
	private NormalAdapter adapter;
	/**
	 * Set by setListViewData and closed in onDestroy; the adapter and the item click handler both
	 * read it.
	 */
	private Cursor cursor;

	private String name;
	private String id;
	private View view;
	private TextView titleNameTextView;
	private View backView;
	private ListView listView;
	private FmLayout av;
	private View blankView;

	static final String TAG = "NormalListFragment";
	
	OnekeyShare oks;
	
	@Override
	public void onDestroy() {
		// Stops the av thread and clears FmLayout, then closes the cursor so its database handle
		// is not kept after the fragment is gone.
		if(av != null){
			av.clearThread();
		}
		FmLayout.clear();
		if(cursor != null){
			cursor.close();
			cursor = null;
		}
		if(adapter != null){
			adapter = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Arguments go in a Bundle rather than in fields, so they survive the system recreating the
	 * fragment; onCreate reads them back.
	 */
	public static NormalListFragment newInstance(String name,String id) {
		NormalListFragment fragment = new NormalListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("name",name);
		bundle.putString("id", id);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	ProgressDialog dialog;
	/**
	 * Creates the progress dialog once and reuses it; a later call only reshows it when it is
	 * hidden, so repeated loads never stack dialogs.
	 */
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
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Missing arguments leave both fields as "", so the equals checks and the empty-id test in
		// setListViewData still run.
		name = (getArguments() != null ? getArguments().getString("name") : "");
		id = (getArguments() != null ? getArguments().getString("id") : "");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation; a view may have only one parent, so it
		// is detached from any old container before being returned.
		if (view == null) {
			view = inflater.inflate(R.layout.fr_normal_list, container, false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		blankView = inflater.inflate(R.layout.blank_view,null);
		
		initView();
		return view;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView(){
		backView = view.findViewById(R.id.ac_back_view);
		((ImageView)view.findViewById(R.id.title_icon)).setImageResource(R.drawable.s_fm_default_img);
		backView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The stack pop runs on release, and returning false leaves the event unconsumed.
				if(event.getAction() == MotionEvent.ACTION_UP){
					((HomeFragmentActivity)activity).removeNormalListFragmentFromStack();
				}
				return false;
			}
		});
		
		titleNameTextView = (TextView) view.findViewById(R.id.title_name);
		// Falls back to the collect_list title when no name was passed.
		titleNameTextView.setText((name != null ? name : activity.getResources().getString(R.string.collect_list)));
		
		listView = (ListView) view.findViewById(R.id.normal_listview);
		// A reused view's list keeps the footer it has.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(blankView);
		}
		
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Records each touch's raw screen Y in FmApp.startY; returning false leaves
				// scrolling and item clicks to the list.
				FmApp.startY = (int) event.getRawY();
				return false;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(cursor != null){
					// Positions at or past the cursor count belong to the blank footer; with 5
					// rows the footer is position 5 and is ignored.
					if(cursor.getCount() > position){
						cursor.moveToPosition(position);
						// For ids "2" and "14" the rows are type rows, so their _id and typeName
						// open a tag list instead of a station.
						if(NormalListFragment.this.id.equals("2") || NormalListFragment.this.id.equals("14")){
							String typeId = cursor.getString(cursor.getColumnIndex("_id"));
							String name = cursor.getString(cursor.getColumnIndex("typeName"));
							((HomeFragmentActivity)NormalListFragment.this.activity).addTagListFragmentToStack(typeId,name);
						}else{
							String imgUrl = cursor.getString(cursor.getColumnIndex("fmImgUrl")),
									fmId = cursor.getString(cursor.getColumnIndex("_id")),
											fmName = cursor.getString(cursor.getColumnIndex("fmName"));
							// A VIP state of 0 for the station id sends the tap through the share
							// dialog; any other value loads the program info directly, with
							// isHistory cleared first.
							if(BaseData.cacheInfo.getVipState(Long.parseLong(fmId)) == 0){
								showNeedShareDialog(fmId,fmName,imgUrl);
							}else{
								LoadProgramInfo.isHistory = false;
								new LoadProgramInfo(activity, fmId,fmName, true, true);
							}
						}
					}
				}
			}
		});
	}

	public void showNeedShareDialog(final String id,final String fmName,final String imgUrl){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(getResources().getString(R.string.dialog_tip_title));
		dialog.setMessage(getResources().getString(R.string.need_vip_tips));
		// The skip button only closes the dialog.
		dialog.setPositiveButton(getResources().getString(R.string.skip), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.go_now), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Order matters here: initShare creates oks, which showShare then uses.
				BaseData.VIPId = Long.parseLong(id);
				initShare(imgUrl,fmName);
				NormalListFragment.this.showShare();
			}
		});
		dialog.show();
	}
	
	private void showShare() {
		oks.show(activity);
	}
	
	/**
	 * Sets BaseData.isVIPList and builds a fresh OnekeyShare on each call; with no image URL it
	 * uses a cached share.jpg on the SD card instead.
	 */
	private void initShare(String image,String fmName){
		BaseData.isVIPList = true;
		ShareSDK.initSDK(activity);
		oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl("http://www.radio-site.example/");
		oks.setText(getString(R.string.share_start)+fmName+getString(R.string.share_end)+"http://short-link.example/app");
		
		// imagePath是图片的本地路径
		if(image == null || image.equals("")){
			oks.setImagePath(SDCard.getSDCardPath()+"/WRADIO/cache_share/share.jpg");
		}else{
			oks.setImageUrl(image);
		}
		oks.setUrl("http://www.radio-site.example/");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.radio-site.example/");
		oks.setSilent(true);
	}
	
	private void setListViewData(){
		// Runs on the LoadAsyn background thread. Ids "2" and "14" load type lists, any other
		// non-empty id loads the stations of that type, and an empty id leaves the cursor as it
		// was.
		if(!id.equals("")){
			if(id.equals("2")){
				cursor = BaseData.fmData.getGuoNeiType();
			}else if(id.equals("14")){
				cursor = BaseData.fmData.getGuoJiType();
			}else{
				cursor = BaseData.fmData.getFMInfoByType(id);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		MobclickAgent.onPageStart("NormalListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NormalListFragment");
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Returning true consumes touches that reach the root, so they do not pass through to
		// views beneath this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The Handler is created on the main thread, so the task is started there 200 ms after the
		// view is created.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				new LoadAsyn().execute();
			}
		}, 200);
		super.onViewCreated(view, savedInstanceState);
	}

	class LoadAsyn extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// The loading dialog appears only when there is no data yet.
			if(cursor == null ||cursor.getCount() <= 0){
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
			try{
				dialog.dismiss();
				// A null or empty cursor leaves the list without an adapter and shows a
				// no_get_data toast instead.
				if(cursor != null && cursor.getCount() > 0){
					adapter = new NormalAdapter(activity, cursor);
					listView.setAdapter(adapter);
					super.onPostExecute(result);
				}else{
					Toast.makeText(activity, activity.getResources().getString(R.string.no_get_data), Toast.LENGTH_SHORT).show();
				}
			}catch(NullPointerException e){
				e.printStackTrace();
			}catch(Exception e){
				
			}
		}
	}

	/**
	 * -1 disables av, 0 hides it, 1 enables and shows it, and 100 redraws the list from the
	 * current cursor. Returning false lets the Handler's own handleMessage run as well.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case -1:
			av.setEnabled(false);
			break;
		case 0:
			av.setVisibility(View.GONE);
			break;
		case 1:
			av.setEnabled(true);
			av.setVisibility(View.VISIBLE);
			break;
		case 100:
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			break;
		}
		return false;
	}
	
}

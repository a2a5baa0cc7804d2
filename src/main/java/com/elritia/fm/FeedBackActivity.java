/*
 * Shows the feedback conversation held by the feedback agent and lets the user send new messages
 * from the title-bar button. On send, the typed text is added as a user reply, and a map of device
 * details is stored as the contact info on the agent's user info: /proc/cpuinfo fields, memory,
 * CPU frequencies, network type and install channel. The reply list adapter reads the
 * conversation's list on every call, so a notifyDataSetChanged after a sync callback is enough to
 * redraw. SendAsyn is a separate path that posts the content and a device description over HTTP
 * and closes the screen when the parser returns 0. Lifecycle hooks push and pop the activity on
 * the app-wide stack and report to the analytics and state-monitor libraries.
 */
package com.elritia.fm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.elritia.fm.entity.Parmas;
import com.elritia.fm.net.HttpCon;
import com.elritia.fm.net.Parser;
import com.elritia.fm.util.Tools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class FeedBackActivity extends FragmentActivity {

	static final String TAG = FeedBackActivity.class.getSimpleName();
	FeedbackAgent agent;
	/**
	 * Reassigned in the adapter's getCount, so after each list refresh it holds the conversation's
	 * current reply list.
	 */
	List<Reply> replyList;
	/**
	 * Created in SendAsyn.onPreExecute and dismissed in its onPostExecute; the two callbacks share
	 * it through this field.
	 */
	ProgressDialog dialog;
	ListView listView;


	/** 返回的View */
	private View backView;
	private InputMethodManager inputMethodManager;
	/** 输入反馈内容区 */
	private EditText contentEditText;
	/**
	 * Captured from the input box on each send; SendAsyn posts it, turning null into an empty
	 * string.
	 */
	private String content;
	private Button sendButton;
	private TextView tipView;

	private ReplyListAdapter adapter;

	private Conversation defaultConversation;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the pop in onDestroy, so each created instance adds exactly one entry to the
		// shared stack and removes one.
		FmApp.activities.push(this);
		setContentView(R.layout.ac_feedback);
		initView();
	}
	@Override
	protected void onDestroy() {
		if(!FmApp.activities.isEmpty()){
			FmApp.activities.pop();
		}
		super.onDestroy();
	}
	private void initView() {
		tipView = (TextView) findViewById(R.id.acf_tip);
		agent = new FeedbackAgent(this);
		defaultConversation = agent.getDefaultConversation();
		replyList = defaultConversation.getReplyList();
		// The hint text is shown only while the conversation has no replies at all; a null list
		// counts as empty.
		if(replyList != null && replyList.size()>0){

			tipView.setVisibility(View.GONE);
		}else{
			tipView.setVisibility(View.VISIBLE);
		}

		// Kept so the back view's touch handler can close the soft keyboard before finishing.
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		listView = (ListView) findViewById(R.id.acf_content);
		contentEditText = (EditText) findViewById(R.id.acf_relate);
		backView = findViewById(R.id.ac_back_view);
		backView.setOnTouchListener(touchListener);
		ImageView icon = (ImageView) findViewById(R.id.title_icon);
		icon.setImageResource(R.drawable.s_fm_default_img);
		sendButton = (Button) findViewById(R.id.title_menu);
		// Acts only on ACTION_UP and returns false, so the touch is not consumed and the button's
		// normal press handling still runs.
		sendButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					//提交反馈信息

					content = contentEditText.getText().toString();
					// Empty input only shows a toast; nothing is added to the conversation or
					// synced.
					if(content.length() ==0){
						Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.ac_fb_input_fbcontent), Toast.LENGTH_SHORT).show();
					}else{
						//上传联系信息
						if (null != content && !content.isEmpty()) {  
							UserInfo info = agent.getUserInfo();  
							if (null == info) {  
								info = new UserInfo();  
							}  
							Map<String, String> contact = info.getContact();  
							if (null == contact) {  
								contact = new HashMap<String, String>();  
							}  
							String contact_info = contentEditText.getEditableText().toString();  
							contact.put("info", contact_info);  
							// The contact map stored on the user info is the device report built
							// by onSubmitFB.
							info.setContact(onSubmitFB()); 
							// 更新服务器存储的联系信息  
							agent.setUserInfo(info);  
						}  
						// 提交文本反馈  
						contentEditText.getEditableText().clear();  
						defaultConversation.addUserReply(content);  
						// 刷新UI和服务器  
						agent.sync();  
						// The agent sync handles the server side; this local sync adds the
						// listener that hides the hint and redraws the list once the reply is
						// sent.
						sync();  
					}
					break;
				}
				return false;
			}
		});
		// The adapter keeps no copy of its own, so later changes to the conversation show up after
		// notifyDataSetChanged.
		adapter = new ReplyListAdapter(this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// The first sync runs at startup, so replies already sent are redrawn without waiting for
		// user input.
		sync();

	}

	/**
	 * The listener only reacts to the sent-user-reply callback: a non-empty list hides the hint,
	 * and any callback redraws the list. The developer-reply callback does nothing, so new
	 * developer replies do not redraw the list through this path.
	 */
	void sync() {  
		Conversation.SyncListener listener = new Conversation.SyncListener() {  

			@Override  
			public void onSendUserReply(List<Reply> replyList) {  
				if(replyList != null && replyList.size()>0){  
					tipView.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged(); 
			}  

			@Override  
			public void onReceiveDevReply(List<DevReply> replyList) {  
			}  
		};  
		defaultConversation.sync(listener);  
	}  

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics library sees each foreground period
		// of this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onBackPressed() {
		finish();
		// The slide-right transition is set after finish so the closing animation replaces the
		// default one.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		super.onBackPressed();
	}

	/**
	 * Shared handler; it checks the view so that only an ACTION_UP on the back view hides the
	 * keyboard and closes the screen. It returns false so the touch still reaches the view.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {  
		@Override  
		public boolean onTouch(View v, MotionEvent event) {  
			if(event.getAction() == MotionEvent.ACTION_UP){
				if(v == backView){
					inputMethodManager.hideSoftInputFromWindow(backView.getWindowToken(), 0);
					finish();
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}
			}
			return false;  
		}  
	};  

	/**
	 * Shows a cancelable progress dialog and posts on a background thread. It then dismisses the
	 * dialog and lets the parser turn the response into a state code, where 0 means success.
	 */
	class SendAsyn extends AsyncTask<Void,Void,String>{

		Parser parser;

		@Override
		protected void onPreExecute() {
			parser = new Parser();
			dialog = new ProgressDialog(FeedBackActivity.this);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(getResources().getString(R.string.ac_fb_sending));
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String device; //设备信息
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			// For example, manufacturer "Acme" and model "Acme X1" give "Acme X1". With model "Z2"
			// the result is "Acme Z2", followed by the version label string and the release
			// number.
			if(model.contains(manufacturer)){
				device = model;
			}else{
				device = manufacturer+" "+model+getResources().getString(R.string.ac_fb_version_code)+Build.VERSION.RELEASE;
			}
			HttpCon entityCon = new HttpCon();
			String mO = "advice";
			String url = "http://radio.example/br.do?m="+mO;
			// The server receives the fields "content", "device" and "v" as POST parameters.
			Parmas pm1 = new Parmas("content", content==null?"":content);
			Parmas pm2 = new Parmas("device", device);
			Parmas pm4 = new Parmas("v", Tools.MD5("YOUR_API_SECRET"));
			return entityCon.getHttpPostReponse(url,pm1,pm2,pm4);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed only while the activity is not finishing; parsing and the
			// result toast run in either case.
			if(!FeedBackActivity.this.isFinishing()){
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
			// Any state other than 0 leaves the screen open with no toast here; the parser is
			// handed the activity as its context.
			int state = parser.getResult(FeedBackActivity.this, result);
			if(state == 0){
				Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.ac_fb_send_suc), Toast.LENGTH_SHORT).show();
				finish();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Each call reads defaultConversation.getReplyList() directly, so positions always index into
	 * the conversation's current list.
	 */
	class ReplyListAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;

		public ReplyListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			replyList = defaultConversation.getReplyList();
			return replyList == null ? 0 : replyList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				// The row layout is inflated once per recycled view and its TextView is cached in
				// the tag, so later scrolls skip findViewById.
				convertView = mInflater.inflate(R.layout.fb_item, null);
				viewHolder = new ViewHolder();
				viewHolder.replyContent = (TextView) convertView.findViewById(R.id.fb_item_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Reply reply = defaultConversation.getReplyList().get(position);
			// Developer replies are prefixed with the reply label string; all other replies get
			// the "me" label.
			if (reply instanceof DevReply) { 
				viewHolder.replyContent.setText(getResources().getString(R.string.ac_fb_replay)+reply.getContent());
			} else {
				viewHolder.replyContent.setText(getResources().getString(R.string.ac_fb_me_say)+reply.getContent());
			}  
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return defaultConversation.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView replyContent;
			TextView replyDate;
		}

	}

	/**
	 * Reads /proc/cpuinfo line by line and splits each line containing ':' at its first colon
	 * only, keeping the whitespace. For example, "processor\t: 0" becomes key "processor\t" with
	 * value " 0". Repeated keys overwrite earlier ones, so on a multi-core file only the last
	 * block's values remain. An IO or number error returns whatever was collected so far, without
	 * the labelled entries added below.
	 */
	private Map<String, String> onSubmitFB() {
		Map<String, String> contactMap = new HashMap<String, String>();
		try {
			FileInputStream fileInputStream = new FileInputStream("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(new InputStreamReader(fileInputStream));
			String line = null;
			while((line = br.readLine())!=null){
				if(line.contains(":")){
					String [] array = line.split(":", 2);
					contactMap.put(array[0], array[1]);
				}
			}
			br.close();
			// The value is the boot count followed by the count-unit label string, for example 3
			// plus that label.
			contactMap.put(getResources().getString(R.string.ac_fb_reboot_count), String.valueOf(Tools.getBootCount(FeedBackActivity.this))+getResources().getString(R.string.ac_fb_count));
			contactMap.put(getResources().getString(R.string.ac_fb_total_memory), Tools.getTotalMemory(FeedBackActivity.this));
			contactMap.put(getResources().getString(R.string.ac_fb_avi_memory), Tools.getAvailMemory(FeedBackActivity.this));
			contactMap.put(getResources().getString(R.string.ac_fb_cpu_max_feq), Tools.getMaxCpuFreq());
			contactMap.put(getResources().getString(R.string.ac_fb_cpu_min_feq), Tools.getMinCpuFreq());
			contactMap.put(getResources().getString(R.string.ac_fb_cpu_cur_feq), Tools.getCurCpuFreq());
			contactMap.put(getResources().getString(R.string.ac_fb_net_connect), judgeNetwork());
			// Falls back to "wradio" when the manifest has no UMENG_CHANNEL value.
			contactMap.put(getResources().getString(R.string.ac_fb_install_channel), getMetaDataValue("UMENG_CHANNEL", "wradio"));

			return contactMap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return contactMap;
	}
	/**
	 * Delegates the lookup to Utils.getMetaValue and substitutes def when that returns null.
	 */
	private String getMetaDataValue(String name, String def) {
		String value = com.elritia.fm.util.Utils.getMetaValue(this, name);
		return (value == null) ? def : value;
	}

	/**
	 * Reads manifest meta-data through PackageManager and returns value.toString(), so an integer
	 * entry comes back as its decimal text. A missing package or a missing key throws a
	 * RuntimeException instead of returning null.
	 */
	private String getMetaDataValue(String name) {
		Object value = null;
		PackageManager packageManager = getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			// Without the GET_META_DATA flag metaData is not filled in.
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
				value = applicationInfo.metaData.get(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not read the name in the manifest file.", e);
		}
		if (value == null) {
			throw new RuntimeException("The name '" + name + "' is not defined in the manifest file's meta data.");
		}
		return value.toString();
	}
	/**
	 * Returns "N/A" when there is no active network or it is unavailable, and "WIFI" for Wi-Fi.
	 * Mobile networks return the name of the listed telephony subtype. Any other connection type,
	 * or a mobile subtype not listed, leaves the result as an empty string.
	 */
	private String judgeNetwork(){
		String netWorkType = "";
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		TelephonyManager tm=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
			switch (mNetworkInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE://判断是否2G|3G
				switch (tm.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					netWorkType = "NETWORK_TYPE_1xRTT";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					netWorkType = "NETWORK_TYPE_CDMA";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					netWorkType = "NETWORK_TYPE_EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					netWorkType = "NETWORK_TYPE_EVDO_0";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					netWorkType = "NETWORK_TYPE_EVDO_A";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					netWorkType = "NETWORK_TYPE_GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					netWorkType = "NETWORK_TYPE_HSDPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					netWorkType = "NETWORK_TYPE_HSPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					netWorkType = "NETWORK_TYPE_HSUPA";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					netWorkType = "NETWORK_TYPE_UMTS";
					break;
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					netWorkType = "UNKNOW";
					break;
				}
				break;
			case ConnectivityManager.TYPE_WIFI:
				netWorkType = "WIFI";
				break;
			}
		} else {
			netWorkType = "N/A";
		}
		return netWorkType;
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStopped in onStop so the state monitor can follow this activity's
		// visible period.
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}
	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}

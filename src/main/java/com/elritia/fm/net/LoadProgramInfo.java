/*
 * Starts playback of a radio station or a personal stream, then loads its programme schedule. Each
 * constructor resets the shared show selection and records a play event. Then, at once, after a
 * fly-in icon animation, or after a 500 ms delay, it runs initData (station found by id) or an
 * initFirstData overload (data passed in, or a personal URL). These write the station into FmApp's
 * static fields, start FmService and broadcast start or stop. LoadAsyn then fetches the schedule,
 * applies it if the station is still current and broadcasts updates.
 */
package com.elritia.fm.net;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.br.data.PersonalFMData;
import com.elritia.br.data.RadioData;
import com.elritia.br.data.UrlData;
import com.elritia.fm.FMPlayerActivity;
import com.elritia.fm.FmApp;
import com.elritia.fm.R;
import com.elritia.fm.entity.FMRadio;
import com.elritia.fm.entity.JMTable;
import com.elritia.fm.entity.Parmas;
import com.elritia.fm.entity.RadioInfo;
import com.elritia.fm.media.FMPlayer;
import com.elritia.fm.service.FmService;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.Tools;

import java.util.List;

public class LoadProgramInfo {

    static final String TAG = "LoadFmInfo";
    private boolean isBigplayer = false;
    RadioInfo info;
    private String id;
    private PersonalFMData personalFMData;
    private Context activity;
    private View miniPlayerView;
    private RadioData radioData;
    private List<UrlData> urlData;
    /**
     * While true (its starting value), a missing network stops playback and a toast explains it,
     * as does an empty URL list; when false, playback starts without the network check.
     */
    private boolean isShow = true;
    private String personal_name;
    private String personal_url;
    public static boolean isHistory = false;
    String name;
    ProgressDialog dialog;


    /**
     * The context must be an Activity, since setAnim casts it and looks up the mini player views.
     * FmApp.isPersonal is set false first, so when the icon animation ends setAnim runs initData
     * from id, unless FmApp.isPersonal changes before then; radioData and list are only stored on
     * this path.
     */
    public LoadProgramInfo(Context activity, String id, RadioData radioData,List<UrlData> list,String msg){
		clearShow();
		Tools.setEventU(activity,"play", msg);
		FmApp.isPersonal = false;
    	this.activity = activity;
    	this.id = id;
    	this.radioData = radioData;
    	this.urlData = list;
    	setAnim((Activity)activity, msg);
    }

    /**
     * After the 500 ms delay of loadAnim, initFirstData uses the given RadioData and URL list
     * directly instead of looking the station up by id.
     */
    public LoadProgramInfo(Context activity, String id, RadioData radioData,List<UrlData> list) {
		clearShow();
    	Tools.setEventU(activity,"play", name);
    	FmApp.isPersonal = false;
        this.activity = activity;
        this.id = id;
        this.radioData = radioData;
        this.urlData = list;
		loadAnim(500L, true);
    }

    /**
     * Personal stream: id is null and FmApp.isPersonal is true; after 500 ms initFirstData plays
     * url directly, and no schedule is loaded.
     */
    public LoadProgramInfo(Context activity, String name, String url, boolean isPersonalFM) {
		clearShow();
    	Tools.setEventU(activity,"play", name);
    	FmApp.isPersonal = true;
        this.personal_name = name;
        this.id = null;
        this.activity = activity;
        this.personal_url = url;
        loadAnim(500L, true,true);
    }

    /**
     * No animation here: initData runs at once, but only for a non-null id.
     */
    public LoadProgramInfo(Context context, String id, String name, boolean isBigplayer,boolean isPersonal) {
       	Tools.setEventU(context,"play", name);
		clearShow();
    	FmApp.isPersonal = false;

        this.activity = context;
        this.id = id;
        this.name = name;
        this.isBigplayer = isBigplayer;
		if (id != null) {
			initData();
		}
    }
    

    /**
     * Resets the shared show selection so a day, id or index chosen for the previous station does
     * not carry over to the one being started.
     */
    private void clearShow(){
    	FmApp.showDay = -1;
		FmApp.showId = "";
		FmApp.showIndex = -1;
    }


    /**
     * Uses a 0-to-1 ValueAnimator only as a timer, since no update listener is added. Its end
     * callback runs on the thread that started it, dur milliseconds later, and then starts the
     * load. An earlier animator on this instance is cancelled first.
     */
    private void loadAnim(long dur, final boolean isFirst, final boolean isPersonal){
		if(valueAnimator != null){
			valueAnimator.cancel();
		}
		valueAnimator = ValueAnimator.ofFloat(0,1);
		valueAnimator.setDuration(dur);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isFirst) {
                    initData();
                } else {
                    initFirstData(personal_name, personal_url);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
		valueAnimator.start();
	}
    ValueAnimator valueAnimator;

	TranslateAnimation animation;
	TextView musicIcon;
	int startx;
	long dur;

	/**
	 * Same timer as the personal overload; with isFirst true the end callback passes the stored
	 * radioData and urlData to initFirstData.
	 */
	private void loadAnim(long dur, final boolean isFirst){
		if(valueAnimator != null){
			valueAnimator.cancel();
		}
		valueAnimator = ValueAnimator.ofFloat(0,1);
		valueAnimator.setDuration(dur);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isFirst) {
                    initData();
                } else {
                    initFirstData(radioData,urlData);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
		valueAnimator.start();
	}

	/**
	 * Plays a personal stream from a name and URL alone. jmTable gets the name, a null id and the
	 * URL as its image, and the URL list is cleared. The URL goes straight to FMPlayer.startPlay.
	 * Nothing happens if either argument is null.
	 */
	private void initFirstData(String name, String url) {
		if(name != null && url!=null){
			if(FmApp.jmTable == null){
				FmApp.jmTable = new JMTable();
			}
			FmApp.jmTable.setName(name);
			FmApp.jmTable.setId(null);
			FmApp.jmTable.setImg(url);
			if(!FmService.isRun){
				activity.startService(new Intent(activity, FmService.class));
			}
			FmApp.currentUrl = url;
			FmApp.currentUrlIndex = 0;
			FmApp.currentUrlInfo = null; 
			FmApp.currentUrlDatas = null;
			// An empty URL counts as missing: playback is stopped with startPlay(null) and a stop
			// broadcast.
			if(FmApp.currentUrl != null && !FmApp.currentUrl.equals("")){
				if(Tools.isNetworkAvailable(activity) || !isShow){
		            intent = new Intent("com.elritia.fm.start");
		            intent.putExtra("bigplayer", false);
		            sendStart(intent);
		            FmApp.currentUrlIndex = 0;
					FMPlayer.startPlay(FmApp.currentUrl);
				}else{
					intent = new Intent("com.elritia.fm.stop");
		            activity.sendBroadcast(intent);
					Toast.makeText(activity, activity.getResources().getString(R.string.no_available_network), Toast.LENGTH_SHORT).show();
				}
			}else{
				FMPlayer.startPlay(null);
				intent = new Intent("com.elritia.fm.stop");
	            activity.sendBroadcast(intent);
				if(isShow){
					Toast.makeText(activity, activity.getResources().getString(R.string.no_play_url), Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}

	/**
	 * Starts a station whose data and URLs are already known. It saves it to history, fills
	 * jmTable from the data's I, N and M, and makes list the current URL list at index 0. A null
	 * data or list does nothing.
	 */
	private void initFirstData(RadioData data,List<UrlData> list) {
		if(data != null && list != null){
			info = new RadioInfo();
			info.setRadioData(data);
			info.setList(list);
			BaseData.cacheInfo.saveHistory(info);
			if(FmApp.jmTable == null){
				FmApp.jmTable = new JMTable();
			}
			FmApp.jmTable.setId(data.getI()+"");
			FmApp.jmTable.setName(data.getN());
			FmApp.jmTable.setImg(data.getM());
			if(!FmService.isRun){
				activity.startService(new Intent(activity, FmService.class));
			}
			FmApp.currentUrlIndex = 0;
			FmApp.currentUrlInfo = null;
			FmApp.currentUrlDatas= list;
			// With an empty list, playback is stopped, but the schedule is still fetched below;
			// only the no-network case returns early and skips LoadAsyn.
			if(FmApp.currentUrlDatas.size() >= 1){
				if(Tools.isNetworkAvailable(activity) || !isShow){
					intent = new Intent("com.elritia.fm.start");
					intent.putExtra("id", id);
					intent.putExtra("playanim", true);
					intent.putExtra("bigplayer", isBigplayer);
		            sendStart(intent);
				}else{
					intent = new Intent("com.elritia.fm.stop");
		            activity.sendBroadcast(intent);
		            Toast.makeText(activity, activity.getResources().getString(R.string.no_available_network), Toast.LENGTH_SHORT).show();
		            return;
				}
			}else{
				FMPlayer.startPlay(null);
				intent = new Intent("com.elritia.fm.stop");
	            activity.sendBroadcast(intent);
				if(isShow){
					Toast.makeText(activity, activity.getResources().getString(R.string.no_play_url), Toast.LENGTH_SHORT).show();
				}
			}
			new LoadAsyn().executeOnExecutor(FmApp.executorService, id);
		}
	}

	Intent intent;

	/**
	 * FmService listens for the start broadcast only once it is created, so a service that is not
	 * running yet is handed the start with its own start as well.
	 */
	private void sendStart(Intent intent) {
		if (!FmService.isRun) {
			activity.startService(new Intent(intent).setClass(activity, FmService.class));
		}
		activity.sendBroadcast(intent);
	}

	/**
	 * Starts a station known only by id, using the FMRadio in BaseData.fmData. When it is found,
	 * FmApp.jmTable is replaced by a fresh table, so programme info of the previous station is
	 * dropped, and its URLs become the current list.
	 */
	private void initData() {
		if(id != null){
			FMRadio data = BaseData.fmData.getFMRadioById(id);
			if (data != null) {
				if(FmApp.jmTable != null){
					FmApp.jmTable = null;
				}
				FmApp.jmTable = new JMTable();
				FmApp.jmTable.setId(data.getFmId());
				FmApp.jmTable.setName(data.getFmName());
				FmApp.jmTable.setImg(data.getFmImage());
				FmApp.currentUrlDatas = data.getFmUrls();
				FmApp.jmTable.setCurrentJmInfo(null);
				FmApp.jmTable.setYesInfos(null);
				FmApp.jmTable.setTomInfos(null);
			}
			
			FmApp.executorService.submit(new Runnable() {  
				@Override
				public void run() {
					RadioData r_data = new RadioData();
					r_data.setI(Long.parseLong(data.getFmId()));
					r_data.setN(data.getFmName());
					r_data.setM(data.getFmImage());
					info = new RadioInfo();
					info.setRadioData(r_data);
					try {
						r_data.setI(Long.parseLong(id));
					} catch (Exception e) {
					}
					info.setList(FmApp.currentUrlDatas);
					BaseData.cacheInfo.saveHistory(info);
				}
			});
			
			// Big player path: the player activity opens with a slide transition and the schedule
			// load starts; no start broadcast is sent from here.
			if(isBigplayer){
				Intent i = new Intent();
				i.putExtra("isMin", false);
				i.setClass(activity, FMPlayerActivity.class);
				activity.startActivity(i);
		        ((Activity) activity).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				new LoadAsyn().executeOnExecutor(FmApp.executorService, id);
				
			}else{
				new LoadAsyn().executeOnExecutor(FmApp.executorService, id);
				if(!FmService.isRun){
					activity.startService(new Intent(activity, FmService.class));
				}
				FmApp.currentUrlIndex = 0;
				FmApp.currentUrlInfo = null; 
				// data is checked too, because after a failed lookup currentUrlDatas still holds
				// the previous station's list.
				if(data != null && FmApp.currentUrlDatas != null){
					if(FmApp.currentUrlDatas != null && FmApp.currentUrlDatas.size() >= 1){
						if(Tools.isNetworkAvailable(activity) || !isShow){
							intent = new Intent("com.elritia.fm.start");
							intent.putExtra("id", id);
							intent.putExtra("playanim", true);
							intent.putExtra("bigplayer", isBigplayer);
				            sendStart(intent);
						}else{
							intent = new Intent("com.elritia.fm.stop");
				            activity.sendBroadcast(intent);
				            Toast.makeText(activity, activity.getResources().getString(R.string.no_available_network), Toast.LENGTH_SHORT).show();
						}
					}else{
						intent = new Intent("com.elritia.fm.stop");
			            activity.sendBroadcast(intent);
						if(isShow){
							Toast.makeText(activity, activity.getResources().getString(R.string.no_play_url), Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(activity, activity.getResources().getString(R.string.no_play_url), Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
	
	
	/**
	 * Loads a station's schedule; params[0] is the station id, and v is the MD5 of that id
	 * followed by the key. All work, broadcasts included, happens in doInBackground on
	 * FmApp.executorService.
	 */
	class LoadAsyn extends AsyncTask<String, Void, Integer> {

		Parser parser;
		HttpCon con;

		@Override
		protected void onPreExecute() {
			parser = new Parser();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {

			String str = new HttpCon().getHttpPostReponse(
					"http://api.example/br.do?m=getJm2015", new Parmas("rId", params[0]), new Parmas("v", Tools.MD5
							(params[0]+"YOUR_DATA_KEY")));
			// Only state 0 applies a result; for any other state the two update broadcasts below
			// are still sent.
			int state = parser.getResultNoTip(activity, str);
			if (state == 0) {
				JMTable info = Parser.getJmTable(parser.getRe());
				// The reply replaces FmApp.jmTable only when its id equals the current table's, so
				// a late reply for a station already left does not overwrite the newer one.
				if(info.getId() != null && FmApp.jmTable != null && info.getId().equals(FmApp.jmTable.getId())){
					FmApp.jmTable = info;//节目列表和 所有的url
					Intent i = new Intent("com.elritia.fm.bigplayer");
					i.putExtra("info", info);
					activity.sendBroadcast(i);
					setCurrentFmData();
					
					if(FmApp.jmTable != null && !isShow){
						Tools.setEventU(activity,"look_channel", FmApp.jmTable.getName());						
						Intent it = new Intent();
						it.putExtra("fminfo", FmApp.jmTable);
						it.setClass(activity, FMPlayerActivity.class);
						// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is
						// not an Activity.
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(it);
					}
				}
			}
			// Sent on every outcome, so listeners refresh with whatever FmApp.jmTable holds,
			// possibly still the table set before the load.
			Intent intent = new Intent("com.elritia.fm.update.nm");
			intent.putExtra("jm", FmApp.jmTable);
			activity.sendBroadcast(intent);
			Intent intent2 = new Intent("com.elritia.fm.update.jm");
			activity.sendBroadcast(intent2);
			return state;
		}
		@Override
		protected void onPostExecute(Integer result) {
		}
	}
	
	/**
	 * Marks as current the programme whose id equals the table's JmId. For example, ids [a, b, c]
	 * with JmId "b" give position 1. With no match the position stays 0, so the first programme is
	 * chosen; a null or empty list clears the current programme.
	 */
	private void setCurrentFmData() {
		if (FmApp.jmTable != null) {
			String currentID = FmApp.jmTable.getJmId();// 获取当前节目单的ID
			int currentPosition = 0; // 记录当前ID在列表中的位置

			List<JMTable.JMInfo> jmList = FmApp.jmTable.getInfos(); // 节目单列表
			if (jmList != null) {
				for (int i = 0; i < jmList.size(); i++) {
					String id = jmList.get(i).getId();
					if (id.equals(currentID)) {
						currentPosition = i;
						break;
					}
				}
			}

			// 根据当前ID在节目单列表中的位置，将该节目设置为当前节目
			if (jmList!= null && jmList.size() > currentPosition) {
				FmApp.jmTable.setCurrentJmInfo(jmList.get(currentPosition));
			} else {
				FmApp.jmTable.setCurrentJmInfo(null);
			}
		}
	}

	/**
	 * Moves a label showing name from FmApp.startY down to the mini player, then hides it and
	 * starts the load. The views and startx are looked up only on first use, which also makes the
	 * mini player visible.
	 */
	private void setAnim(final  Activity activity, String name) {
		if(animation != null){
			animation.cancel();
		}
		if(musicIcon == null){
			musicIcon = (TextView)activity.findViewById(R.id.play_flag_icon);
			miniPlayerView = activity.findViewById(R.id.mini_player);
			miniPlayerView.setVisibility(View.VISIBLE);
			startx = (int) activity.getResources().getDimension(R.dimen.dimen_20);
		}
		
		if(musicIcon.getVisibility() == View.GONE){
			musicIcon.setVisibility(View.VISIBLE);
		}
		musicIcon.setText(name == null ? "":name);
		
		animation = new TranslateAnimation(startx, startx, FmApp.startY, miniPlayerView.getY()+startx);
		// Duration is the travel distance as a share of screen height: startY 300, mini player Y
		// 1660 and startx 40 on a 1600-pixel screen give 1400/1600×1000 = 875 ms; a distance of
		// zero or less falls back to 1000 ms.
		dur = (long) ((miniPlayerView.getY()+startx-FmApp.startY)*1.0f /(Tools.getScreenInfo(activity).getHeight())*1000);
		animation.setDuration(dur > 0 ? dur : 1000);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(musicIcon.getVisibility() == View.VISIBLE){
					musicIcon.setVisibility(View.GONE);
				}
				// FmApp.isPersonal is read when the animation ends, not when it starts.
				if(FmApp.isPersonal){
    				initFirstData(personal_name, personal_url);
				}else{
					initData();
				}
			}
		});
		musicIcon.startAnimation(animation);
	}

}

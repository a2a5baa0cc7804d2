/*
 * Builds the settings screen: switches for notifications and Wi-Fi-only, entry rows, and an
 * auto-rotating ad banner at the top. onResume starts LoadAdsImage on FmApp.executorService when
 * ads are enabled and none are shown yet. That task downloads a JSON list in the background and
 * loads each image from the SD cache, or from the network and then caches it, into mInfos. When
 * the task ends it posts message 3 to clearHandler, which moves mInfos into mList on the main
 * thread and calls addDataToPage to build pages and dots and start the 3-second timer. Timer ticks
 * only bump currentItem and post message 1, and onStop sets isLeave and stops the timer.
 */
package com.elritia.fm.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.elritia.fm.AboutActivity;
import com.elritia.fm.FeedBackActivity;
import com.elritia.fm.FmApp;
import com.elritia.fm.HomeFragmentActivity;
import com.elritia.fm.PersonalFMActivity;
import com.elritia.fm.R;
import com.elritia.fm.adapter.AdsAdapter;
import com.elritia.fm.entity.AdsInfo;
import com.elritia.fm.entity.Parmas;
import com.elritia.fm.entity.ScreenInfo;
import com.elritia.fm.net.HttpCon;
import com.elritia.fm.receiver.NetworkReceiver;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.SDCard;
import com.elritia.fm.util.Tools;
import com.elritia.fm.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so every background thread reports back through clearHandler and
 * handleMessage on the main thread. The message codes are 1 to advance the pager, 2 to rebuild
 * pages, 3 when the ad load has finished, and any other value to refresh the cache-size label.
 */
@SuppressLint("ClickableViewAccessibility")
public class SettingFragment extends Fragment implements Handler.Callback {


    private View view;
    private FragmentActivity activity;
    private View myJm;
    private ImageView swImage;
    private View switchView;

    private View feedbackView;
    private View aboutView;
    private View updateView;
    /**
     * Notification switch value, read from Tools at init and read again from storage on each tap
     * rather than trusted.
     */
    boolean state;
    private TextView version;
    private TextView acs_cl_tv;
    private View backView;
    private View scoreView;
    private View shareView;
    private ImageView circleDot;
    private ImageView wifiDot;
    private View myJm_flag;
    private View personalView;
    private View personal_flag;
    private ViewPager adPager;
    private LinearLayout flagLayout;
    private ImageView wifiImage;
    /**
     * Pager position shared across threads: the timer thread increments it, the main thread
     * applies it, and onPageSelected writes user swipes back into it.
     */
    private int currentItem;
    private AdsAdapter adapter;
    /**
     * Filled only by the background load; a new list is made on each run, and it becomes mList
     * only inside handleMessage(3).
     */
    private List<AdsInfo> mInfos;
    /**
     * The ads currently shown; a page's view id is used as the index into this list by adsOnclick.
     */
    List<AdsInfo> mList;
    RelativeLayout.LayoutParams params;
    /**
     * Banner pages, kept parallel to mImageButtons (one dot per page) and to mList.
     */
    private List<View> mViews;
    private List<ImageButton> mImageButtons;
    Timer timer;
    private myTask task;
    static final String TAG = "SettingFragment";
    /**
     * True from the start of a background load until handleMessage(3), so onResume never starts a
     * second load while one is running.
     */
    private boolean isLoading = false;
    /**
     * Whether a timer is running; it stops addDataToPage and onResume from restarting rotation
     * needlessly.
     */
    private boolean isStart = false;
    /**
     * Set in onStop so a load that finishes after the fragment has stopped does not start the
     * timer.
     */
    private boolean isLeave = false;
    /**
     * Created in initView on the UI thread, so its messages are handled on the main looper.
     */
    private Handler clearHandler;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so initView runs once per fragment instance even when the
        // fragment's view is recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.ac_setting, container, false);
            initView();
        }
        // A cached view may still belong to its previous container; it is detached first because a
        // view cannot be added to a second parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored in onAttach, which runs before onCreateView, so initView and the listeners can
        // use the FragmentActivity.
        this.activity = (FragmentActivity) activity;

        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        isLeave = false;
        // Three cases: ads disabled, so hide the banner; no ads yet, so hide it and load them
        // unless a load is running; ads present, so show them, restore the position and restart
        // rotation.
        if (!BaseData.loadWoXiu) {
            flagLayout.setVisibility(View.GONE);
            adPager.setVisibility(View.GONE);
        } else if (mList == null || mList.size() <= 0) {
            if (!isLoading && BaseData.loadWoXiu) {
                flagLayout.setVisibility(View.GONE);
                adPager.setVisibility(View.GONE);
                // The Integer[1] argument is ignored by doInBackground; the task runs on the app's
                // shared executor.
                new LoadAdsImage().executeOnExecutor(FmApp.executorService, new Integer[1]);
            }
        } else {
            if (BaseData.loadWoXiu && !isLoading) {
                flagLayout.setVisibility(View.VISIBLE);
                adPager.setVisibility(View.VISIBLE);
                adPager.setCurrentItem(currentItem);
                if (!isStart && !isLeave) {
                    startTimer();
                }
            }
        }
    }

    @Override
    public void onStop() {
        // isLeave is set before the timer stops, so a late load completion cannot restart rotation
        // after the fragment has stopped.
        isLeave = true;
        stopTimer();
        super.onStop();
    }

    private void initView() {
        myJm = view.findViewById(R.id.myJm);
        // Every row shares itemTouchListem, which tells rows apart by comparing view references.
        myJm.setOnTouchListener(itemTouchListem);
        state = Tools.getNotifyState(activity);
        ImageView imageView = (ImageView) view.findViewById(R.id.title_icon);
        imageView.setImageResource(R.drawable.s_fm_default_img);
        clearHandler = new Handler(this);
        backView = view.findViewById(R.id.ac_back_view);
        backView.setOnTouchListener(itemTouchListem);
        feedbackView = view.findViewById(R.id.acs_feedback);
        feedbackView.setOnTouchListener(itemTouchListem);
        wifiImage = (ImageView) view.findViewById(R.id.acs_wifi_image);
        // The Wi-Fi-only switch image mirrors the stored preference at build time.
        if (Tools.getWifiOnly(getActivity())) {
            wifiImage.setBackgroundResource(R.drawable.switch_on);
        } else {
            wifiImage.setBackgroundResource(R.drawable.switch_off);
        }
        wifiImage.setOnTouchListener(itemTouchListem);
        // The red dots stay visible until the user first taps their row; itemTouchListem clears
        // each stored flag.
        boolean wifiClickState = Tools.getWifiOnlyClick(activity);
        wifiDot = (ImageView) view.findViewById(R.id.wifi_circle_flag);
        wifiDot.setVisibility(wifiClickState ? View.VISIBLE : View.GONE);
        aboutView = view.findViewById(R.id.acs_about);
        aboutView.setOnTouchListener(itemTouchListem);
        shareView = view.findViewById(R.id.acs_share);
        shareView.setOnTouchListener(itemTouchListem);
        switchView = view.findViewById(R.id.acs_notify);
        personalView = view.findViewById(R.id.acs_personal);
        personalView.setOnTouchListener(itemTouchListem);
        switchView.setOnTouchListener(itemTouchListem);
        updateView = view.findViewById(R.id.acs_update);
        // The update row is shown only when BaseData.update equals "1"; comparing from the literal
        // side also covers a null value.
        updateView.setVisibility("1".equals(BaseData.update) ? View.VISIBLE : View.GONE);
        updateView.setOnTouchListener(itemTouchListem);
        personal_flag = view.findViewById(R.id.pl_circle_flag);
        personal_flag.setVisibility(Tools.getPersonalState(activity) ? View.VISIBLE : View.GONE);
        circleDot = (ImageView) view.findViewById(R.id.circle_flag);
        myJm_flag = view.findViewById(R.id.myjm_circle_flag);
        myJm_flag.setVisibility(Tools.getMyJmState(activity) ? View.VISIBLE : View.GONE);
        boolean shareState = Tools.getShareState(activity);
        circleDot.setVisibility(shareState ? View.VISIBLE : View.GONE);
        scoreView = view.findViewById(R.id.acs_score);
        scoreView.setOnTouchListener(itemTouchListem);
        acs_cl_tv = (TextView) view.findViewById(R.id.acs_cl_tv);
        swImage = (ImageView) view.findViewById(R.id.acs_n_image);
        swImage.setOnTouchListener(itemTouchListem);
        swImage.setBackgroundResource(state ? R.drawable.switch_on : R.drawable.switch_off);
        version = (TextView) view.findViewById(R.id.acs_c_version);
        version.setText(new StringBuilder(getResources().getString(R.string.
                current_version)).append(getVersionName()).toString());
        adPager = (ViewPager) view.findViewById(R.id.ad_pager);
        // Replace the pager's scroller so page changes run at a fixed speed
        try {
            // Uses reflection to replace ViewPager's private mScroller; any failure is swallowed,
            // and the pager keeps its default scroll speed.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(adPager
                    .getContext(), new AccelerateInterpolator());
            field.set(adPager, scroller);
            // Setting the duration after installing the scroller still works, because the pager
            // holds this same instance.
            scroller.setmDuration(500);
        } catch (Exception e) {
        }
        flagLayout = (LinearLayout) view.findViewById(R.id.flag);
        mList = new ArrayList<AdsInfo>();
        mViews = new ArrayList<View>();
        mImageButtons = new ArrayList<ImageButton>();
        ScreenInfo sc = Tools.getScreenInfo(activity);
        params = (RelativeLayout.LayoutParams) adPager.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The banner height scales a 300-pixel design height at a 720-pixel width; a
        // 1080-pixel-wide screen gets 300 * 1080 / 720 = 450.
        params.height = (int) (300f * sc.getWidth() / 720f);
        adPager.setLayoutParams(params);
        // The position starts at 300 rather than 0, and dots are picked by position modulo count;
        // with 4 ads, 300 % 4 = 0 selects the first dot.
        currentItem = 300;
        adapter = new AdsAdapter(mViews, mList);
        adPager.setAdapter(adapter);
        adPager.setCurrentItem(currentItem);
        adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page events are ignored while there are no pages or while the dot and page
                // counts differ, such as during a rebuild, so the two lists are never indexed out
                // of step.
                if (mViews.size() == 0 || mImageButtons.size() != mViews.size()) {
                    return;
                }
                currentItem = position;
                int len = mImageButtons.size();
                for (int i = 0; i < len; i++) {
                    mImageButtons.get(i).setBackgroundResource(R.drawable.circle_no_check);
                }
                // For example, position 302 with 3 dots gives 302 % 3 = 2, so the third dot is
                // checked.
                mImageButtons.get(position % mImageButtons.size()).setBackgroundResource(R.drawable.circle_checked);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Appends len pages and len dots. Ids continue from the current page count, so with 2 pages
     * and len 3 the new ids are 2, 3 and 4, matching their indexes in mList.
     */
    public void addViewToList(int len) {
        int start = mViews.size();
        for (int index = 0; index < len; index++) {
            ImageView v = new ImageView(activity);
            ScreenInfo sc = Tools.getScreenInfo(activity);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adPager.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = (int) (300f * sc.getWidth() / 720f);
            v.setLayoutParams(params);
            v.setId(start + index);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adsOnclick(v.getId());
                }
            });
            // Any touch other than up or cancel pauses rotation, and up or cancel restarts it with
            // a fresh 3-second delay. It returns false so the click listener still fires.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        startTimer();
                    } else {
                        stopTimer();
                    }

                    return false;
                }
            });
            ImageButton b = new ImageButton(activity);
            // Each dot is 10x10 pixels with a 10-pixel right margin; only the first new dot starts
            // checked.
            RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams(
                    10, 10);
            bParams.setMargins(0, 0, 10, 0);
            if (index == 0) {
                b.setBackgroundResource(R.drawable.circle_checked);
            } else {
                b.setBackgroundResource(R.drawable.circle_no_check);
            }
            b.setLayoutParams(bParams);
            flagLayout.addView(b);
            mImageButtons.add(b);
            mViews.add(v);
        }
    }

    /**
     * With len 0 this does nothing; otherwise mViews becomes a subList view of its first size
     * minus len pages, so 5 pages with len 2 keeps pages 0 to 2.
     */
    public void removeViewFromList(int len) {
        if (len == 0) {
            return;
        } else {
            mViews = mViews.subList(0, mViews.size() - len);
        }
    }

    /**
     * Brings the page count in line with mList. With no pages it rebuilds pages and dots from
     * scratch; with too few it appends the difference; otherwise it trims the extra (equal counts
     * trim 0). It returns early without an activity because creating views needs a context.
     */
    public void addDataToPage() {
        if (activity == null) {
            return;
        }
        if (mViews == null) {
            mViews = new ArrayList<View>();
        }
        if (mList != null && mList.size() > 0) {
            if (mViews.size() == 0) {
                // Clearing the dots and flagLayout before rebuilding keeps dots left from an
                // earlier load from piling up.
                mViews.clear();
                mImageButtons.clear();
                flagLayout.removeAllViews();
                addViewToList(mList.size());
            } else if (mViews.size() < mList.size()) {
                addViewToList(mList.size() - mViews.size());
            } else {
                removeViewFromList(mViews.size() - mList.size());
            }
            // The adapter gets the lists again each time because removeViewFromList may have
            // replaced the mViews object.
            adapter.setList(mViews);
            adapter.setData(mList);
            flagLayout.setVisibility(View.VISIBLE);
            adPager.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            // Rotation starts only if no timer is running and onStop has not run since the last
            // onResume.
            if (!isStart && !isLeave) {
                startTimer();
            }
        } else {
            // An empty or null mList hides the banner and leaves any existing pages in place.
            flagLayout.setVisibility(View.GONE);
            adPager.setVisibility(View.GONE);
        }

    }

    /**
     * Runs the network and disk work in doInBackground and hands the result to the UI only through
     * clearHandler; the Integer result is not used.
     */
    public class LoadAdsImage extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected void onPostExecute(Integer result) {
            try{
                // Completion is posted as message 3 instead of touching views here, and that
                // message is what clears isLoading and moves mInfos into mList. A
                // NullPointerException at this step is swallowed.
                clearHandler.sendEmptyMessage(3);
                super.onPostExecute(result);
            }catch (NullPointerException e){

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            LoadAdsImageFromNetwork();

            return 0;
        }

        /**
         * Expects an object whose "data" array holds items with name, downloadUrl, img, activity
         * and pack fields. Each image is taken from the SD cache, keyed by the MD5 of its img URL,
         * or else downloaded. An item whose image cannot be obtained is dropped, so list positions
         * can differ from JSON positions.
         */
        private boolean LoadAdsImageFromNetwork() {
            // Set on the background thread; it is reset only in handleMessage(3), which follows
            // every return from this method because onPostExecute always posts 3.
            isLoading = true;
            String infoString = getAdsInfoJson();
            if (infoString == null) {
                return false;
            } else {
                try {
                    JSONObject ja = new JSONObject(infoString);
                    JSONArray infoArray = ja.getJSONArray("data");
                    int len = infoArray.length();
                    // A fresh list on each run means the list already handed to mList is never
                    // modified by this thread.
                    mInfos = new ArrayList<AdsInfo>();
                    mInfos.clear();
                    for (int i = 0; i < len; i++) {
                        String channel = ((JSONObject) infoArray.opt(i)).getString("name");
                        String url = ((JSONObject) infoArray.opt(i)).getString("downloadUrl");
                        Bitmap b = LoadImageFromSD(((JSONObject) infoArray.opt(i)).getString("img"));
                        if (b != null) {
                            String ac_name = ((JSONObject) infoArray.opt(i)).getString("activity");
                            String pkg_name = ((JSONObject) infoArray.opt(i)).getString("pack");
                            mInfos.add(new AdsInfo(url, channel, ac_name, pkg_name, b));
                        } else {
                            // A cache miss downloads the image, and the item is kept only if
                            // saveBitmapToSD reports success; a null download fails that check.
                            b = getBitmap(((JSONObject) infoArray.opt(i)).getString("img"));
                            if (saveBitmapToSD(b, ((JSONObject) infoArray.opt(i)).getString("img"))) {
                                String ac_name = ((JSONObject) infoArray.opt(i)).getString("activity");
                                String pkg_name = ((JSONObject) infoArray.opt(i)).getString("pack");
                                mInfos.add(new AdsInfo(url, channel, ac_name, pkg_name, b));
                            }
                        }
                    }
                    // Returns true even if items were dropped. A JSON error falls through to
                    // false, and doInBackground ignores the return value either way.
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return false;
        }

        /**
         * Posts a single "v" parameter hashed with Tools.MD5 and returns the response body; a null
         * response ends the load with no new ads.
         */
        private String getAdsInfoJson() {
            HttpCon httpCon = new HttpCon();
            return httpCon.getHttpPostReponse("http://ads.example/br.do?m=getTjApps",
                    new Parmas("v", Tools.MD5("VERIFY_KEY_PLACEHOLDER")));
        }

        private Bitmap getBitmap(String urlString) {
            try {
                URL url = new URL(urlString);
                // The connection is wrapped by NBSInstrumentation before use. The whole stream is
                // decoded at once, and BitmapFactory returns null for data it cannot decode.
                HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();

                conn.disconnect();
                return bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Writes a full-quality JPEG to SD/WRADIO/cache_ads/MD5(url), the same path
         * LoadImageFromSD reads, so the next load hits the cache. It returns false for a null
         * bitmap or URL or a write error, and true when no SD card is present, so the downloaded
         * bitmap is still used.
         */
        private boolean saveBitmapToSD(Bitmap b, String url) {
            if (b == null || url == null) {
                return false;
            }
            if (SDCard.SDCardExist()) {
                StringBuilder path = new StringBuilder();
                path.append(SDCard.getSDCardPath()).append("/WRADIO/cache_ads/").append(Tools.MD5(url));
                File imFile = new File(path.toString());
                // Creates the cache directory on first use; without it the FileOutputStream would
                // fail.
                imFile.getParentFile().mkdirs();
                FileOutputStream out;
                try {
                    out = new FileOutputStream(imFile);
                    b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
            return true;
        }
    }

    /**
     * Called from the background task. It returns null when the cached file is missing, unreadable
     * or cannot be decoded, which makes the caller download the image again.
     */
    private Bitmap LoadImageFromSD(String name) {
        StringBuilder path = new StringBuilder();
        path.append(SDCard.getSDCardPath()).append("/WRADIO/cache_ads/").append(Tools.MD5(name));
        File imFile = new File(path.toString());
        if (imFile.exists()) {
            FileInputStream imgInputStream;
            try {
                imgInputStream = new FileInputStream(imFile);
                Bitmap bitmap = BitmapFactory.decodeStream(imgInputStream);
                imgInputStream.close();
                return bitmap;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Runs on the Timer's own thread, so it only advances currentItem and posts message 1; the
     * pager itself is moved on the main thread.
     */
    public class myTask extends TimerTask {

        @Override
        public void run() {
            System.out.println(currentItem);
            ++currentItem;
            clearHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Can be called more than once in a row: it cancels and clears the task and timer if present
     * and marks rotation as stopped.
     */
    public void stopTimer() {
        if (task != null) {
            task.cancel();
        }
        task = null;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        isStart = false;
        System.out.println("停止");
    }

    public void startTimer() {
        // Stopping first guarantees that only one timer ever exists, and that each call restarts
        // the countdown.
        stopTimer();
        timer = new Timer();
        task = new myTask();
        isStart = true;
        // The first tick comes after 3000 ms, then one every 3000 ms.
        timer.schedule(task, 3000, 3000);
    }

    /**
     * Reads versionName for this package from PackageManager; it stays null if the lookup throws
     * NameNotFoundException.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packInfo;
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * ListenerTouch
     */
    View.OnTouchListener itemTouchListem = new View.OnTouchListener() {

        // Acts only on ACTION_UP and always returns false, so touches are never consumed. The
        // Wi-Fi check sits outside the else-if chain, which handles the other rows.
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Flips the stored Wi-Fi-only preference. Turning it on registers the shared
                // HomeFragmentActivity.networkReceiver for CONNECTIVITY_ACTION, and turning it off
                // unregisters it, ignoring errors such as when the receiver is not registered.
                if (v == wifiImage) {
                    Tools.saveWifiOnlyClick(activity, false);
                    wifiDot.setVisibility(View.GONE);
                    boolean state = Tools.getWifiOnly(activity);
                    if (state) {
                        wifiImage.setBackgroundResource(R.drawable.switch_off);
                        Tools.saveWifiOnly(activity, false);
                        if (HomeFragmentActivity.networkReceiver != null) {
                            try {
                                activity
                                        .unregisterReceiver(HomeFragmentActivity.networkReceiver);
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        wifiImage.setBackgroundResource(R.drawable.switch_on);
                        Tools.saveWifiOnly(activity, true);
                        // The receiver is created lazily and held in a static field, so the same
                        // instance can be unregistered later.
                        if (HomeFragmentActivity.networkReceiver == null) {
                            HomeFragmentActivity.networkReceiver = new NetworkReceiver();
                        }
                        IntentFilter filter = new IntentFilter(
                                ConnectivityManager.CONNECTIVITY_ACTION);
                        activity.registerReceiver(
                                HomeFragmentActivity.networkReceiver, filter);
                    }
                }
                // Clears this row's dot and pushes a ClockListFragment through the host, which
                // must be a HomeFragmentActivity for the cast to succeed.
                if (v == myJm) {
                    myJm_flag.setVisibility(View.GONE);
                    Tools.saveMyJmState(activity, false);
                    ((HomeFragmentActivity) activity).addFragmentToStack(ClockListFragment.newInstance(true));
                } else if (v == personalView) {
                    Tools.savePersonalState(activity, false);
                    personal_flag.findViewById(R.id.pl_circle_flag).setVisibility(View.GONE);
                    activity.startActivity(new Intent(activity, PersonalFMActivity.class));
                    activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else if (v == backView) {
                    ((HomeFragmentActivity) activity).removeNormalListFragmentFromStack();
                } else if (v == feedbackView) {
                    activity.startActivity(new Intent(activity, FeedBackActivity.class));
                    activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else if (v == aboutView) {
                    activity.startActivity(new Intent(activity, AboutActivity.class));
                    activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else if (shareView == v) {
                    // Opens the share sheet, then clears the share dot and its stored flag.
                    showShare();
                    Tools.saveShareState(activity, false);
                    circleDot.setVisibility(View.GONE);
                } else if (v == updateView) {
                    // The listener is installed before forceUpdate so that the result of this
                    // check reaches it. Statuses other than 0 to 3 give the user no feedback.
                    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                        @Override
                        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                            switch (updateStatus) {
                                case 0: { // has update
                                    UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
                                    break;
                                }
                                case 1: { // has no update
                                    Toast.makeText(activity, activity.getResources().getString(R.string.already_new_version),
                                            Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case 2: { // none wifi
                                    Toast.makeText(activity, activity.getResources().getString(R.string.update_only_wifi),
                                            Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case 3: { // time out
                                    Toast.makeText(activity, activity.getResources().
                                            getString(R.string.time_out), Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                        }
                    });
                    UmengUpdateAgent.forceUpdate(activity);
                } else if (v == swImage) {
                    // Off stops push work; on stores the state and starts push with the api_key
                    // value read from the app's metadata.
                    state = Tools.getNotifyState(activity);
                    if (state) {
                        swImage.setBackgroundResource(R.drawable.switch_off);
                        Tools.saveNotifyState(activity, false);
                        PushManager.stopWork(activity);
                    } else {
                        swImage.setBackgroundResource(R.drawable.switch_on);
                        Tools.saveNotifyState(activity, true);
                        PushManager.startWork(activity.getApplicationContext(), 0, Utils.getMetaValue
                                (activity, "api_key"));
                    }
                } else if (v == scoreView) {
                    try {
                        // Opens the store listing through a market: URI; any exception, such as no
                        // app handling that URI, is swallowed.
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse("market://details?id=com.elritia.fm"));
                        activity.startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            }
            return false;

        }
    };

    /**
     * ClearCache
     */
    public void clearCache() {
        // Deletion runs on a new thread, and message 0 is posted only afterwards, so the label
        // updates on the main thread once the files are gone.
        new Thread(new Runnable() {
            public void run() {
                deleteCacheFile(new File(SDCard.getSDCardPath()
                        + "/WRADIO/cache_image/"));
                clearHandler.sendEmptyMessage(0);
            }
        }).start();

    }

    /**
     * Sums file lengths recursively; a folder whose listFiles returns null adds 0. A folder
     * holding a 1 MB file plus a subfolder with 2 MB returns 3 MB.
     */
    public long getFileSize(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        if (flist != null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size += getFileSize(flist[i]);
                } else {
                    size += flist[i].length();
                }
            }
            return size;
        }
        return size;
    }

    /**
     * delete file
     *
     * @param file
     */
    private void deleteCacheFile(File file) {
        // Deletes files recursively but leaves the folders themselves in place; a null listing is
        // skipped.
        if (file.isFile()) {
            file.delete();
        } else {
            File[] list = file.listFiles();
            if (list != null) {
                for (File f : list) {
                    deleteCacheFile(f);
                }
            }

        }
    }

    /**
     * Byte count used by the cache-size label branch of handleMessage.
     */
    private long fileSize = 0;

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            // A tick with no pages stops the timer instead of moving an empty pager.
            if (mViews == null || mViews.size() == 0) {
                stopTimer();
            } else {
                adPager.setCurrentItem(currentItem);
            }
        } else if (msg.what == 2) addDataToPage();
        else if (msg.what == 3) {
            // Clearing isLoading here, on the main thread, lets a later onResume start a new load.
            isLoading = false;
            if (mList != null) {
                // The previous list is emptied before mList switches to the newly loaded one.
                mList.clear();
            }
            mList = mInfos;
            addDataToPage();
            return false;
        } else {
            // fileSize is reset to 0 before formatting, so after a clear the label reads 0.0M.
            // With the "0.0" pattern, 1572864 bytes would show as 1.5M.
            fileSize = 0;
            DecimalFormat df = new DecimalFormat();
            String style = "0.0";
            df.applyPattern(style);
            String fileSizeStr = new StringBuilder(String.valueOf(df
                    .format((double) fileSize / 1024 / 1024))).append("M")
                    .toString();
            acs_cl_tv.setText(fileSizeStr);
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume.
        MobclickAgent.onPageEnd(TAG);
    }

    private void showShare() {
        // Clears BaseData.isVIPList before showing the share sheet held in Tools.oks.
        BaseData.isVIPList = false;
        Tools.oks.show(activity);
    }

    /**
     * position is the tapped page's view id, which is an index into mList. It first tries to
     * launch the ad's app by package and activity name. Any exception, such as the app not being
     * installed, falls back to downloading from the ad's URL, and an app_download event with the
     * channel is logged only when Tools.downFile returns true.
     */
    public void adsOnclick(int position) {
        try {
            System.out.println("点击位置:" + position);
            System.out.println("activity Name:" + mList.get(position).getActivityName() + "\nPKGName:" + mList.get(position).getPackageName());
            ComponentName componet = new ComponentName(mList.get(position).getPackageName(),
                    mList.get(position).getActivityName());
            Intent i = new Intent();
            i.setComponent(componet);
            startActivity(i);
        } catch (Exception e) {
            if (Tools.downFile(mList.get(position).getUrl(), activity)) {
                Map<String, String> map_value = new HashMap<String, String>();
                map_value.put("user_photo", mList.get(position).getChannel());
                MobclickAgent.onEvent(activity, "app_download", map_value);
            }

        }
    }

    @SuppressWarnings("unused")
    public class RightInTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.5f;

        /**
         * Pages at or left of centre keep their normal slide. A page to the right stays in place
         * while fading and shrinking: at 0.5 the alpha is 0.5, translation cancels half the width,
         * and scale is 0.5 + 0.5 * 0.5 = 0.75.
         */
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }


    /**
     * Makes every page scroll take mDuration milliseconds whatever the pager asks for; the default
     * is 1000 ms, and initView sets 500.
     */
    public class FixedSpeedScroller extends Scroller {

        private int mDuration = 1000;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * Both overloads pass mDuration to the five-argument super call, so the pager's own
         * duration is always overridden.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        /**
         * A new duration applies only to scrolls started after the call.
         */
        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }
    }
}

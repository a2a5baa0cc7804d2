/*
 * Shows one day's program guide for the current station as a scrolling column of rows. From each
 * row the user can replay a finished program, go back to the live broadcast, or book or cancel a
 * reminder alarm for a later one. newInstance stores the list and a day code: 0 rows offer replay,
 * 2 rows offer reminders keyed one day ahead, and 1 rows choose by comparing their times with the
 * clock. onViewCreated schedules loadItem, which builds the rows and their click handlers. The
 * highlighted row is shared with the rest of the app through FmApp.showDay, showIndex and showId,
 * which loadItem, the row click and refresh all read or write.
 */
package com.elritia.fm.fragment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.br.data.ListViewItemData;
import com.elritia.fm.FMPlayerActivity;
import com.elritia.fm.FmApp;
import com.elritia.fm.R;
import com.elritia.fm.entity.ClockSetData;
import com.elritia.fm.entity.JMTable;
import com.elritia.fm.entity.Parmas;
import com.elritia.fm.media.FMPlayer;
import com.elritia.fm.net.HttpCon;
import com.elritia.fm.net.LoadProgramInfo;
import com.elritia.fm.receiver.NormalAlarmReceiver;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.DateUtil;
import com.elritia.fm.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：节目单条目项Fragment
 * 进行相关项目数据信息展示
 */
@SuppressLint("InflateParams")
public class ProgramItemFragment extends Fragment {
    /**
     * Every element is cast to JMTable.JMInfo in loadItem, so the list must hold only that type. A
     * null or empty list leaves sv and con unset, and then loadItem and refresh do nothing.
     */
    private List<ListViewItemData> mList;
    /**
     * Inflated once and kept, so later onCreateView calls reuse the same view and its built rows.
     */
    private View v;
    LinearLayout con;
    /**
     * Row height in pixels from the dimen resource. Multiplied by currentSelectPosition to get the
     * scroll offset: if it resolves to 104 px and the on-air row is index 5, the list scrolls to
     * 520.
     */
    private int itemHeight = 0;
    LayoutInflater inflater;
    /**
     * Index of the on-air row, set only for day 1. It stays 0 otherwise, so the list opens at the
     * top.
     */
    private int currentSelectPosition = 0;
    ScrollView sv;
    private int day;
    /**
     * Created only by showDialog; loadItem dismisses it inside a try that ignores any exception,
     * including a null dialog.
     */
    ProgressDialog dialog;
    /**
     * Animation of the on-air row; the thread started in loadItem restarts it every two seconds.
     */
    AnimationDrawable drawable;
    AlarmManager alarmManager;

    /**
     * Fields are set directly on the new instance, so mList and day must be given here before the
     * fragment is shown; initViews reads mList as soon as the view is inflated.
     */
    public static ProgramItemFragment newInstance(List<ListViewItemData> mList, int day) {
        ProgramItemFragment p = new ProgramItemFragment();
        p.mList = mList;
        p.day = day;
        return p;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Ends the thread that loadItem starts for the program on the air.
        isRun = false;
        super.onDestroy();
    }

    /**
     * Loop condition of the on-air animation thread; it stays true until onDestroy clears it.
     */
    boolean isRun = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating only the first time keeps the rows already built when the fragment's view is
        // requested again.
        if (v == null) {
            v = inflater.inflate(R.layout.fr_program, container, false);
            initViews();
        }
        // A view can have only one parent, so the kept view is detached from its old container
        // before being returned; otherwise adding it again would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        // Translucent white: alpha 0x99 over white.
        v.setBackgroundColor(Color.parseColor("#99ffffff"));
        return v;
    }

    public void initViews() {
        // Views are looked up only when there is data, which is what the null checks in loadItem
        // and refresh depend on.
        if (mList != null && mList.size() > 0) {
            itemHeight = (int) getResources().getDimension(R.dimen.dimen_52);
            sv = ((ScrollView) v.findViewById(R.id.sv));
            con = ((LinearLayout) v.findViewById(R.id.fr_p_con));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Handler is created on the main thread, so loadItem runs there 100 ms after the view
        // exists.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadItem();
            }
        }, 100);
    }

    /**
     * 加载节目单点播信息
     */
    @SuppressWarnings("deprecation")
    private void loadItem() {
        // A guide closed within the delay has left its activity.
        if (null != con && null != getActivity()) {
            // Clearing first means a repeated call rebuilds the rows instead of appending
            // duplicates.
            con.removeAllViews();
            inflater = getActivity().getLayoutInflater();
            for (int i = 0; i < mList.size(); i++) {
                JMTable.JMInfo data = (JMTable.JMInfo) mList.get(i);
                //加载点播项单体布局
                View item = inflater.inflate(R.layout.program_item, null);
                TextView name = ((TextView) item.findViewById(R.id.pi_name));
                TextView time = ((TextView) item.findViewById(R.id.pi_time));
                /** 时间 **/
                String startTime = data.getStartTime();
                // End time is derived from the start time and duration by DateUtil and used both
                // for display and for the on-air test.
                String endTime = DateUtil.formatEndTime(startTime, data.getDuration());
                time.setText(data.getStartTime() + " - " + endTime);
                /** 名称 **/
                name.setText(data.getName());
                final JMTable.JMInfo curInfo = (JMTable.JMInfo) mList.get(i);
                final String n = data.getName();
                final Button huiTingView = (Button) item.findViewById(R.id.huiting);
                // A row is red when its day, index and station all match the last replay choice;
                // FmApp.showId must not be null here.
                if (FmApp.showDay == day &&
                        FmApp.showIndex == i && FmApp.showId.equals(FmApp.jmTable.getId())) {
                    name.setTextColor(getResources().getColor(
                            R.color.holo_red_dark));
                    time.setTextColor(getResources().getColor(
                            R.color.holo_red_dark));
                    huiTingView.setTextColor(getResources().getColor(
                            R.color.holo_red_dark));
                }
                final ImageButton addclockButton = ((ImageButton) item.findViewById(R.id.add_clock));
                // The tag carries the row index; the click handler reads it back to store
                // showIndex and to pick which row turns red.
                item.setTag(i);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reminder branch: every day 2 row, or a day 1 row starting later today.
                        // At 14:00 a day 1 row "15:30" gives today 15:30 in millis, which is
                        // greater than now, so a tap toggles its reminder.
                        if (day == 2 || (day == 1 && getTimeFromString(startTime) > System.currentTimeMillis())) {
                            addClockClick(v.findViewById(R.id.add_clock), n, startTime);
                        } else if (null != startTime) {
                            // A day 1 row whose start is past and end is still ahead is on the
                            // air, so the tap returns to the live stream.
                            if (day == 1 && getTimeFromString(startTime) < System.currentTimeMillis() &&
                                    System.currentTimeMillis() < getTimeFromString(endTime)){
                                birdClick();
                            } else {
                                // Replay branch. The last LoadUrl argument is "1" for day 0 and
                                // "2" for day 1; day 2 never gets here because the first branch
                                // takes all its rows.
                                FMPlayer.setIsPlayBack(true);
                                if (day == 0) {
                                    new LoadUrl().execute(FmApp.jmTable.getId(), startTime, endTime, "1");
                                } else if (day == 1) {
                                    new LoadUrl().execute(FmApp.jmTable.getId(), startTime, endTime, "2");
                                }
                                // The chosen program and highlight position are recorded at once,
                                // before the replay address arrives.
                                FmApp.jmTable.setCurrentJmInfo(curInfo);
                                Tools.setEventU(getActivity(), "ht_jm", curInfo.getName());
                                FmApp.showDay = day;
                                FmApp.showIndex = Integer.valueOf(v.getTag().toString());
                                FmApp.showId = FmApp.jmTable.getId();
                                // Repaints all rows: the tapped row red and every other row black.
                                for (int index = 0; index < con.getChildCount(); index++) {
                                    if ((Integer) v.getTag() == index) {
                                        ((TextView) con.getChildAt(index).findViewById(
                                                R.id.pi_name)).setTextColor(getResources()
                                                .getColor(R.color.holo_red_dark));
                                        ((TextView) con.getChildAt(index).findViewById(
                                                R.id.pi_time)).setTextColor(getResources().getColor(
                                                R.color.holo_red_dark));
                                        ((Button) con.getChildAt(index).findViewById(
                                                R.id.huiting)).setTextColor(getResources().getColor(
                                                R.color.holo_red_dark));
                                    } else {
                                        ((TextView) con.getChildAt(index).findViewById(
                                                R.id.pi_name)).setTextColor(getResources().getColor(
                                                R.color.black));
                                        ((TextView) con.getChildAt(index).findViewById(
                                                R.id.pi_time)).setTextColor(getResources().getColor(
                                                R.color.black));
                                        ((Button) con.getChildAt(index).findViewById(
                                                R.id.huiting)).setTextColor(getResources().getColor(
                                                R.color.black));
                                    }
                                }
                            }
                            ((FMPlayerActivity) getActivity()).removeFragmentFromStack();
                        }
                    }
                });
                // Per-day visibility: day 0 shows the replay button, day 2 the reminder button,
                // and day 1 decides per row below.
                if (day == 0) {
                    huiTingView.setVisibility(View.VISIBLE);
                } else if (day == 2) {
                    /** 组织预定提示 **/
                    if (BaseData.cacheInfo.isClock(FmApp.jmTable.getId(),
                            (getTimeFromString(startTime) + 24*60*60*1000L) + "")) {
                        // Day 2 bookings are stored under today's clock time plus 24 hours, the
                        // same key addClockClick uses, so an existing booking shows the filled
                        // icon.
                        addclockButton.setImageResource(R.drawable.ydbt2);
                    }
                    addclockButton.setVisibility(View.VISIBLE);

                } else if (day == 1) {
                    /** 组织预定提示 **/
                    if (getTimeFromString(startTime) < System.currentTimeMillis()
                            && System.currentTimeMillis() < getTimeFromString(endTime)) {
                        // The on-air row of day 1 gets the animated marker and becomes the scroll
                        // target.
                        final ImageButton bird = (ImageButton) item
                                .findViewById(R.id.bird_image);
                        currentSelectPosition = i;
                        bird.setVisibility(View.VISIBLE);
                        bird.setImageResource(R.anim.jm_bird);
                        bird.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The marker only goes live when a replay is playing; during live
                                // play the tap does nothing.
                                if (FMPlayer.getIsPlayBack()) {
                                    birdClick();
                                }
                            }
                        });
                        drawable = (AnimationDrawable) bird.getDrawable();
                        drawable.start();
                        // Restarts the one-shot animation every two seconds until isRun is
                        // cleared. The drawable field points to the last on-air row built, and the
                        // loop may take up to one more sleep to notice the flag.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (isRun) {
                                    try{
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {

                                    }
                                    // After the fragment detaches, getActivity returns null, so
                                    // the restart is skipped instead of posted.
                                    if (null != getActivity()) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                drawable.stop();
                                                drawable.start();
                                            }
                                        });
                                    }
                                }
                            }
                        }).start();
                    }
                    // Day 1 bookings use today's start time without a shift.
                    if (BaseData.cacheInfo.isClock(FmApp.jmTable.getId(), getTimeFromString(startTime) + "")) {
                        addclockButton.setImageResource(R.drawable.ydbt2);
                    }
                    addclockButton.setVisibility(View.VISIBLE);
                    huiTingView.setVisibility(View.VISIBLE);
                    // Day 1 rows: finished rows show only replay, the on-air row shows neither
                    // button, and future rows show only the reminder.
                    if (getTimeFromString(startTime) < System.currentTimeMillis()) {
                        addclockButton.setVisibility(View.GONE);
                        if (getTimeFromString(endTime) > System.currentTimeMillis()) {
                            huiTingView.setVisibility(View.GONE);
                        }
                    } else {
                        huiTingView.setVisibility(View.GONE);
                    }
                }
                con.addView(item);
            }
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            Handler mHandler = new android.os.Handler();
            // Posting lets the new rows be laid out first; ScrollView limits scrollTo to its
            // child's size, which is zero before layout.
            mHandler.post(new Runnable() {
                public void run() {
                    if (null != sv) {
                        sv.scrollTo(0, currentSelectPosition * itemHeight);
                    }
                }
            });
        }
    }
    /**************************************
     * 点击正在播出的节目后触发的操作
     **************************************/
    private void birdClick() {
        // Hands the current station to LoadProgramInfo to return to live play, then closes the
        // guide.
        new LoadProgramInfo(getActivity(), FmApp.jmTable.getId(),
                FmApp.jmTable.getName(), false, true);
        ((FMPlayerActivity) getActivity()).removeFragmentFromStack();
    }

    /**
     * Chooses the alarm time and the booking key. A day 1 row "08:00" uses today 08:00; any other
     * day adds 86,400,000 ms, so the same row means tomorrow 08:00. An existing booking is
     * cancelled and a missing one is created.
     */
    private void addClockClick(View view, String n, String time) {
        if (day == 1) {
            if (BaseData.cacheInfo.isClock(FmApp.jmTable.getId(), getTimeFromString(time) + "")) {
                cancle(view, n, getTimeFromString(time));
            } else {
                book(view, n, getTimeFromString(time));
            }
        } else {
            if (BaseData.cacheInfo.isClock(FmApp.jmTable.getId(),
                    (getTimeFromString(time) + 24 * 60 * 60 * 1000L) + "")) {
                cancle(view, n, getTimeFromString(time) + 24 * 60 * 60 * 1000L);
            } else {
                book(view, n, getTimeFromString(time) + 24 * 60 * 60 * 1000L);
            }
        }
    }

    /**
     * Restores the empty icon and removes the booking from the cache under the same station and
     * time key used to save it.
     */
    private void cancle(View v, String n, long time) {
        ((ImageButton) v).setImageResource(R.drawable.ydbt1);
        BaseData.cacheInfo.deleteClockTime("" + FmApp.jmTable.getId(), n, time + "");
        Toast.makeText(
                getActivity(),
                getString(R.string.order_jm_cancle) + n, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Fills the icon, logs the "jm_book" analytics event, then saves the booking and schedules its
     * alarm.
     */
    private void book(View v, String n, long time) {
        ((ImageButton) v).setImageResource(R.drawable.ydbt2);
        MobclickAgent.onEvent(getActivity(), "jm_book");
        saveClock(time, n);
        Toast.makeText(getActivity(),
                n + getString(R.string.order_jm_com), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Applies the same red and black rule as loadItem to the existing rows, so a replay chosen
     * elsewhere shows when the guide returns.
     */
    public void refresh() {
        if (null != con) {
            for (int index = 0; index < con.getChildCount(); index++) {
                if (index == FmApp.showIndex &&
                        day == FmApp.showDay
                        && FmApp.showId.equals(FmApp.jmTable.getId())) {
                    ((TextView) con.getChildAt(index).findViewById(
                            R.id.pi_name)).setTextColor(getResources()
                            .getColor(R.color.holo_red_dark));
                    ((TextView) con.getChildAt(index).findViewById(
                            R.id.pi_time)).setTextColor(getResources().getColor(
                            R.color.holo_red_dark));
                    ((Button) con.getChildAt(index).findViewById(
                            R.id.huiting)).setTextColor(
                            getResources().getColor(
                                    R.color.holo_red_dark));
                } else {
                    ((TextView) con.getChildAt(index).findViewById(
                            R.id.pi_name)).setTextColor(getResources().getColor(
                            R.color.black));
                    ((TextView) con.getChildAt(index).findViewById(
                            R.id.pi_time)).setTextColor(getResources().getColor(
                            R.color.black));
                    ((Button) con.getChildAt(index).findViewById(
                            R.id.huiting)).setTextColor(getResources().getColor(
                            R.color.black));
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Colors are refreshed before the fragment becomes visible again.
        refresh();
        super.onResume();
    }

    /**
     * 获取回听播放的地址
     */
    public class LoadUrl extends AsyncTask<String, Void, String> {
        // The fragment is off the screen when the address comes, so the broadcasts go through the activity it had.
        Context context = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when the response is empty, is not JSON or has no "data" key;
            // onPostExecute then does nothing.
            String s = null;
            // Posts the station id, start, end and day code. The "v" field is the MD5 of the id,
            // start and end plus a fixed suffix; the day code is not part of it.
            String result = new HttpCon().getHttpPostReponse(
                    "http://radio.example/br.do?m=playBack",
                    new Parmas("rId", params[0]), new Parmas("startTime",
                            params[1]), new Parmas("endTime", params[2]),
                    new Parmas("cd", params[3]), new Parmas(
                            "v", Tools.MD5(params[0] + params[1]
                            + params[2] + "SIGN_SALT_PLACEHOLDER")));
            if (null != result && !result.equals("")) {
                try {
                    JSONObject json = new JSONObject(result);
                    // getString throws JSONException when the key is missing, which the catch
                    // below turns into a null result.
                    s = json.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (null != result && !result.equals("")) {
                //播放回听地址
                FMPlayer.startPlay(result);
                FMPlayer.setIsPlayBack(true);
                // Two broadcasts tell listeners that playback started and that it is a replay.
                Intent intent = new Intent("com.elritia.fm.start");
                context.sendBroadcast(intent);
                Intent i = new Intent("com.elritia.fm.playback");
                context.sendBroadcast(i);
            }
        }

    }
    /**
     * 获取时间的long值
     * @param time
     */
    private long getTimeFromString(String time) {
        // Turns "HH:mm" into today's epoch millis in the local zone, with seconds and millis
        // zeroed: "07:30" gives today 07:30:00.000. Text without a colon or with non-numeric parts
        // gives 0, which compares as long past. Calendar is lenient by default, so "24:00" rolls
        // over to tomorrow 00:00.
        Calendar calendar = Calendar.getInstance();
        int index = time.indexOf(":");
        if (index >= 0) {
            String hour = time.substring(0, index);
            String minu = time.substring(index + 1, time.length());
            try {
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                calendar.set(Calendar.MINUTE, Integer.parseInt(minu));
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            } catch (Exception e) {
                return 0;
            }
            return calendar.getTimeInMillis();
        }
        return 0;
    }

    /**
     * 保存闹钟
     * @param startTime
     * @param name
     */
    @SuppressWarnings("all")
    private void saveClock(Long startTime, String name) {
        // The index 1000 plus the stored clock count doubles as the PendingIntent request code,
        // which keeps each booking's alarm separate.
        ClockSetData data = new ClockSetData();
        int count = BaseData.cacheInfo.getClockCount();
        data.setId(FmApp.jmTable.getId() + "");
        data.setIndex(1000 + count);
        data.setSelected(true);
        data.setClockTime(startTime + "");
        data.setName(name);
        data.setState("2");
        data.setList(BaseData.fmData
                .getUrlsById(FmApp.jmTable.getId() + ""));
        data.setRepeateCycle(FmApp.jmTable.getName());
        // An existing entry for this time is updated; a result of zero or less makes the code
        // insert a new one instead.
        int index = BaseData.cacheInfo.updateClockTime(data, startTime);
        if (index <= 0) {
            BaseData.cacheInfo.saveClockTime(data);
        }
        Intent intent = new Intent(getActivity(),
                NormalAlarmReceiver.class);
        intent.putExtra("n", FmApp.jmTable.getName());
        // The same request code and intent match an existing PendingIntent, so cancelling first
        // and then setting replaces any earlier alarm with that code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
                data.getIndex(), intent, 0);
        alarmManager = (AlarmManager) getActivity().getSystemService(
                Context.ALARM_SERVICE);
        long atTime = Long.parseLong(data.getClockTime());
        alarmManager.cancel(pendingIntent);
        // RTC_WAKEUP fires at the wall-clock time stored in the booking and wakes the device if it
        // is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, atTime, pendingIntent);
    }

    /**
     * 显示进度条框
     */
    public void showDialog() {
        // The dialog is built once and reused; later calls only show it again if it is hidden.
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(getActivity().getResources().getString(R.string.data_loading));
            dialog.show();
        } else {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }
}

/*
 * Shows the alarm list in one of two modes, chosen by the "isJm" argument. In normal mode, an
 * add-alarm header row sits above the alarms. The edit button toggles a selection mode, and
 * leaving that mode cancels and deletes the selected alarms. In isJm mode there is no header, the
 * edit button is hidden, and tapping a row only toggles its selection. Rows come from
 * BaseData.cacheInfo.getClockSetDatas(isJm), read in initView and again in update on every
 * onResume, and are always bound through a newly built ClockSetAdapter. When an isJm page stops, a
 * background thread calls deleteClockTime("-1") on the cache.
 */
package com.elritia.fm.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.fm.HomeFragmentActivity;
import com.elritia.fm.R;
import com.elritia.fm.adapter.ClockSetAdapter;
import com.elritia.fm.entity.ClockSetData;
import com.elritia.fm.receiver.NormalAlarmReceiver;
import com.elritia.fm.util.BaseData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnTouchListener only for its own root view; onTouch consumes every touch, so taps on
 * empty areas of this page do not fall through to views drawn below it.
 */
public class ClockListFragment extends Fragment implements View.OnTouchListener
{
    static final String TAG = "ClockListFragment";
    /**
     * Inflated once and kept, so the same view tree is reused each time the fragment's view is
     * recreated.
     */
    private View        view;

    /**
     * 定时闹铃共用类
     */
    private AlarmManager alarmManager;
    /**
     * 编辑按钮
     */
    private Button      edBtn;
    /**
     * 返回按钮
     */
    private View        backView;
    /**
     * 添加控件
     */
    private View        addView;
    /**
     * ListView Adapter
     */
    private ClockSetAdapter adapter;
    /**
     * 定时列表数据
     */
    private List<ClockSetData> list;
    private LayoutInflater     inflater;
    private ListView           listView;
    /**
     * The clickable part of the header row; it is made non-clickable in initView.
     */
    private View               addClockView;
    /**
     * 标题
     */
    private TextView           title;

    /**
     * Read from the arguments in initView; it selects both the data set and the click behaviour.
     */
    boolean                     isJm = false;
    /**
     * 是否为编辑状态
     */
    boolean                     isEdit = false;
    /**
     * Same as newInstance(false): a normal alarm list with the add header and edit button.
     */
    public static ClockListFragment newInstance()
    {
        ClockListFragment c = new ClockListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isJm", false);
        c.setArguments(bundle);
        return c;
    }
    public static ClockListFragment newInstance(boolean isJm)
    {
        ClockListFragment c = new ClockListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isJm", isJm);
        c.setArguments(bundle);
        return c;
    }

    /**
     * The cached view may still be attached to the container from an earlier creation. A view can
     * only have one parent, so it is detached before being returned. initView runs on every call,
     * so listeners and list data are rebound each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        if (view == null)
        {
            view = inflater.inflate(R.layout.ac_clock_list, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
        {
            parent.removeView(view);
        }
        initView();
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        view.setOnTouchListener(this);
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning true marks the event as handled, so it is not dispatched any further.
        return true;
    }
    /**
     * 点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // This listener is only attached to backView, so this is its only branch.
            if (v == backView)
            {
                ((HomeFragmentActivity)getActivity()).removeNormalListFragmentFromStack();
            }
        }
    };

    private void initView()
    {
        alarmManager = (AlarmManager) getActivity().getSystemService(
                Context.ALARM_SERVICE);
        // Expects the fragment to come from newInstance, which always puts "isJm" into the
        // arguments; without arguments this call would throw.
        isJm = getArguments().getBoolean("isJm");
        ((ImageView)view.findViewById(R.id.title_icon)).setImageResource(R.drawable.s_fm_default_img);
        // Only the isJm page replaces the title text; the normal page keeps the title from the
        // layout.
        if (isJm)
        {
            title = (TextView) view.findViewById(R.id.title_name);
            title.setText(getString(R.string.myjm));
        }
        //删除或编辑列表
        edBtn = (Button) view.findViewById(R.id.ib_edit);
        edBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isEdit)
                {
                    edBtn.setText(getString(R.string.edit));
                    isEdit = false;
                    // Leaving edit mode cancels and deletes every selected alarm.
                    // AlarmManager.cancel only removes an alarm whose PendingIntent matches this
                    // one in request code and Intent (extras ignored).
                    for (int i = 0; i < list.size(); i++)
                    {
                        if (list.get(i).isSelected())
                        {
                            Intent intent = new Intent(getActivity(),
                                    NormalAlarmReceiver.class);
                            PendingIntent pendingIntent = PendingIntent
                                    .getBroadcast(getActivity(),
                                            list.get(i).getIndex(),
                                            intent, 0);
                            if (alarmManager != null)
                            {
                                alarmManager.cancel(pendingIntent);
                            }
                            BaseData.cacheInfo.deleteClockTime(list.get(i).getIndex());
                        }
                    }
                    // After the deletions, the list is reread from the cache rather than edited in
                    // place. A new adapter is built and bound, so the rows of deleted alarms
                    // disappear.
                    list = BaseData.cacheInfo.getClockSetDatas(isJm);
                    if (list == null)
                    {
                        list = new ArrayList<ClockSetData>();
                    }
                    adapter = new ClockSetAdapter(getActivity(), list,
                            alarmManager);
                    adapter.setJm(isJm);
                    listView.setAdapter(adapter);
                } else
                {
                    // Entering edit mode only changes the adapter's flag; no alarm is touched
                    // until the button is pressed again.
                    isEdit = true;
                    edBtn.setText(getString(R.string.delete));
                    if (adapter != null)
                    {
                        adapter.setEdit(isEdit);
                        adapter.setList(list);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        if (isJm)
        {
            // INVISIBLE hides the button but keeps its space in the title bar.
            edBtn.setVisibility(View.INVISIBLE);
        }
        backView = view.findViewById(R.id.ac_back_view);
        backView.setOnClickListener(clickListener);
        inflater = getActivity().getLayoutInflater();
        //列表头部
        addView = inflater.inflate(R.layout.add_clock_view, null);
        addClockView = addView.findViewById(R.id.add_clock);
        // With the inner view not clickable, a tap on the header reaches the list's item click
        // handler as position 0.
        addClockView.setClickable(false);

        listView = (ListView) view.findViewById(R.id.normal_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // The isJm list has no header, so position indexes list directly.
                if (isJm)
                {//切换选中状态
                    if (list.get(position).isSelected())
                    {
                        list.get(position).setSelected(false);
                    } else
                    {
                        list.get(position).setSelected(true);
                    }
                    adapter.setList(list);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else
                {
                    // In normal mode, position 0 is always the header row added below.
                    if (position == 0)
                    {//列表头部添加闹铃
                        ((HomeFragmentActivity) getActivity()).addFragmentToStack(AddAlarmFragment.newInstance());
                    } else
                    {
                        // Rows are shifted by one because of the header: position 3 maps to
                        // list.get(2). The size check skips positions with no matching entry.
                        if (list != null && list.size() > position - 1)
                        {
                            if (!isEdit)
                            {
                                // Outside edit mode, a tap opens AddAlarmFragment preloaded with
                                // that alarm so it can be edited.
                                ClockSetData data = list.get(position - 1);
                                ((HomeFragmentActivity) getActivity()).addFragmentToStack(AddAlarmFragment.newInstance(data));
                            } else
                            {
                                if (list.get(position - 1).isSelected())
                                {
                                    list.get(position - 1).setSelected(false);
                                } else
                                {
                                    list.get(position - 1).setSelected(true);
                                }
                                adapter.setList(list);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

            }
        });
        // The header is added before setAdapter, because older ListView versions throw if a header
        // is added afterwards. A reused view's list keeps the header it has.
        if (!isJm && listView.getHeaderViewsCount() == 0)
        {
            listView.addHeaderView(addView);
        }
        // A null result from the cache is treated as an empty list, so later code can call size()
        // and get() without null checks.
        list = BaseData.cacheInfo.getClockSetDatas(isJm);
        if (list == null)
        {
            list = new ArrayList<ClockSetData>();
        }
        if (list.size() == 0)
        {
            // Only the isJm page tells the user the list is empty; the normal page still shows its
            // add header.
            if (isJm)
            {
                Toast.makeText(getActivity(), getString(R.string.no_order_jm),
                        Toast.LENGTH_SHORT).show();
            }
        }
        adapter = new ClockSetAdapter(getActivity(), list, alarmManager);
        adapter.setJm(isJm);
        listView.setAdapter(adapter);
    }

    //更新列表
    public void update()
    {
        // Runs on every onResume as well as on direct calls. It rereads the cache so changes made
        // on other pages, such as AddAlarmFragment, show up when this page is displayed again.
        list = BaseData.cacheInfo.getClockSetDatas(isJm);
        if (list == null)
        {
            list = new ArrayList<ClockSetData>();
        }
        adapter = new ClockSetAdapter(getActivity(), list, alarmManager);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume()
    {
        // Starts the analytics page timer under TAG; onPause ends it with the same name.
        MobclickAgent.onPageStart(TAG);
        super.onResume();
        update();
    }

    @Override
    public void onPause()
    {
        MobclickAgent.onPageEnd(TAG);
        super.onPause();
    }

    @Override
    public void onStop()
    {
        if(isJm)
        {
            // The cache deletion runs on a separate thread so it does not block the main thread
            // while the fragment stops.
            new Thread(new Runnable()
            {
                public void run()
                {
                    BaseData.cacheInfo.deleteClockTime("-1");
                }
            }).start();
        }
        super.onStop();
    }

}

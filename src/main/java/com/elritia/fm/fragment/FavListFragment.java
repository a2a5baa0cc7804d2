/*
 * Lists favourite stations and lets the user open or remove them. onAttach keeps the host
 * activity, and onCreate registers the reload receiver, which onDestroy unregisters. onCreateView
 * reuses the view, and initView wires everything only when BaseData.cacheInfo exists. LoadAsyn
 * fills two parallel fields: infos, read from the cache on a background thread, and list, one
 * CategoryData per entry built from each entry's RadioData in the same order. Tapping a row
 * outside edit mode takes the id and name from list and the URLs from infos, stores them in
 * FmApp.radioData and FmApp.urlData, then starts LoadProgramInfo.
 */
package com.elritia.fm.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import com.elritia.br.data.CategoryData;
import com.elritia.br.data.RadioData;
import com.elritia.fm.FmApp;
import com.elritia.fm.HomeFragmentActivity;
import com.elritia.fm.R;
import com.elritia.fm.adapter.FavAdapter;
import com.elritia.fm.entity.RadioInfo;
import com.elritia.fm.net.HttpCon;
import com.elritia.fm.net.LoadProgramInfo;
import com.elritia.fm.util.BaseData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite stations list, loaded from the cache by LoadAsyn and reloaded whenever a
 * "com.elritia.fm.fav" broadcast arrives. In edit mode, the selected entries are removed from
 * favourites.
 */
public class FavListFragment extends Fragment
{
    /**
     * Page name reported to analytics in onResume and onPause.
     */
    static final String TAG = "NormalListFragment";
    private View        view;
    private Button      edBtn;
    private View        blankView;
    /**
     * Toggled by edBtn; while true, row taps change selection instead of starting playback.
     */
    private boolean     isEdit = false;
    /**
     * 标题
     */
    private TextView    titleNameTextView;
    /**
     * 返回按钮
     */
    private View        backView;
    private ListView    listView;
    ProgressDialog      dialog;
    /**
     * Static, so every instance shares one listener, set through setPlayerListener.
     */
    public static PlayerListener playerListener;
    public static FavListFragment newInstance()
    {
        return new FavListFragment();
    }

    /**
     * 注册广播
     */
    public  void onCreate(Bundle savedInstanceState)
    {
        // The receiver is registered with FmApp.BROADCAST_PERMISSION, so only broadcasts from
        // senders holding that permission are delivered. activity is already set here because
        // onAttach runs before onCreate.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elritia.fm.fav");
        activity.registerReceiver(broadcastReceiver, intentFilter, FmApp.BROADCAST_PERMISSION, null);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Starts the analytics page timer; onPause ends it under the same TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
    @Override
    public void onDestroy()
    {
        // Matches the registration in onCreate; the unregister call is skipped when
        // BaseData.cacheInfo is null.
        if (broadcastReceiver != null && BaseData.cacheInfo != null)
        {
            activity.unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The view is inflated once and reused; if it is still attached to an earlier parent it is
        // detached first, since a view can have only one parent.
        if (view == null)
        {
            view = inflater.inflate(R.layout.fr_favlist, container, false);
        }

        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
        {
            parent.removeView(view);
        }
        // A new blank view is inflated on each call, but initView adds it as a footer only while
        // the list has none.
        blankView = inflater.inflate(R.layout.blank_view, null);
        initView();
        // Consumes every touch on the root so taps on empty areas do not reach views below this
        // page.
        view.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                return true;
            }
        });
        return view;
    }

    /**
     * 广播接收
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
                                                {
                                                    @Override
                                                    public void onReceive(
                                                            Context context,
                                                            Intent intent)
                                                    {
                                                        String action = intent
                                                                .getAction();
                                                        if ("com.elritia.fm.fav"
                                                                .equals(action))
                                                        {
                                                            // A new task is created for each broadcast, because
                                                            // an AsyncTask instance can only be executed once.
                                                            new LoadAsyn().execute();
                                                        }

                                                    }

                                                };
    private void initView()
    {
        // Every view setup and the first load depend on the cache. If BaseData.cacheInfo is null,
        // the list, adapter and buttons stay unset.
        if (BaseData.cacheInfo != null)
        {
            edBtn = (Button) view.findViewById(R.id.title_menu);

            edBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Leaving edit mode cancels each selected favourite. If a removed entry has
                    // the same id as FmApp.jmTable, "com.elritia.fm.unfav" is also sent. The final
                    // "com.elritia.fm.fav" broadcast is also caught by this fragment's own
                    // receiver, which reloads the list from the cache.
                    if (isEdit)
                    {
                        edBtn.setText(activity.getResources().getString(
                                R.string.edit));
                        isEdit = false;
                        for (int i = 0; i < list.size(); i++)
                        {
                            if (list.get(i).isSelected())
                            {

                                // The numeric id is turned into a string for both cancelFav and
                                // the comparison with FmApp.jmTable.getId(); for example, id 42
                                // becomes "42".
                                BaseData.cacheInfo.cancelFav(list.get(i)
                                        .getI() + "");
                                if(FmApp.jmTable != null  && (list.get(i).getI() + "").equals(FmApp.jmTable.getId()))
                                {
                                    Intent intent = new Intent("com.elritia.fm.unfav");
                                    activity.sendBroadcast(intent);
                                }
                            }

                        }
                        Intent intent = new Intent("com.elritia.fm.fav");
                        activity.sendBroadcast(intent);
                        // The adapter is refreshed right away with the current list object. The
                        // reload started by the broadcast later clears and refills that same list.
                        if (adapter != null)
                        {
                            adapter.setEdit(isEdit);
                            adapter.setList(list);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }

                    } else
                    {
                        isEdit = true;
                        edBtn.setText(activity.getResources().getString(
                                R.string.delete));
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
            backView = view.findViewById(R.id.ac_back_view);
            ImageView titleIcon = (ImageView)view.findViewById(R.id.title_icon);
            titleIcon.setImageResource(R.drawable.s_fm_default_img);
            // Goes back only on ACTION_UP, so a press that never lifts does nothing. Returning
            // false leaves the event free for the view's own handling.
            backView.setOnTouchListener(new View.OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        ((HomeFragmentActivity)activity).removeNormalListFragmentFromStack();
                    }
                    return false;
                }
            });
            titleNameTextView = (TextView) view.findViewById(R.id.title_name);
            titleNameTextView.setText(getResources().getString(
                    R.string.collect_list));

            listView = (ListView) view.findViewById(R.id.normal_listview);

            // One blank footer, added before the first setAdapter; a reused view's list keeps it.
            if (listView.getFooterViewsCount() == 0)
            {
                listView.addFooterView(blankView);
            }

            // The list starts empty and is bound before any data arrives. LoadAsyn clears and
            // refills this same object, so the adapter always points at the current contents.
            list = new ArrayList<CategoryData>();

            adapter = new FavAdapter(activity, list);

            listView.setAdapter(adapter);
            // Stores the raw screen Y of each touch in FmApp.startY. Returning false lets
            // scrolling and item clicks work as usual.
            listView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    FmApp.startY = (int) event.getRawY();
                    return false;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id)
                {
                    // There is no header, so position indexes list directly. The footer's position
                    // equals list.size() and fails this check.
                    if (list != null && list.size() > position)
                    {
                        if (!isEdit)
                        {

                            LoadProgramInfo.isHistory = false;
                            // A new RadioData is built from the tapped row. If setting the id
                            // throws, the exception is swallowed and the id is left unset.
                            FmApp.radioData = new RadioData();
                            try
                            {
                                FmApp.radioData
                                        .setI(list.get(position).getI());
                            } catch (Exception e)
                            {
                            }
                            FmApp.radioData.setN(list.get(position).getN());
                            // infos and list share indexes because onPostExecute builds list from
                            // infos in order.
                            FmApp.urlData = infos.get(position).getList();
                            LoadProgramInfo.isHistory = true;
                            // The LoadProgramInfo object is not kept; it is given the station id
                            // as a string, the shared radioData and urlData, and the name.
                            new LoadProgramInfo(
                                    activity,
                                    list.get(position).getI() + "",
                                    FmApp.radioData,
                                    FmApp.urlData,
                                    list.get(position).getN());
                        } else
                        {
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
                        }
                    }
                }
            });
            new LoadAsyn().execute();
        }

    }

    /**
     * Reads the favourites off the main thread, then rebuilds list on the main thread; the params
     * and the returned value carry no data.
     */
    class LoadAsyn extends AsyncTask<Integer, Void, Integer>
    {
        HttpCon con;

        @Override
        protected void onPreExecute()
        {
            // With no activity, nothing is cleared and no dialog is shown, but doInBackground
            // still runs.
            if (activity != null)
            {
                list.clear();
                // The dialog can be cancelled with the back key but not by touching outside it.
                dialog = new ProgressDialog(activity);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(activity.getResources().getString(
                        R.string.data_loading));
                dialog.show();
                super.onPreExecute();
            }
        }

        @Override
        protected Integer doInBackground(Integer... params)
        {
            // Writes the infos field, which onPostExecute and later row taps read.
            infos = BaseData.cacheInfo.FavList();
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            try
            {
                // Dismisses only while the activity is alive and the dialog is still showing.
                if (activity != null && !activity.isFinishing() && dialog != null
                        && dialog.isShowing()) dialog.dismiss();
                list.clear();
                // An empty or null result shows a toast and binds the now-empty list, so stale
                // rows disappear.
                if (infos == null || infos.size() == 0)
                {
                    Toast.makeText(
                            activity,
                            activity.getResources().getString(
                                    R.string.no_collect_fm),
                            Toast.LENGTH_SHORT).show();
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                    return;
                }
                for (int i = 0; i < infos.size(); i++)
                {
                    // Only the id and name of each entry's RadioData are copied into a row; the
                    // rest stays in infos.
                    RadioData rd = infos.get(i).getRadioData();

                    CategoryData categoryData = new CategoryData();
                    categoryData.setI(rd.getI());
                    categoryData.setN(rd.getN());
                    list.add(categoryData);
                }
                adapter.setList(list);
                adapter.notifyDataSetChanged();
                super.onPostExecute(result);
            } catch (NullPointerException e)
            {
            }

        }
    }

    /**
     * Callback that receives player data as a JSON string.
     */
    public interface PlayerListener
    {
        void updataPlayerData(String strJson);
    }

    /**
     * Set in onAttach and used for the receiver, dialogs, toasts and broadcasts.
     */
    private FragmentActivity activity;

    @Override
    public void onAttach(Activity activity)
    {
        // The cast requires the host to be a FragmentActivity; any other host throws
        // ClassCastException.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    public static void setPlayerListener(PlayerListener playerListener)
    {
        FavListFragment.playerListener = playerListener;
    }

    private List<CategoryData> list;
    private List<RadioInfo>    infos;
    private FavAdapter         adapter;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // setOnTouchListener keeps one listener, so this replaces the consuming listener set in
        // onCreateView with another that also returns true.
        view.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1)
            {
                return true;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }
}

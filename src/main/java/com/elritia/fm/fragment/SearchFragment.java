/*
 * Shows a list of radio stations from a search, either category entries handed in as a list or
 * stations that match a tag keyword, read from a database cursor. Both factory methods store their
 * arguments in static fields that initView reads later, so the most recent newInstance call
 * decides what any instance shows. Tapping a row checks the station's VIP state in
 * BaseData.cacheInfo. A state of zero opens a dialog offering to share, which builds and opens a
 * one-key share panel; any other state starts LoadProgramInfo directly. onDestroy closes the
 * cursor and resets the shared static state.
 */
package com.elritia.fm.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.elritia.br.data.CatData;
import com.elritia.br.data.ListViewItemData;
import com.elritia.br.data.RadioData;
import com.elritia.fm.FmApp;
import com.elritia.fm.R;
import com.elritia.fm.adapter.ListViewAdapter;
import com.elritia.fm.adapter.TagCursorAdapter;
import com.elritia.fm.item.ListViewItem;
import com.elritia.fm.item.NormalListViewItem;
import com.elritia.fm.net.LoadProgramInfo;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.SDCard;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchFragment extends Fragment {

    static final String TAG = "SearchFragment";

    /**
     * Chooses between list mode (false) and tag-cursor mode (true). Because it is static, every
     * instance shares it; newInstance sets it and onDestroy resets it to false.
     */
    private static boolean mIsTag = false;

    private View view;
    FragmentActivity activity;

    /**
     * 分类
     */
    private ListViewAdapter adapter;
    private ListView listView;
    private ListViewItem item;
    /**
     * Held by reference rather than copied, so the same list object is shared with the caller and
     * with every instance.
     */
    private static List<ListViewItemData> mlist = null;
    /** The latest instance made by newInstance: the one whose arguments the static fields hold. */
    private static SearchFragment last;

    /**
     * 标签
     */
    private static String tag;
    private TagCursorAdapter cAdapter;
    /**
     * The tag-mode cursor, owned by this fragment: onItemClick reads its rows by position, and
     * onDestroy closes it and sets it to null.
     */
    private Cursor c;

    //分享

    OnekeyShare oks;

    /**
     * Stores the list and mode in static fields rather than arguments, so they are lost if the
     * process restarts and overwritten by any later newInstance call.
     */
    public static SearchFragment newInstance(List<ListViewItemData> list, boolean isTag) {
        SearchFragment f = new SearchFragment();
        mlist = list;
        mIsTag = isTag;
        last = f;
        return f;
    }

    /**
     * Tag-mode factory: the keyword becomes the static tag that initView passes to getFMInfoByTag.
     */
    public static SearchFragment newInstance(String keyword, boolean isTag) {
        SearchFragment f = new SearchFragment();
        tag = keyword;
        mIsTag = isTag;
        last = f;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept so the Toast and the AlertDialog.Builder have a context.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is reused across calls; if it still has a parent from an earlier
        // attach, it is detached first, because adding a view that already has a parent throws
        // IllegalStateException.
        if (view == null) {
            view = inflater.inflate(R.layout.fr_search_list, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Runs on every onCreateView, so adapters and listeners are rebuilt each time the view is
        // recreated.
        initView();
        // Returning true consumes root touches; onViewCreated runs after this method returns and
        // replaces this listener.
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                return true;
            }
        });
        return view;
    }

    private void initView() {
        // With no cached info the method returns before finding the list view, leaving no adapter
        // and no listeners.
        if (BaseData.cacheInfo == null) {
            return;
        }
        listView = (ListView) view.findViewById(R.id.fr_search_listview);

        // List mode creates an empty adapter here; its data is filled in at the end of this
        // method.
        if (!mIsTag) {
            item = new NormalListViewItem(getActivity(), "2");
            adapter = new ListViewAdapter(getActivity(), item);
            listView.setAdapter(adapter);

        } else {
            c = BaseData.fmData.getFMInfoByTag(tag);
            // A null or empty cursor gives a toast and no adapter, but the touch and click
            // listeners below are still installed.
            if (c != null && c.getCount() > 0) {
                cAdapter = new TagCursorAdapter(getActivity(), c);
                cAdapter.setType("2");
                listView.setAdapter(cAdapter);

            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.no_get_data), Toast.LENGTH_SHORT).show();
            }
        }
        listView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records the raw Y of every touch in the shared FmApp.startY. Returning false
                // lets the ListView still scroll and deliver item clicks.
                FmApp.startY = (int) event.getRawY();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // In tag mode, or with no list entry at this position, the click reads the tag
                // cursor's row at this position; a list left from an earlier search is not this one's.
                if (mIsTag || mlist == null || mlist.size() <= position) {
                    // For example, tapping position 3 moves the cursor to row 3, and its "_id"
                    // text is parsed as a long. Long.parseLong throws on text that is not numeric.
                    if (c != null && c.getCount() > 0) {
                        c.moveToPosition(position);
                        String fmId = c.getString(c.getColumnIndex("_id"));
                        String name = c.getString(c.getColumnIndex("fmName"));
                        String img = c.getString(c.getColumnIndex("fmImgUrl"));

                        // A VIP state of 0 means the station needs sharing first, so the dialog is
                        // shown; any other value loads the programme info at once.
                        if (BaseData.cacheInfo.getVipState(Long.parseLong(fmId)) == 0) {
                            showNeedShareDialog(Long.parseLong(fmId), name, img);
                        } else {
                            new LoadProgramInfo(getActivity(), fmId, name, true, true);
                        }


                    }
                    return;
                }
                // Clears the history flag before loading from the search list.
                LoadProgramInfo.isHistory = false;
                if (!mIsTag) {
                    // In non-tag mode list entries must be CatData, or these casts throw.
                    if (BaseData.cacheInfo.getVipState(((CatData) mlist.get(position)).getI()) == 0) {
                        CatData data = (CatData) (mlist.get(position));
                        showNeedShareDialog(data.getI(), data.getN(), "");
                    } else {
                        new LoadProgramInfo(getActivity(), ((CatData) mlist.get(position)).getI() + "", (((CatData) mlist.get(position)).getN()), true, true);
                    }

                } else {
                    if (BaseData.cacheInfo.getVipState(Long.parseLong(c.getString(c.getColumnIndex("_id")))) == 0) {
                        RadioData data = (RadioData) (mlist.get(position));
                        showNeedShareDialog(data.getI(), data.getN(), data.getM());
                    } else {
                        new LoadProgramInfo(getActivity(),
                                c.getString((c.getColumnIndex("_id"))),
                                c.getString((c.getColumnIndex("fmName"))), true, true);
                    }


                }
            }
        });

        // Only list mode binds data, after the listeners are set; a null list leaves the adapter
        // empty.
        if (mlist != null && !mIsTag) {
            adapter.setDatas(mlist);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 需要听VIP、分享提示
     */
    public void showNeedShareDialog(final long id, final String name, final String image) {

        // The "skip" button has an empty handler, so pressing it only dismisses the dialog. "Go
        // now" records the id, then builds and opens the share panel.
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
                // Stores the station id in the shared BaseData field before sharing starts.
                BaseData.VIPId = id;
                System.out.println("==初始化分享==");
                // Must come before showShare, because oks stays null until initShare creates it.
                initShare(image, name);
                System.out.println("==show share===");
                showShare();
            }
        });
        dialog.show();
    }

    /**
     * Depends on initShare having assigned oks.
     */
    private void showShare() {
        oks.show(getActivity());
    }

    /**
     * 分享初始化
     */
    private void initShare(String image, String name) {
        System.out.println("===image==");
        // Sets the shared VIP-list flag on each share, before the SDK is initialised.
        BaseData.isVIPList = true;
        ShareSDK.initSDK(getActivity());

        oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));

        oks.setTitle(getString(R.string.share));

        oks.setTitleUrl("http://www.radio-app.example/");

        // The share text is share_start, then the station name, then share_end, then a fixed short
        // link.
        oks.setText(getString(R.string.share_start) + name + getString(R.string.share_end) + "http://url.cn/M2uw8K");

        // A null or empty image uses the cached picture under the SD card path; otherwise the
        // station's image URL is shared.
        if (image == null || image.equals("")) {
            oks.setImagePath(SDCard.getSDCardPath() + "/WRADIO/cache_share/share.jpg");
        } else {
            oks.setImageUrl(image);
        }


        oks.setUrl("http://www.radio-app.example/");

        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.radio-app.example/");

        oks.setSilent(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same TAG, so the analytics page time covers
        // the resumed period.
        MobclickAgent.onPageStart(TAG); //统计页面

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Clears the shared static state unless a newer instance has set it already; the list is
        // the caller's own object, so the caller sees it emptied as well.
        if (last == this) {
            mIsTag = false;
            if (mlist != null) {
                mlist.clear();
            }
        }
        // Closing releases the tag-mode cursor; setting it to null keeps the click handler from
        // reading a closed cursor.
        if (c != null) {
            c.close();
            c = null;
        }
        if (cAdapter != null) {
            cAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Replaces the keyboard-hiding listener installed in onCreateView, so touches on the root
        // are now consumed without hiding the keyboard.
        view.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

}

/*
 * Shows the recently listened stations in a dialog pinned near the bottom of the screen. The
 * constructor inflates the layout, builds `list` from the cached history in `BaseData.cacheInfo`,
 * and sizes the window; `list` and `datas` share indices because `list` holds each history entry's
 * `getRadioData()` in order. Tapping a row closes the dialog, fills `FmApp.radioData` and
 * `FmApp.urlData` from that entry and starts a `LoadProgramInfo`. Swiping a row away deletes it
 * from the cache and the list. Outside touches, the back key, the close text and row taps all
 * close through `dismisses`, which plays an exit animation before the real `dismiss`.
 */
package com.elritia.fm.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elritia.br.data.ListViewItemData;
import com.elritia.br.data.RadioData;
import com.elritia.fm.FmApp;
import com.elritia.fm.R;
import com.elritia.fm.adapter.ListViewAdapter;
import com.elritia.fm.entity.RadioInfo;
import com.elritia.fm.item.ListViewItem;
import com.elritia.fm.item.RadioItem;
import com.elritia.fm.net.LoadProgramInfo;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class HistoryDialog extends Dialog implements Handler.Callback, SlideCutListView.RemoveListener {

    private ListViewAdapter adapter;
    SlideCutListView listView;
    /**
     * History entries read from the cache; entry i here backs row i in `list` and supplies its URL
     * list on tap.
     */
    List<RadioInfo> datas;
    WindowManager.LayoutParams lp;
    Window window;

    public boolean isShow = false;

    Activity activity;
    View view;

    public HistoryDialog(Activity activity) {
        super(activity, R.style.dialog);
        this.activity = activity;
        LayoutInflater mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; `setContentView` below attaches it to the dialog window.
        view = mInflater.inflate(R.layout.da_popup, null);
        // The slide-in animation is set on the content view rather than on the window, since
        // `setWindow` clears window animations.
        view.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_in));
        initView(view);
        setContentView(view);

        // `lp` is the window's own attribute object; `setWindow` edits it and writes it back, so
        // both fields must be set before that call.
        lp = HistoryDialog.this.getWindow().getAttributes();
        window = HistoryDialog.this.getWindow();
        setWindow(activity);

    }

    /**
     * 监听是否点击到当前Dialog的外部，是则关闭当前Dialog
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press that lands outside starts the close, so a drag that leaves the dialog does
        // not close it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isOutOfBounds(event)) {
                    dismisses();
                }
                break;
            default:
                break;
        }
        // Reports the event as handled only when it is inside the dialog, re-checking bounds for
        // every action.
        return !isOutOfBounds(event);
    }

    /**
     * 判断触点是否在当前Dialog外部
     */
    private boolean isOutOfBounds(MotionEvent event) {
        // Coordinates are relative to the dialog window. The slop allows a small margin: with a
        // slop of 8 px and a decor width of 720, x = 728 still counts as inside and x = 729 as
        // outside.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * 点击返回键关闭Dialog
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // Routes the back key through the animated close instead of the immediate default dismiss.
        dismisses();
    }

    private TextView closeTextView;

    private ListViewItem item;
    private List<ListViewItemData> list;
    private void initView(View view) {
        listView = (SlideCutListView) view.findViewById(R.id.da_listview);
        // Swipe-to-delete gestures on rows arrive in `removeItem`.
        listView.setRemoveListener(this);
        closeTextView = (TextView) view.findViewById(R.id.da_close);
        closeTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismisses();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The exit animation starts first, and loading goes on while it runs.
                dismisses();
                // Ignores taps at positions that have no data row.
                if(list.size()>position){
                    LoadProgramInfo.isHistory = true;
                    // Passes the station's N value to `Tools.setNormalEvent` under
                    // "recent_listen".
                    Tools.setNormalEvent(activity, "recent_listen", ((RadioData) list.get(position)).getN());
                    FmApp.radioData = new RadioData();
					try {
						FmApp.radioData.setI(((RadioData) list.get(position)).getI());
					} catch (Exception e) {
					}
                    FmApp.radioData.setN(((RadioData) list.get(position)).getN());
                    // Relies on `datas` and `list` sharing indices to take the URL list of the
                    // same entry.
                    FmApp.urlData = datas.get(position).getList();
                    LoadProgramInfo.isHistory = true;
                    new LoadProgramInfo(activity, ((RadioData) list.get(position)).getI()+"", FmApp.radioData, FmApp.urlData);
                }
            }
        });
        // `list` stays null when the history is null or empty.
        datas = BaseData.cacheInfo.getHistoryData();
        if(datas != null && datas.size() > 0){
            list = new ArrayList<ListViewItemData>();
            for(int i = 0; i < datas.size(); i++){
                list.add(datas.get(i).getRadioData());
            }
        }

        item = new RadioItem(activity, "1");
        adapter = new ListViewAdapter(activity, item);

        // The adapter is attached only when there is at least one entry, so an empty history
        // leaves the list view without an adapter.
        if(list != null && list.size() > 0){
            listView.setAdapter(adapter);
            adapter.setDatas(list);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 设置Dialog对话框位置，从底部弹出
     */
    private void setWindow(Activity activity) {
        // Full width, content height, anchored to the bottom edge; with bottom gravity, `lp.y`
        // lifts the dialog up from that edge by the `dimen_48` size.
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;//设置对话框显示的位置
        lp.y = (int) activity.getResources().getDimension(R.dimen.dimen_48);
        // A value of 0 removes the window animation, so only the view animations `bottom_in` and
        // `bottom_out` are seen.
        window.setWindowAnimations(0);
        window.setAttributes(lp);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Hides the content at once with the slide-out animation, then uses a 200 ms `ValueAnimator`
     * from 0 to 1 purely as a timer; its end callback calls the real `dismiss`.
     */
    public void dismisses() {
        view.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.bottom_out));
        view.setVisibility(View.GONE);
        ValueAnimator an = ValueAnimator.ofFloat(0, 1);
        an.setDuration(200);
        an.start();
        an.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public boolean handleMessage(Message arg0) {

        // Consumes no messages.
        return false;
    }

    @Override
    public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
        try {
            BaseData.cacheInfo.delHistory(((RadioData) list.get(position)).getI()+"");
            list.remove(position);
            adapter.setDatas(list);
            adapter.notifyDataSetChanged();

            // Reapplies the window attributes after the list shrinks, so the content-height window
            // is laid out again.
            setWindow(activity);

            // Removing the last row closes the dialog straight away, without the exit animation.
            if(list != null && list.size() == 0){
                dismiss();
            }
        } catch (Exception e) {
        }
    }

}

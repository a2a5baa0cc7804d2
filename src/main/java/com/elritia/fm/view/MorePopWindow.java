/*
 * Builds a drop-down menu and shows it right away beside a title-bar button; the constructor does
 * all the work. Releasing a touch on a menu item closes the popup and asks the host activity,
 * which must be a `HomeFragmentActivity`, to push the matching fragment.
 */
package com.elritia.fm.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elritia.fm.HomeFragmentActivity;
import com.elritia.fm.R;
import com.elritia.fm.fragment.SettingFragment;

/**
 * 自定义popupwindow ,主要用于投宿栏中的更多弹出窗口
 */
public class MorePopWindow implements View.OnTouchListener {
	
	static final String TAG = "MorePopWindow";
	
	private PopupWindow popupWindow;
	
	private Activity activity;
	private View parent, titleBar, view, item_2,
	        item_3,item_4;
	
	
	/**
	 * MorePopWindow 构造函数
	 * 
	 * @param activity
	 *            宿主Activity
	 * @param titleBar 标题栏，主要用于设置弹出窗口的高度
	 * @param parent  需要被弹出的按钮
	 */
	public MorePopWindow(Activity activity,  View titleBar,View parent) {
		this.activity = activity;
		this.titleBar = titleBar;
		this.parent = parent;
		initPopWindow();
	}

	// 隐藏 MorePopWindow
	public void hideWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
	
	// 计算布局大小
	public void measureView(View v) {
	    if (v != null) {
	        // Unspecified specs with size 0 make the view measure its natural size.
	        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

	        v.measure(w, h);
	    }
	}

	// 初始化 MorePopWindow
	private void initPopWindow() {
		view = View.inflate(activity, R.layout.home_pop_menu, null);
		
		item_2 = view.findViewById(R.id.pm_item_2);
		item_2.setOnTouchListener(this);
		
		item_3 = view.findViewById(R.id.pm_item_3);
		item_3.setOnTouchListener(this);
		
		item_4 = view.findViewById(R.id.pm_item_4);
		item_4.setOnTouchListener(this);

		measureView(view);
		
		// The popup width is the larger of the button width and the menu width. For example, a
		// button of 80 and a menu of 120 give 120, and the popup is created 130 wide.
		int popWidth = parent.getMeasuredWidth();
		// Vertical offset that centres against the title bar: a bar 96 high and a button 64 high
		// give (96 - 64) / 2 = 16.
		int popMargin = (titleBar.getMeasuredHeight() - parent.getMeasuredHeight()) / 2;
		
		if(view.getMeasuredWidth() > parent.getMeasuredWidth()){
			popWidth = view.getMeasuredWidth();
		}
		
		popupWindow = new PopupWindow(view, popWidth + 10, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
		// The drop-down sits below the button, shifted right by `popWidth` and down by
		// `popMargin`.
		popupWindow.showAsDropDown(parent, popWidth, popMargin);
		
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the finger release acts; down and move events do nothing here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			hideWindow();
			// Any touched view other than items 2 and 3 (that is, item 4) opens the favourites
			// list.
			if (v == item_2) {
				((HomeFragmentActivity)activity).addAllTagListFragmentToStack();
			} else if (v == item_3) {
				((HomeFragmentActivity)activity).addFragmentToStack(SettingFragment.newInstance());
			} else {
				((HomeFragmentActivity)activity).addFavListFragmentToStack();
			}

		}
		
		// Returns false so the item's own touch handling still runs.
		return false;
	}

}

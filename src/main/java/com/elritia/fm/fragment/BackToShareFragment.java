/*
 * Shows a panel of choices and reports each tap to the host activity as an integer code through
 * the click interface. onAttach casts the host to click, so every host must implement it. The
 * layout is inflated once, and initViews registers the fragment as the click listener on five
 * views. onResume labels the continue button according to whether FmApp.jmTable is set.
 */
package com.elritia.fm.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.elritia.fm.FmApp;
import com.elritia.fm.R;
import com.umeng.analytics.MobclickAgent;

public class BackToShareFragment extends Fragment implements View.OnClickListener{
	static final String TAG = "BackToShareFragment";
	View backView,shareView;
	Button shareButton,conButton,exitButton;
	private View view;
	Context mContext;
	OnekeyShare oks;
	/**
	 * Set in onAttach; onClick uses it without a null check.
	 */
	click clickListener;
	public static BackToShareFragment newInstance() {
		return new BackToShareFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void initViews() {
		shareButton=(Button)view.findViewById(R.id.mid_btn_share);
		shareButton.setOnClickListener(this);
		conButton=(Button)view.findViewById(R.id.con);
		exitButton=(Button)view.findViewById(R.id.exit);
		backView=view.findViewById(R.id.back);
		shareView=view.findViewById(R.id.bg_share);
		conButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		backView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflation and listener setup happen once; later calls reuse the cached view after
		// detaching it from its old parent.
		if (view == null) {
			view = inflater.inflate(R.layout.back_share, container, false);
			initViews();
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);// 将view从它原来的父控件中移除
		}
		return view;
	}
	
	@SuppressLint("NewApi")
	@Override	
	public void onDestroy() {
	super.onDestroy();
}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BackToShareFragment");
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BackToShareFragment");
		// With no FmApp.jmTable the button reads "cancel", otherwise "continue play"; either way a
		// tap sends code 2.
		if(FmApp.jmTable==null){
		conButton.setText(getResources().getString(R.string.cancel));
		}else{
			conButton.setText(getResources().getString(R.string.continue_play));
		}
	}
	@Override
	public void onStop() {
		super.onStop();
	}




		@Override
		public void onClick(View v) {
			// Codes are: con sends 2, back sends 3 and exit sends 0; the share button and bg_share
			// fall to the default and send 1.
			switch (v.getId()) {
			case R.id.con:
				//继续
				clickListener.click(2);
				break;
			case R.id.back:
				clickListener.click(3);
				break;
			case R.id.exit:
				//退出
				clickListener.click(0);
				break;
			default:
				clickListener.click(1);
				break;
			}
		}
		/**
		 * Hosts implement this to receive the action codes sent from onClick.
		 */
		public interface click {
			public void click(int action);
		}
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			try {
				// A failed cast is rethrown with the activity's name, so a host without click
				// fails when the fragment attaches rather than at the first tap.
				clickListener = (click) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() + "must implement myInterface");
			}
		}
}

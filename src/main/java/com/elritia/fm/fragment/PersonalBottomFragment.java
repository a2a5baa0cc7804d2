/*
 * Bottom action bar whose delete and select-all buttons forward taps to the host activity through
 * BottomClick. onAttach takes the activity as the listener. onClick keeps a select-all flag in
 * step with the button label and resets both after a delete.
 */
package com.elritia.fm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elritia.fm.R;
import com.umeng.analytics.MobclickAgent;

public class PersonalBottomFragment extends Fragment implements
		View.OnClickListener {

	private Button delBtn, checkBtn;
	private View view;
	private boolean isCheckAll = false;
	private BottomClick click;
	static final String TAG = "PersonalBottomFragment";

	public static PersonalBottomFragment newInstance() {
		return new PersonalBottomFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// If the activity does not implement BottomClick, the cast exception is swallowed and
			// click stays unset.
			click = (BottomClick) activity;
		} catch (Exception e) {
		}
		super.onAttach(activity);
	}

	public interface BottomClick {
		public void checkAllClick(boolean isCheck);

		public void delClick();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.btn_personal_bottom, container,
					false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		initViews();
		return view;
	}

	private void initViews() {
		delBtn = (Button) view.findViewById(R.id.personal_fm_delete);
		delBtn.setOnClickListener(this);

		checkBtn = (Button) view.findViewById(R.id.personal_fm_check_all);
		checkBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// After a delete the flag and the label return to check_all before the host is told.
		if (v == delBtn) {
			checkBtn.setText(getString(R.string.check_all));
			isCheckAll = false;
			click.delClick();
		} else if (v == checkBtn) {
			// Each tap flips the flag; while the flag is true the label reads no_check, and the
			// host receives the new value.
			if (isCheckAll) {
				isCheckAll = false;
			} else {
				isCheckAll = true;
			}
			if (isCheckAll) {
				checkBtn.setText(getString(R.string.no_check));
			} else {
				checkBtn.setText(getString(R.string.check_all));
			}

			click.checkAllClick(isCheckAll);

		}

	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("PersonalBottomFragment");
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("PersonalBottomFragment");
		super.onPause();
	}

}

/*
 * Binds RadioData into a normal_list_item row, reusing contentView when given, and sets a VIP icon
 * and a flag button. The VIP state is looked up once per bind and captured by the flag's touch
 * listener, which ignores touches when it is 0. Only type "2" shows the flag and acts on
 * ACTION_UP. That action opens the player if FmApp.jmTable already holds the tapped station, and
 * otherwise starts a LoadProgramInfo with its last flag false.
 */
package com.elritia.fm.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elritia.br.data.CatData;
import com.elritia.br.data.ListViewItemData;
import com.elritia.br.data.RadioData;
import com.elritia.fm.FMPlayerActivity;
import com.elritia.fm.FmApp;
import com.elritia.fm.R;
import com.elritia.fm.net.LoadProgramInfo;
import com.elritia.fm.util.BaseData;

import java.util.List;

/**
 * General List View Item<br>
 * 通用列表单项<br>
 * 电台风格列表单项
 */
public class RadioItem extends ListViewItem {

	/**
	 * tag
	 */
	static final String TAG = "RadioItem";

	/**
	 * 上下文
	 */
	private Context context = null;

	/**
	 * 列表风格<br>
	 * 2:电台风格列表单项
	 */
	private String type = "";

	/**
	 * 布局填充器
	 */
	private LayoutInflater inflater;
	CatData data;
	ImageButton vip;

	public RadioItem(Context context, String type) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A missing inflater fails at construction rather than on the first bind.
		if (null == inflater) {
			throw new java.lang.AssertionError("LayoutInflater not found.");
		}
		this.context = context;
		this.type = type;
	}

	@SuppressWarnings("unused")
	@Override
	public View getListViewItem(final List<ListViewItemData> list,
			View contentView, final int position) {
		// List entries must be RadioData, or this cast throws ClassCastException.
		final RadioData data = (RadioData) list.get(position);
		View view = null;
		if (contentView == null) {
			view = inflater.inflate(R.layout.normal_list_item, null);

		} else {
			view = contentView;
		}
		ImageButton nl_flag = (ImageButton) view.findViewById(R.id.no_flag);
		int state = BaseData.cacheInfo.getVipState(data.getI());
		vip = (ImageButton) view.findViewById(R.id.vip);
		if (state == 0) {
			vip.setImageResource(R.drawable.vno);
			vip.setVisibility(View.VISIBLE);
		} else if (state == 1) {
			vip.setImageResource(R.drawable.vhs);
			vip.setVisibility(View.VISIBLE);
		} else if (state == -1) {
			vip.setVisibility(View.INVISIBLE);
		}

		if (type.equals("2")) {
			nl_flag.setVisibility(View.VISIBLE);
			nl_flag.setClickable(true);
		} else {
			nl_flag.setVisibility(View.GONE);
			nl_flag.setClickable(false);
		}

		nl_flag.setTag(position);
		nl_flag.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// false lets the button's default touch handling run; every other state returns
				// true below and consumes the event.
				if (state == 0) {
					return false;
				}
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP) {
					try {

						int pos = Integer.parseInt(v.getTag().toString());
						if (type.equals("2")) {
							// 提供播放功能
							if (FmApp.jmTable != null
									&& FmApp.jmTable.getId().equals(
											((RadioData) list.get(pos)).getI() + "")) {
								Intent i = new Intent();
								i.putExtra("fminfo", FmApp.jmTable);
								i.setClass(context, FMPlayerActivity.class);
								context.startActivity(i);
								((Activity) context).overridePendingTransition(
										R.anim.slide_left_in,
										R.anim.slide_left_out);

							} else {
								LoadProgramInfo.isHistory = false;
								// Unlike the other list items, this call passes false as the last
								// argument.
								new LoadProgramInfo(context, ((RadioData) list.get(pos))
										.getI() + "", ((RadioData) list.get(pos)).getN(),
										true, false);
							}
						}

					} catch (Exception e) {
						// Failures such as a bad tag or index are printed and the touch is still
						// consumed.
						e.printStackTrace();
					}
				}

				return true;
			}
		});

		TextView nl_name = (TextView) view.findViewById(R.id.nl_name);

		nl_name.setText(data.getN());

		return view;
	}
}

/*
 * Shows the first page of tags, fetched from the server, in a list. A background task appends the
 * parsed category entries to list and to the adapter. Tapping a row broadcasts a start intent with
 * that entry's id, which playback screens such as the search screen receive. data is null when
 * initView runs, so the title shows the collect_list string.
 */
package com.elritia.fm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elritia.br.data.CategoryData;
import com.elritia.br.data.ListViewItemData;
import com.elritia.fm.adapter.ListViewAdapter;
import com.elritia.fm.entity.Category;
import com.elritia.fm.entity.Parmas;
import com.elritia.fm.item.ListViewItem;
import com.elritia.fm.item.RadioItem;
import com.elritia.fm.net.HttpCon;
import com.elritia.fm.net.Parser;
import com.elritia.fm.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * FM电台 tag列表页面
 * 
 */
public class TagListActivity extends BaseFragmentActivity {

	static final String TAG = "TagListActivity";

	private View backView;
	private View blankView;
	private TextView titleNameTextView;
	private CategoryData data;
	private LayoutInflater inflater;

	private ListView listView;
	private ListViewAdapter adapter;
	private ListViewItem item;
	private List<ListViewItemData> list;
	ProgressDialog dialog;

	Category category;
	/**
	 * Sent as nowPage and appended to the fixed string that is hashed into v; page 1 gives the MD5
	 * of that string followed by "1".
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FmApp.activities.push(this);
		this.setContentView(R.layout.ac_tag_list);
		this.initView();
	}

	@Override
	protected void onDestroy() {
		if (!FmApp.activities.isEmpty()) {
			FmApp.activities.pop();
		}
		super.onDestroy();
	}

	/**
	 * 
	 * 初始化界面
	 */
	private void initView() {

		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		backView = this.findViewById(R.id.ac_back_view);

		((ImageView) findViewById(R.id.title_icon))
				.setImageResource(R.drawable.s_fm_default_img);

		this.backView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					TagListActivity.this.finish();
				}
				return false;
			}
		});
		blankView = inflater.inflate(R.layout.blank_view, null);
		titleNameTextView = (TextView) this.findViewById(R.id.title_name);
		titleNameTextView.setText(data != null ? data.getName() : this
				.getResources().getString(R.string.collect_list));
		listView = (ListView) this.findViewById(R.id.ac_tag_listview);
		// The blank footer occupies the position just after the last entry; the click guard's size
		// check excludes it.
		this.listView.addFooterView(blankView);
		list = new ArrayList<ListViewItemData>();
		item = new RadioItem(this, "2");
		adapter = new ListViewAdapter(this, item);
		listView.setAdapter(adapter);
		listView.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Records the raw Y of every touch in FmApp.startY; returning false keeps normal
				// scrolling and item clicks.
				FmApp.startY = (int) event.getRawY();
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id is read from category.getList() at the clicked position, which matches
				// list because list is filled from that same list in order.
				if (category != null && list.size() > position) {

					Intent intent = new Intent("com.elritia.fm.start");
					intent.putExtra("id",
							category.getList().get(position).getId());
					intent.putExtra("playanim", true);
					TagListActivity.this.sendBroadcast(intent);
				}
			}
		});
		new LoadAsyn().execute();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Redraws rows on return, so they reflect changes made on other screens.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Requests one page of tags, parses it into category and appends its entries to list.
	 */
	class LoadAsyn extends AsyncTask<Integer, Void, String> {
		Parser parser;
		HttpCon con;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(TagListActivity.this);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(getResources().getString(R.string.data_loading));
			dialog.show();
			parser = new Parser();
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Integer... integers) {
			return new HttpCon().getHttpPostReponse(
					"http://api.example/tag.do?m=page",
					new Parmas("nowPage", page + ""),
					new Parmas("v", Tools
							.MD5("SIGNING_SALT_PLACEHOLDER" + page)));

		}

		@Override
		protected void onPostExecute(String result) {
			if (!isFinishing() && dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			int state = parser.getResult(TagListActivity.this, result);
			if (state == 0) {
				String re = parser.getRe();
				// category is replaced by the parsed page, and its list is read right away.
				category = Parser.getCategory(re);
				List<CategoryData> datas = category.getList();
				if (datas != null && datas.size() > 0) {
					for (CategoryData data : datas) {
						list.add(data);
					}
				}

			}
			// The adapter is refreshed even when the request fails, so it keeps showing whatever
			// list already holds, which is empty after a first failure.
			adapter.setDatas(list);
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}

}

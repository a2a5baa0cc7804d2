/*
 * Shows a paged list of tags loaded from a server, with a "load more" footer for further pages.
 * onCreateView reuses one root view, inflates fresh footers and calls initView, which sets up the
 * list and starts LoadAsyn. LoadAsyn shows a progress dialog and posts the current page with a
 * signature. It appends the parsed CategoryData entries to list, advances page and builds the
 * adapter. A tap on the load-more footer runs LoadMoreAsyn, which fetches the next page and
 * refreshes that same adapter. Both tasks and the click listener share page, totalPage, list and
 * adapter.
 */
package com.elritia.fm.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.br.data.CategoryData;
import com.elritia.br.data.ListViewItemData;
import com.elritia.fm.FmApp;
import com.elritia.fm.HomeFragmentActivity;
import com.elritia.fm.R;
import com.elritia.fm.adapter.ListViewAdapter;
import com.elritia.fm.entity.AllTag;
import com.elritia.fm.entity.Parmas;
import com.elritia.fm.item.ListViewItem;
import com.elritia.fm.item.NormalListViewItem;
import com.elritia.fm.net.HttpCon;
import com.elritia.fm.net.Parser;
import com.elritia.fm.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AllTagListFragment extends Fragment {
	static final String TAG = "AllTagListFragment";
	private View view;
	private View backView;
	private TextView titleNameTextView;
	private ListView listView;
	private ListViewItem item;
	private View blankView;
	private ListViewAdapter adapter;
	/**
	 * Passed to NormalListViewItem to choose how rows are drawn.
	 */
	private String type = "1";
	/**
	 * Next page to request; it starts at 1 and grows only after a successful load.
	 */
	private int page = 1;
	/**
	 * Page count reported by the server; it stays 1 until a response supplies a number.
	 */
	private int totalPage = 1;
	private View loadMore;
	private ProgressBar loadMoreBar;
	private TextView loadMoreText;
	AllTag allTag;
	private FragmentActivity activity;
	ProgressDialog dialog;
	private List<ListViewItemData> list;

	public static AllTagListFragment newInstance(){
		return new AllTagListFragment();
    }

	public AllTagListFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host is not a FragmentActivity.
		this.activity = (FragmentActivity)activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fr_normal_list, container, false);

		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);// 将view从它原来的父控件中移除
		}
		// Inflated with no parent, so these footers get no layout params from the list.
		blankView=inflater.inflate(R.layout.blank_view, null);
		loadMore = inflater.inflate(R.layout.load_more, null);
		loadMoreBar = (ProgressBar) loadMore.findViewById(R.id.load_more_progress);
		loadMoreText = (TextView) loadMore.findViewById(R.id.load_more_text);
		// Runs on every onCreateView call, not only on first inflation, so listeners are wired
		// again and a new LoadAsyn starts for the current page.
		initView();
		view.setClickable(false);
		view.setOnTouchListener(new View.OnTouchListener() {
	           
	        public boolean onTouch(View v, MotionEvent event) {
	            FmApp.startY  = (int) event.getRawY() ;  
	            return true;
	        }
	    });
		return view;
	}
	
	
	private void initView() {
		backView = view.findViewById(R.id.ac_back_view);
		ImageView imageView = (ImageView) view.findViewById(R.id.title_icon);
		imageView.setImageResource(R.drawable.s_fm_default_img);
		// Returns false so the touch is not consumed, and the back action fires only on ACTION_UP.
		backView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()== MotionEvent.ACTION_UP ){
					((HomeFragmentActivity)activity).removeNormalListFragmentFromStack();
				}
				
				return false;
			}
		});
		titleNameTextView = (TextView) view.findViewById(R.id.title_name);
		
		titleNameTextView.setText(getResources().getString(R.string.tag_list));
		listView = (ListView) view.findViewById(R.id.normal_listview);
		// Footers are added before the adapter is set in onPostExecute; before KitKat, ListView
		// accepted footers only before setAdapter.
		listView.addFooterView(loadMore);
		listView.addFooterView(blankView);
		list = new ArrayList<ListViewItemData>();
		// Records where the touch began but returns false, so scrolling and item clicks still
		// work.
		listView.setOnTouchListener(new View.OnTouchListener() {
	           
	        public boolean onTouch(View v, MotionEvent event) {
	            FmApp.startY  = (int) event.getRawY() ;  
	            return false;
	        }
	    });
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions at or past list.size() are footers. With 20 items, position 20 is
				// load-more and position 21 is the blank view, which is ignored.
				if (list != null && list.size()<= position ) {
					// 点击的是"加载更多"脚视图
					if (list.size() == position) {
						// page is the next page to fetch: after pages 1 to 3 with totalPage 3,
						// page is 4, so the user gets a toast instead of a request.
						if ((page) > totalPage) {
							Toast.makeText(activity, activity.getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
						} else if (loadMoreBar.getVisibility() != View.VISIBLE) {
							LoadMoreAsyn loadMoreAsyn = new LoadMoreAsyn();
							// Runs on the shared thread pool instead of the default serial
							// executor; the Integer argument is not read.
							loadMoreAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[1]);
						}
					}
				}
				
			}
		});
		LoadAsyn asyn = new LoadAsyn();
		asyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[1]);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NormalListFragment");
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NormalListFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Replaces the listener set in onCreateView on this same view, so touches on the root are
		// consumed without updating FmApp.startY.
		view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// 返回true表示消耗触摸事件，防止点击穿透到下层的视图
                return true;
            }
        });
		super.onViewCreated(view, savedInstanceState);
	}
	
	class LoadAsyn extends AsyncTask<Integer, Void, String> {
		HttpCon con;
		Parser parser;
		
		@Override
		protected void onPreExecute() {
			parser = new Parser();
			if (activity != null) {
				// Kept in the fragment's dialog field so onPostExecute can dismiss it; the back
				// key can still cancel it.
				dialog = new ProgressDialog(activity);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);// 指示用户点击屏幕时对话框是否取消。
				dialog.setMessage(activity.getResources().getString(R.string.data_loading));
				dialog.show();
				super.onPreExecute();
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Posts nowPage and v, where v is the MD5 of a fixed prefix followed by the page
			// number, so the signature differs per page; page is read on the background thread.
			return new HttpCon().getHttpPostReponse(
					"http://radio.example/tag.do?m=page",
					new Parmas("nowPage", String.valueOf(page)),
					new Parmas("v", Tools.MD5("YOUR_SIGN_SALT"
							+ page)));
		}

		
		@Override
		protected void onPostExecute(String result) {
			// Any NullPointerException in this block, for example from a null allTag, is caught
			// below and skips the remaining steps, including setting the adapter.
			try {
				// Dismisses only while the activity is alive and the dialog is showing, because
				// dismissing a dialog of a finished activity can throw.
				if (!activity.isFinishing() && dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				int state = parser.getResult(activity, result);
				// Only state 0 counts as success; any other value leaves list and page unchanged.
				if (state == 0) {
					allTag = Parser.getAllTag(parser.getRe());
					if (allTag != null) {
						try {
							// A non-numeric total leaves the previous totalPage in place.
							totalPage = Integer.parseInt(allTag.getTotalPage());
						} catch (Exception e) {
						}
					}
					List<CategoryData> datas = allTag.getList();
					if (datas != null && datas.size() > 0) {
						for (CategoryData data : datas) {
								list.add(data);
						}
					}
					// page advances only on success, so a failed load asks for the same page next
					// time.
					page++;
				}
				// The adapter is rebuilt even when the request failed, showing whatever list
				// already holds.
				item = new NormalListViewItem(activity, type);
				adapter =new ListViewAdapter(activity, item);
				adapter.setDatas(list);
				listView.setAdapter(adapter);
				super.onPostExecute(result);
			} catch (final NullPointerException e) {
				
			}
		}
	}

	class LoadMoreAsyn extends AsyncTask<Integer, Void, String> {
		HttpCon con;
		Parser parser;

		@Override
		protected void onPreExecute() {
			parser = new Parser();
			if (activity != null) {
				// The bar shows until onPostExecute, and a tap on the footer meanwhile starts no
				// second load; setClickable does not stop item clicks.
				listView.setClickable(false);
				loadMoreBar.setVisibility(View.VISIBLE);
				loadMoreText.setText(activity.getResources().getString(R.string.data_loading));
				super.onPreExecute();
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			return new HttpCon().getHttpPostReponse(
					"http://radio.example/tag.do?m=page",
							new Parmas("nowPage", String.valueOf(page)),
					new Parmas("v", Tools.MD5("YOUR_SIGN_SALT"
							+ page)));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The bar is hidden before parsing, so the footer accepts taps again even if this
				// load failed.
				loadMoreBar.setVisibility(View.GONE);
				loadMoreText.setText(activity.getResources().getString(R.string.more));
				int state = parser.getResult(activity, result);
				if (state == 0) {
					allTag = Parser.getAllTag(parser.getRe());
					List<CategoryData> datas = allTag.getList();
					if (datas != null && datas.size() > 0) {
						for (CategoryData data : datas) {
								list.add(data);
						}
					}
					page++;
				}
				// Reuses the adapter from LoadAsyn; notifyDataSetChanged refreshes rows in place,
				// keeping the scroll position that a new setAdapter would reset.
				adapter.setDatas(list);
				adapter.notifyDataSetChanged();
				listView.setClickable(true);
				super.onPostExecute(result);
			} catch (final NullPointerException e) {
				
			}	
		}
	}

}

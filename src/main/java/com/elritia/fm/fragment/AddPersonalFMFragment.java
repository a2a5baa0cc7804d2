/*
 * Lets the user paste personal radio stations as comma-separated name and address pairs and saves
 * them. The layout is inflated once and reused, and initViews wires the header to close the
 * fragment through PersonalFMActivity. The import button passes the text to splitString, which
 * appends parsed PersonalFMData entries to list. Each entry is then saved through
 * BaseData.cacheInfo, an intent is broadcast, and the fragment is closed.
 */
package com.elritia.fm.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elritia.br.data.PersonalFMData;
import com.elritia.fm.PersonalFMActivity;
import com.elritia.fm.R;
import com.elritia.fm.util.BaseData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AddPersonalFMFragment extends Fragment {
	static final String TAG = "AddPersonalFMFragment";
	private View view;
	private RelativeLayout rl;
	private Button importBtn;
	private EditText editText;
	private View backView;
	private List<PersonalFMData> list;
	private PersonalFMData data;
	
	public static AddPersonalFMFragment newInstance(){
    	return new AddPersonalFMFragment();
    }

	public AddPersonalFMFragment() {
		super();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The view is kept in a field, so inflation and initViews happen only the first time a
		// view is requested.
		if (view == null) {
			view = inflater.inflate(R.layout.personal_fm_add, container, false);
			initViews();
		}
		// A cached view may still belong to the old container, and Android refuses to add a child
		// that already has a parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);// 将view从它原来的父控件中移除
		}
		return view;
	}
	
	@SuppressLint("CutPasteId")
	public void initViews(){
		editText=(EditText)view.findViewById(R.id.personal_fm);
		importBtn=(Button)view.findViewById(R.id.bulk_import);
		backView=view.findViewById(R.id.personal_home_top);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((PersonalFMActivity) getActivity()).removePersonalFMFragmentFromStack();
			}
		});
		importBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			splitString(editText.getText().toString());
				// An empty list means parsing produced nothing (empty text, no comma or an odd
				// field count), so nothing is saved and the screen stays open after the toast.
				if(list!=null&&list.size()>0){
					int size=list.size();
					for(int i=0;i<size;i++){
						BaseData.cacheInfo.savePersonalFM(list.get(i));
					}
					// Announces the import with the "com.elritia.fm.personalfm" action so
					// registered receivers can reload their station lists.
					Intent intent=new Intent("com.elritia.fm.personalfm");
					getActivity().sendBroadcast(intent);
					((PersonalFMActivity) getActivity()).removePersonalFMFragmentFromStack();
				}
			}
		});
		// rl is the same personal_home_top view as backView, so this listener takes the place of
		// the one set above, with the same effect.
		rl= (RelativeLayout) view
				.findViewById(R.id.personal_home_top);
		rl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((PersonalFMActivity) getActivity()).removePersonalFMFragmentFromStack();
					}
				});
		// splitString adds to this list, so initViews must have run before any import.
		list=new ArrayList<PersonalFMData>();
	}
	
	/**
	 * 将“名称,地址,名称,地址...”格式的文本拆分为电台数据并加入列表
	 * @param s 文本框获取的字串 
	 */
	public void splitString(String s){
		if(s!=null&&!s.equals("")){
			if(!s.contains(",")){
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.custom_fm_tips), Toast.LENGTH_SHORT).show();
				return ;
			}
			s=s.replace("\\", "").replace("\n", "").replace("\r", "").replace("\t","").replace(" ", "");
			String[] parts=s.split(",");
			// String.split drops trailing empty strings, so "A,u1," gives two parts and passes,
			// while "A,u1,B" gives three and is rejected with no entries added.
			if(parts.length%2==1){
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.custom_fm_error), Toast.LENGTH_SHORT).show();
				return ;
			}
			int size=parts.length;
			// Even indexes are names and odd indexes are addresses, so "A,u1,B,u2" yields two
			// stations.
			for(int i=0;i<size;i=i+2){
				data=new PersonalFMData();
				data.setName(parts[i]);
				data.setUrllist(parts[i+1]);
				list.add(data);
			}
			
		}
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart("AddPersonalFMFragment");
		super.onResume();
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("AddPersonalFMFragment");
		super.onPause();
	}
}

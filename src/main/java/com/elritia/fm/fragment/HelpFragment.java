/*
 * Shows the player help page as a translucent overlay. Tapping the help view records that help is
 * no longer needed, then asks FMPlayerActivity to remove the fragment from its stack.
 */
package com.elritia.fm.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elritia.fm.FMPlayerActivity;
import com.elritia.fm.R;
import com.elritia.fm.util.Tools;
import com.umeng.analytics.MobclickAgent;

public class HelpFragment extends Fragment
{
    static final String TAG = "HelpFragment";
    private View        view;

    private View        cancle;

    public static HelpFragment newInstance()
    {
        return new HelpFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        if (view == null)
        {
            // Inflated once and reused; it is detached from any earlier parent before being
            // returned.
            view = inflater.inflate(R.layout.player_help, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
        {
            parent.removeView(view);
        }
        // The color is ARGB: alpha 0x65 (101 of 255, about 40%) over black, so the player stays
        // dimly visible behind the help page.
        view.setBackgroundColor(Color.parseColor("#65000000"));
        initView();
        return view;
    }
    public void initView()
    {
        cancle = view.findViewById(R.id.help);
        cancle.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The flag is saved before the fragment is removed, so the help page is not marked
                // as needed again.
                Tools.saveNeedHelp(getActivity(), false);
                ((FMPlayerActivity)getActivity()).removeFragmentFromStack();
            }
        });
    }
    @Override
    public void onResume()
    {
        // Analytics page timing under TAG, ended in onPause.
        MobclickAgent.onPageStart(TAG);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        MobclickAgent.onPageEnd(TAG);
        super.onPause();
    }
}

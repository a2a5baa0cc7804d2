/*
 * Builds a centered row of a spinner and a text, and switches both together through setStatus.
 * getStatus returns the last value set.
 */
package com.elritia.fm.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elritia.fm.R;

/**
 * "Load more" cell at the end of a grid. Status 1: idle, shows click_load_more; status 2:
 * loading, shows a spinner and loading.
 */
public class FooterView extends LinearLayout {

	private int status;
	private ProgressBar loadingBar;
	private TextView textView;

	public FooterView(Context context) {
		super(context);
		// Every instance gets the same fixed id.
		setId(R.id.foot_view_layout);
		setGravity(Gravity.CENTER);
		loadingBar = new ProgressBar(context);
		textView = new TextView(context);
		addView(loadingBar);
		addView(textView);
		setStatus(1);
	}

	public void setStatus(int status) {
		this.status = status;
		// Any status other than 2, not just 1, hides the spinner and shows the idle text.
		loadingBar.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
		textView.setText(status == 2 ? R.string.loading : R.string.click_load_more);
	}

	public int getStatus() {
		return status;
	}
}

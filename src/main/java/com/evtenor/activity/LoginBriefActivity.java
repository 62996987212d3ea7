/*
 * Displays a read-only page whose title comes from the starting intent's "name" extra and whose
 * body text comes from its "brief" extra.
 */
package com.evtenor.activity;

import android.widget.TextView;

import com.evtenor.HFBaseActivity;

public class LoginBriefActivity extends HFBaseActivity {
	TextView mBrief;

	@Override
	public int layoutResID() {
		return R.layout.login_brief_activity;
	}

	@Override
	public void initView() {
		mBrief = (TextView) findViewById(R.id.login_brief_tv);
		String brief = getIntent().getStringExtra("brief");
		String name = getIntent().getStringExtra("name");
		setTitleText(name);
		mBrief.setText(brief);
	}

}

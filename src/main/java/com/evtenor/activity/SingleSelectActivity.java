/*
 * Activity with layout id 0 and an empty initView.
 */
package com.evtenor.activity;

import com.evtenor.HFBaseActivity;

public class SingleSelectActivity extends HFBaseActivity {
    @Override
    public int layoutResID() {
        return 0;
    }

    @Override
    public void initView() {

    }
}

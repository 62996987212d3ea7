/*
 * Screen that returns layout id 0 and does no view setup.
 */
package com.evtenor.activity;

import com.evtenor.HFBaseActivity;

public class MultiSelectActivity extends HFBaseActivity {

    @Override
    public int layoutResID() {
        return 0;
    }

    @Override
    public void initView() {

    }

}

/*
 * Activity whose content is the activity_send_notify layout returned by layoutResID; initView sets
 * up nothing further.
 */
package com.evtenor.activity.fragment;

import com.evtenor.HFBaseActivity;
import com.evtenor.activity.R;

public class SendNotifyActivity extends HFBaseActivity {
    @Override
    public int layoutResID() {
        return R.layout.activity_send_notify;
    }

    @Override
    public void initView() {

    }
}

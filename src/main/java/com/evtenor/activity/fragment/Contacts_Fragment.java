/*
 * Inflates the contacts_fragment layout without attaching it to the container and leaves the view
 * and data setup hooks empty.
 */
package com.evtenor.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtenor.HFBaseFragment;
import com.evtenor.activity.R;

public class Contacts_Fragment extends HFBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With false, the container supplies only layout parameters, and the fragment manager
        // attaches the view itself.
        View view = inflater.inflate(R.layout.contacts_fragment, container, false);
        // The view returned is the contacts_fragment layout inflated above.
        return view;
    }

    @Override
    public void initViews(View view) {

    }

    @Override
    public void initData() {

    }
}

package com.evtenor;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 所有页签 Fragment 的基类：子类在 onCreateView 里调 initViews，在 onActivityCreated 里调 initData
 */
public abstract class HFBaseFragment extends Fragment {

	public abstract void initViews(View view);

	public abstract void initData();
}

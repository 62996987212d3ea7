/*
 * Turns one method call into an application event: backHappyFaceFromJS logs the call and
 * dispatches an Event with source CLOSE_SHOP through EventCenter.
 */
package com.evtenor.pay;

import android.content.Context;
import android.util.Log;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;

public class CloseShop {

	private Context mContext;
	
	public CloseShop(Context context) {
		this.mContext=context;
	}

	public void backHappyFaceFromJS(){
		Log.e("js调用Android", "调用了");
		Event closeEvent = new Event(Source.CLOSE_SHOP);
		EventCenter.dispatch(closeEvent);
	}
}

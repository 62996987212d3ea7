/*
 * Reacts to a kick notification by showing a short "logged in elsewhere" toast and then, three
 * seconds later, logging the user out. The packet body is not read; the command id alone triggers
 * this.
 */
package com.evtenor.event.parse;

import cn.velvodex.protocol.ProtoIncPB;
import com.evtenor.HFApplication;
import com.evtenor.activity.R;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;

public class NotifyKickUserParse implements EventUpdateListener,
		SharedPrefConstant {
	private static NotifyKickUserParse instance;

	private NotifyKickUserParse() {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyKickUser, this);
	}

	public static NotifyKickUserParse getInstance() {
		if (instance == null) {
			instance = new NotifyKickUserParse();
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case ProtoIncPB.CMD_NotifyKickUser:
			// Only the toast is posted to the UI thread; the sleep and logout below run on
			// whichever thread delivered the event.
			HFApplication.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					T.showShort(HFApplication.getContext(), R.string.the_account_login_diffent_place);
				}
			});
			try {
				// Blocks the delivering thread for 3000 ms before logout.
				Thread.sleep(3000);
				MyUserUtil.logout(HFApplication.getContext());
			} catch (InterruptedException e) {
				// If the sleep is interrupted, logout is skipped.
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}

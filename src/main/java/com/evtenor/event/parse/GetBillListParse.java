/*
 * Loads the user's bills page by page and publishes them as BillModel lists. getBillList sends a
 * request whose start time comes from the last bill already held, so repeated calls continue where
 * the previous page ended. update, registered once for the bill-list response, converts each
 * BillItem into a BillModel. It then dispatches MY_BILL_LIST_RETURN, or MY_BILL_LIST_NO_DATA when
 * the reply holds no bills.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.model.BillModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

public class GetBillListParse implements EventUpdateListener {

	private String TAG = this.getClass().getSimpleName();

	private static GetBillListParse instance;

	private GetBillListParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetBillListRes, this);
	}

	/**
	 * The first call constructs and registers the instance; later calls return it and ignore
	 * context.
	 */
	public static GetBillListParse getInstance(Context context) {
		if (instance == null) {
			instance = new GetBillListParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetBillListRes) {
			try {
				PacketEvent getBillListEvent = (PacketEvent) event;
				Packet packet = getBillListEvent.getPacket();
				HfProtocol.GetBillListRes getBillListRes = HfProtocol.GetBillListRes
						.parseFrom(packet.getBody());
				
				// An empty page, for example after the last bill, gives the no-data event, which a
				// caller can use to stop asking for more.
				if (getBillListRes.getBillListCount() > 0) {
					
					List<BillModel> billInfoList = new ArrayList<BillModel>();
					// Each bill copies its subject, money, create time, type and order id; the
					// create time is what the next request reads as its cursor.
					for (HfProtocol.GetBillListRes.BillItem billitem : getBillListRes.getBillListList()) {

						Log.e(TAG,
								"Money===" + billitem.getMoney() + "getCreateTime===" + billitem.getCreateTime());
						
						BillModel billModel = new BillModel();
						billModel.setSubject(billitem.getSubject());
						billModel.setMoney(billitem.getMoney());
						billModel.setCreatTime(billitem.getCreateTime());
						billModel.setBillType(billitem.getBillType());
						billModel.setOrderId(billitem.getOrderID());
						
						billInfoList.add(billModel);
					}
					Event e = new Event(Source.MY_BILL_LIST_RETURN);
					e.setObject(billInfoList);
					EventCenter.dispatch(e);
					
				} else {
					EventCenter.dispatch(new Event(Source.MY_BILL_LIST_NO_DATA));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The list is only read, never changed. Its last element acts as the paging cursor, so the
	 * caller must keep bills in the order they arrived.
	 */
	public void getBillList(List<BillModel> list, int billType) {
		HfProtocol.GetBillListReq.Builder getBillListBuilder = HfProtocol.GetBillListReq.newBuilder();
		getBillListBuilder.setUserId(MyUserUtil.getUserId());
		// With an empty list the cursor is 0, so the first page is requested; if the last held
		// bill has create time 500, the next request sends fromTime 500.
		getBillListBuilder.setFromTime(list.size() == 0 ? 0 : list.get(list
				.size() - 1).getCreatTime());
		getBillListBuilder.setRequestCount(100); //一次加载100条对账单
		// billType is sent unchanged, so a list that mixes types would take its cursor from
		// whichever type's bill is last.
		getBillListBuilder.setBillType(billType);

		Packet packet = new Packet(ProtoIncPB.CMD_GetBillListReq);
		packet.setBody(getBillListBuilder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}

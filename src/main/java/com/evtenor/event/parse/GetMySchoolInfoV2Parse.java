/*
 * Asks for the students in a school who can be bound to an attendance card and passes them on.
 * getMySchoolInfoV2Req sends the school id together with the user id, and the response reaches
 * update through the event center. A non-empty student list is converted to StudentModel objects
 * and dispatched as MY_SCHOOL_INFO_RETURN. An empty list produces no event and shows a short toast
 * instead. The single instance registers for the response when getInstance first creates it.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.StudentModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: GetMySchoolInfoV2Parse
 * @Description: 获取学校下有绑这个考勤卡的学生列表
 */
public class GetMySchoolInfoV2Parse implements EventUpdateListener, SharedPrefConstant {
	private final String TAG = getClass().getSimpleName();

	/**
	 * Built once by getInstance; the constructor does not otherwise use the context argument.
	 */
	private static GetMySchoolInfoV2Parse instance;

	private GetMySchoolInfoV2Parse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetMySchoolInfoV2Res, this);
	}

	public static GetMySchoolInfoV2Parse getInstance(Context context) {
		if (instance == null) {
			instance = new GetMySchoolInfoV2Parse(context);
		}
		return instance;
	}

	// 事件监听
	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetMySchoolInfoV2Res) {
			parseMySchoolInfoV2Res(event);
		}
	}

	// 考勤----获取学校下有绑这个考勤卡的学生列表
	private void parseMySchoolInfoV2Res(Event event) {
		// Cast or parse failures are caught and printed, which produces neither an event nor a
		// toast.
		try {
			PacketEvent pe = (PacketEvent) event;
			Packet pk = pe.getPacket();
			byte[] bodyBytes = pk.getBody();
			HfProtocol.GetMySchoolInfoV2Res res = HfProtocol.GetMySchoolInfoV2Res.parseFrom(bodyBytes);
			if (res.getStudentListCount() != 0) {
				// Despite its name, this list holds students, one per response entry, in response
				// order.
				List<StudentModel> schoolList = new ArrayList<StudentModel>();
				for (HfProtocol.GetMySchoolInfoV2Res.Student student : res.getStudentListList()) {
					Log.e(TAG, "student.getStudentId()===" + student.getStudentId() + "student.getStudentName()===" + student.getStudentName() + "student.getStudentIcon()===" + student.getStudentIcon() + "student.getUserType()===" + student.getUserType());
					StudentModel studentModel = new StudentModel();
					studentModel.setStudentIcon(student.getStudentIcon());
					studentModel.setStudentId(student.getStudentId());
					studentModel.setStudentName(student.getStudentName());
					studentModel.setUserType(student.getUserType());
					schoolList.add(studentModel);
				}
				Event event1 = new Event(Source.MY_SCHOOL_INFO_RETURN);
				event1.setObject(schoolList);
				EventCenter.dispatch(event1);
			} else {
				// The toast is posted through runOnUiThread, so it shows on the UI thread
				// whichever thread delivered the event. Listeners waiting for
				// MY_SCHOOL_INFO_RETURN receive nothing in this case.
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						T.showShort(HFApplication.getContext(), "您当前学校无可绑定考勤卡的人员");
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取学校下学生列表请求
	public void getMySchoolInfoV2Req(int schoolId) {
		HfProtocol.GetMySchoolInfoV2Req.Builder req = HfProtocol.GetMySchoolInfoV2Req.newBuilder();
		req.setUserId(MyUserUtil.getUserId());
		req.setSchoolId(schoolId);
		Packet packet = new Packet(ProtoIncPB.CMD_GetMySchoolInfoV2Req);
		packet.setBody(req.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}

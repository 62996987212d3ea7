/*
 * Defines the numeric command codes of a message protocol as named short constants, one per
 * request, response or one-way notification. Most operations come as a Req/Res pair in which the
 * response code is the request code plus one, for example 270 and 271 for login. Constants are
 * grouped by feature, not by value, so numbers jump around through the file. The class holds no
 * state and has no methods; other code reads these values directly.
 */
package cn.velvodex.protocol;

/**
 * Every member is a public static final short with a constant initializer, so javac inlines each
 * value into any class that reads it. If a number changes here, every class that uses it must be
 * recompiled, or it keeps sending and matching the old number.
 */
public class ProtoIncPB {

	/**
	 * HfConst (269) and Ack (660) are the only two constants in this opening group, and neither
	 * has a Req/Res partner. Their values are far apart: 269 sits between the heartbeat pair and
	 * the login pair, and 660 sits next to the 657–659 codes further down.
	 */
	public static final short CMD_HfConst						=	269;
	public static final short CMD_Ack							=	660;

	/**
	 * Connect uses 216 and 217, so the response is the request code plus one. Later pairs follow
	 * the same pattern unless a comment notes otherwise.
	 */
	public static final short CMD_ConnectReq					=	216;
	public static final short CMD_ConnectRes					=	217;
	/**
	 * Login (270/271) and logoff (272/273) are consecutive. The heartbeat pair (267/268) sits just
	 * below them, with 269, HfConst, in between.
	 */
	public static final short CMD_LoginReq						=	270;
	public static final short CMD_LoginRes						=	271;
	public static final short CMD_LogoffReq						=	272;
	public static final short CMD_LogoffRes						=	273;
	public static final short CMD_HeartbeatReq					=	267;
	public static final short CMD_HeartbeatRes					=	268;
	/**
	 * At 202, AuthReq is the smallest value in the class; the largest is 674, for
	 * PhotoVoiceSetRes. Both are far below the short maximum of 32767, so each int literal narrows
	 * to short at compile time without a cast.
	 */
	public static final short CMD_AuthReq						=	202;
	public static final short CMD_AuthRes						=	203;
	/**
	 * SvrAuth uses 307/308, well away from Auth at 202/203. Related names do not imply nearby
	 * numbers, so search by value, not by position, before reusing a number.
	 */
	public static final short CMD_SvrAuthReq					=	307;
	public static final short CMD_SvrAuthRes					=	308;

	/**
	 * 204–211 fill a run of four pairs in order: change password, check child info, check class
	 * photo list (208/209, declared much further down), and check new version.
	 */
	public static final short CMD_ChangePasswordReq				=	204;
	public static final short CMD_ChangePasswordRes				=	205;
	public static final short CMD_CheckChildInfoReq				=	206;
	public static final short CMD_CheckChildInfoRes				=	207;
	public static final short CMD_CheckNewVersionReq			=	210;
	public static final short CMD_CheckNewVersionRes			=	211;
	public static final short CMD_PutClientOptionsReq			=	297;
	public static final short CMD_PutClientOptionsRes			=	298;
	public static final short CMD_GetAreaListReq				=	224;
	public static final short CMD_GetAreaListRes				=	225;
	public static final short CMD_GetKindergartenInfoReq		=	241;
	public static final short CMD_GetKindergartenInfoRes		=	242;

	/**
	 * GetClientOptions uses 239/240, while PutClientOptions above uses 297/298. The two directions
	 * of the same options data are not adjacent in number.
	 */
	public static final short CMD_GetClientOptionsReq			=	239;
	public static final short CMD_GetClientOptionsRes			=	240;
	public static final short CMD_GetKindergartenListReq		=	243;
	public static final short CMD_GetKindergartenListRes		=	244;
	public static final short CMD_GetKindergartenNewsListReq	=	245;
	public static final short CMD_GetKindergartenNewsListRes	=	246;
	public static final short CMD_GetKindergartenNewsReq		=	247;
	public static final short CMD_GetKindergartenNewsRes		=	248;
	public static final short CMD_GetClassListReq				=	237;
	public static final short CMD_GetClassListRes				=	238;

	/**
	 * GetGroupList (346/347) is declared before GetGroupItems (344/345). Declaration order has no
	 * effect on values, and NotifyGroupItems at 348 completes the run.
	 */
	public static final short CMD_GetGroupListReq				=	346;
	public static final short CMD_GetGroupListRes				=	347;
	public static final short CMD_GetGroupItemsReq				=	344;
	public static final short CMD_GetGroupItemsRes				=	345;

	/**
	 * GetUserInfo uses 349/350. SvrGetUserInfo uses the separate pair 338/339, declared further
	 * down.
	 */
	public static final short CMD_GetUserInfoReq				=	349;
	public static final short CMD_GetUserInfoRes				=	350;

	// 注册
	public static final short CMD_RegisterUserReq				=	299;
	public static final short CMD_RegisterUserRes				=	300;

	// 重置密码
	public static final short CMD_ResetPasswordReq				=	411;
	public static final short CMD_ResetPasswordRes				=	412;


	/**
	 * Signin and Signup take 431–434 as two consecutive pairs. Their V2 forms use a separate
	 * block, 519–522.
	 */
	public static final short CMD_SigninReq						=	431;
	public static final short CMD_SigninRes						=	432;
	public static final short CMD_SignupReq						=	433;
	public static final short CMD_SignupRes						=	434;
	/**
	 * The value on the following line belongs to this same declaration. Several constants are
	 * split across two lines this way, with no difference in meaning.
	 */
	public static final short CMD_GetCityListReq
			=	435;
	public static final short CMD_GetCityListRes
			=	436;
	public static final short CMD_SearchCityListReq
			=	437;
	public static final short CMD_SearchCityListRes
			=	438;
	/**
	 * These two Svr codes, 439 and 440, are response-named constants declared on their own.
	 */
	public static final short CMD_SvrSigninRes					=	439;
	public static final short CMD_SvrSignupRes					=	440;
	/**
	 * SvrJoinSchoolReq is 447, while JoinSchool itself uses 441/442. The numbers on either side
	 * are SelectSchool (445/446) and SvrSendSms (448/449).
	 */
	public static final short CMD_SvrJoinSchoolReq
			=	447;
	public static final short CMD_JoinSchoolReq					=	441;
	public static final short CMD_JoinSchoolRes
			=	442;
	public static final short CMD_PasswdReq						=	443;
	public static final short CMD_PasswdRes						=	444;
	public static final short CMD_SelectSchoolReq				=	445;
	public static final short CMD_SelectSchoolRes
			=	446;
	/**
	 * SendSms uses 429/430 and SvrSendSms uses 448/449. The two families are kept apart by number.
	 */
	public static final short CMD_SendSmsReq					=	429;
	public static final short CMD_SendSmsRes					=	430;
	public static final short CMD_SvrSendSmsReq					=	448;
	public static final short CMD_SvrSendSmsRes					=	449;


	/**
	 * V2GetClassBatchs uses 461/462. The unversioned GetClassBatchs uses 235/236, so the version
	 * suffix gives a new pair rather than reusing the old numbers.
	 */
	public static final short CMD_V2GetClassBatchsReq
			=	461;
	public static final short CMD_V2GetClassBatchsRes			=	462;
	public static final short CMD_GetOwnSchoolListReq			=	457;
	public static final short CMD_GetOwnSchoolListRes			=	458;
	/**
	 * 464 is declared before 463, its request on the following line, and the request name adds
	 * ByTime. The pair still keeps the response-equals-request-plus-one pattern.
	 */
	public static final short CMD_GetSysMessageListRes
			=	464;
	public static final short CMD_GetSysMessageListByTimeReq	=	463;
	public static final short CMD_SendSysMessageReq
			=	467;
	public static final short CMD_SendSysMessageRes				=	468;
	public static final short CMD_SvrSendSysMessageReq
			=	471;
	public static final short CMD_SvrSendSysMessageRes
			=	472;
	/**
	 * 463–472 are all used within this group: the list pair, two history/notify codes (465, 466),
	 * SendSysMessage (467/468), two more notifications (469, 470) and SvrSendSysMessage (471/472).
	 */
	public static final short CMD_NotifySysMessage				=	466;
	public static final short CMD_NotifySysMessageHistory		=	465;
	public static final short CMD_NotifySysMessageResult
			=	469;
	public static final short CMD_NotifySysMessageState
			=	470;
	/**
	 * GetSysmsgSchoolList is at 548/549, far from the rest of the system-message codes.
	 */
	public static final short CMD_GetSysmsgSchoolListReq
			=	548;
	public static final short CMD_GetSysmsgSchoolListRes
			=	549;
	public static final short CMD_SvrGetLastMsgIdReq			=	364;
	public static final short CMD_SvrGetLastMsgIdRes			=	365;

	/**
	 * GetPersonBatchs uses 249/250, just below the pictorial codes at 251–258.
	 */
	public static final short CMD_GetPersonBatchsReq			=	249;
	public static final short CMD_GetPersonBatchsRes			=	250;
	/**
	 * Remark codes fill 450–453, and DeleteBatchRemark uses 455/456. The 454 between them is
	 * SvrNotifyJoinSchool.
	 */
	public static final short CMD_GetBatchRemarkInfoReq			=	452;//取得批注信息
	public static final short CMD_GetBatchRemarkInfoRes			=	453;
	public static final short CMD_GetBatchRemarkListReq			=	450;//取得批注列表
	public static final short CMD_GetBatchRemarkListRes			=	451;



	/**
	 * The Notify codes from here take single values in the 276–292 range with no Res partner, so
	 * nothing answers them under a paired code.
	 */
	public static final short CMD_NotifyPraisePhoto				=	284;//通知批量照片评论赞
	public static final short CMD_NotifyDeletePhoto				=	279;//通知删除批量照片
	public static final short CMD_NotifyMessageResult			=	282;
	public static final short CMD_NotifySessionError			=	288;
	public static final short CMD_NotifyKickUser				=	281;
	public static final short CMD_NotifyNewVersion				=	283;
	public static final short CMD_NotifyRosterItemChanged		=	287;

	public static final short CMD_NotifyUserChangeClass			=	289;
	public static final short CMD_NotifyUserDeleted				=	343;
	public static final short CMD_SvrNotifyUserLogin			=	290;

	/**
	 * SvrBrocastMessage uses 309/310, and its V2 form is a new pair at 491/492.
	 */
	public static final short CMD_SvrBrocastMessageReq			=	309;
	public static final short CMD_SvrBrocastMessageRes			=	310;

	public static final short CMD_SvrGetServiceChannelInfoReq	=	331;
	public static final short CMD_SvrGetServiceChannelInfoRes	=	332;

	public static final short CMD_SvrTransLoginUser				=	333;

	/**
	 * TransFileData (418) sits between PublishPhoto (416/417) and UploadFile (419/420). It has no
	 * partner code.
	 */
	public static final short CMD_TransFileData					=	418;



	/**
	 * The generically named CMD_Notify is 285, inside the block of specific one-way notify codes
	 * from 276 to 292.
	 */
	public static final short CMD_Notify
			=	285;
	/**
	 * Card binding spans 404–409: BindCard 404/405, GetBindCardList 406/407 and UnbindCard
	 * 408/409, declared in three different places in this class.
	 */
	public static final short CMD_UnbindCardReq					=	408;
	public static final short CMD_UnbindCardRes					=	409;
	public static final short CMD_NotifyTransComplete			=	414;
	public static final short CMD_NotifyTransStatus				=	415;
	public static final short CMD_ModifyCardReq					=	385;
	public static final short CMD_ModifyCardRes					=	386;

	public static final short CMD_NotifyCardList				=	387;
	/**
	 * The Kq-named and card-related codes here, together with those declared below, occupy most of
	 * 356–397, with both directions of each pair adjacent.
	 */
	public static final short CMD_SwingCardReq					=	392;
	public static final short CMD_SwingCardRes					=	393;
	public static final short CMD_GetKqOptionsReq				=	394;
	public static final short CMD_GetKqOptionsRes				=	395;
	public static final short CMD_RebootReq
			=	390;
	public static final short CMD_RebootRes						=	391;

	/**
	 * This response (361) is declared before its request (360), five lines below. Order in the
	 * source does not matter to the compiler.
	 */
	public static final short CMD_CheckClassPhotoListByTimeRes	=	361;
	public static final short CMD_GetChannelInfoReq				=	356;
	public static final short CMD_GetChannelInfoRes				=	357;
	public static final short CMD_KqAuthReq						=	358;
	public static final short CMD_KqAuthRes						=	359;
	public static final short CMD_CheckClassPhotoListByTimeReq	=	360;
	public static final short CMD_AddCardReq					=	367;
	public static final short CMD_AddCardRes					=	368;
	public static final short CMD_ClearCardListReq
			=	369;
	public static final short CMD_ClearCardListRes				=	370;
	public static final short CMD_ClearKqRecorderReq			=	371;
	public static final short CMD_ClearKqRecorderRes			=	372;
	public static final short CMD_DeleteCardReq					=	373;
	public static final short CMD_DeleteCardRes					=	374;
	public static final short CMD_GetCardListReq				=	375;
	public static final short CMD_GetCardListRes				=	376;
	public static final short CMD_GetKqInfoReq					=	377;
	public static final short CMD_GetKqInfoRes					=	378;
	public static final short CMD_GetKqRecorderCountReq			=	379;
	public static final short CMD_GetKqRecorderCountRes			=	380;
	public static final short CMD_GetKqRecorderReq				=	381;
	public static final short CMD_GetKqRecorderRes				=	382;

	public static final short CMD_KqGetUpdateDataReq			=	383;
	public static final short CMD_KqGetUpdateDataRes			=	384;

	/**
	 * NotifyKqRecorder (388) and NotifyKqUpdate (389) are single codes placed between
	 * NotifyCardList (387) and Reboot (390/391).
	 */
	public static final short CMD_NotifyKqRecorder
			=	388;
	public static final short CMD_NotifyKqUpdate
			=	389;
	/**
	 * User details come in two versions: 398/399 and V2 at 481/482.
	 */
	public static final short CMD_GetUserDetailsReq				=	398;
	public static final short CMD_GetUserDetailsRes				=	399;
	public static final short CMD_GetUserDetailsV2Req			=	481;
	public static final short CMD_GetUserDetailsV2Res			=	482;
	public static final short CMD_PutKqOptionsReq				=	396;
	public static final short CMD_PutKqOptionsRes				=	397;


	public static final short CMD_PutKqLabelReq					=	402;
	public static final short CMD_PutKqLabelRes					=	403;


	// 宝宝关系服务 *********************************************
	public static final short CMD_RegisterChildReq				=	657;
	public static final short CMD_RegisterChildRes				=	658;
	// 宝宝关系服务 *********************************************

	public static final short CMD_MulticastMessageReq
			=	274;
	public static final short CMD_MulticastMessageRes
			=	275;

	/**
	 * NotifyBillState takes 503, between JoinEvent (501/502) and WeixinPay (504/505).
	 */
	public static final short CMD_NotifyBillState				=	503;//查询订单结果返回
	public static final short CMD_NotifyGroupItems				=	348;
	public static final short CMD_NotifyChannelListData			=	490;
	public static final short CMD_SvrNotifyPortraitChanged
			=	317;

	public static final short CMD_UpdateResourceReq
			=	319;
	public static final short CMD_UpdateResourceRes
			=	320;
	public static final short CMD_WebRegisterUserReq			=	329;
	public static final short CMD_WebRegisterUserRes			=	330;
	public static final short CMD_WebDeleteUserReq				=	325;
	public static final short CMD_WebDeleteUserRes				=	326;
	public static final short CMD_WebLoginReq					=	327;
	public static final short CMD_WebLoginRes					=	328;
	public static final short CMD_UploadPortraitReq				=	323;
	public static final short CMD_UploadPortraitRes				=	324;




	//	照片消息指令
	public static final short CMD_PraisePhotoReq				=	293;
	public static final short CMD_PraisePhotoRes				=	294;
	public static final short CMD_DeletePhotoReq				=	222;
	public static final short CMD_DeletePhotoRes				=	223;
	/**
	 * Comment uses 608/609. CommentPhoto (212/213) and CommentPictorialPhoto (214/215) are
	 * separate pairs declared further down.
	 */
	public static final short CMD_CommentReq
			=	608;
	public static final short CMD_CommentRes
			=	609;
	public static final short CMD_DeleteCommentsReq				=	220;
	public static final short CMD_DeleteCommentsRes				=	221;
	public static final short CMD_NotifyCommentPhoto			=	277;
	public static final short CMD_NotifyDeleteComment			=	278;

	public static final short CMD_SvrPublishPhotoReq
			=	459;
	public static final short CMD_SvrPublishPhotoRes
			=	460;
	/**
	 * Pictorial month list and month photos take 251–254, followed by pictorial photo info and
	 * list at 255–258.
	 */
	public static final short CMD_GetPictorialMonthListReq		=	251;
	public static final short CMD_GetPictorialMonthListRes
			=	252;
	public static final short CMD_GetPictorialMonthPhotosReq
			=	253;
	public static final short CMD_GetPictorialMonthPhotosRes	=	254;

	public static final short CMD_UploadFileReq
			=	419;
	public static final short CMD_UploadFileRes					=	420;
	public static final short CMD_CheckBulkReq					=	421;
	public static final short CMD_CheckBulkRes					=	422;

	public static final short CMD_PublishPhotoReq				=	416;
	public static final short CMD_PublishPhotoRes				=	417;

	//	-----------------照片指令-----------------

	public static final short CMD_GetChatMessageListByIdReq
			=	232;
	public static final short CMD_GetChatMessageListRes			=	234;

	/**
	 * Class batch, batch photo, delete batch and batch comment pairs all fall in 218–236, with
	 * each response one above its request.
	 */
	public static final short CMD_GetClassBatchsReq				=	235;
	public static final short CMD_GetClassBatchsRes				=	236;
	public static final short CMD_GetBatchPhotosReq				=	228;
	public static final short CMD_GetBatchPhotosRes				=	229;
	public static final short CMD_DeleteBatchReq				=	218;
	public static final short CMD_DeleteBatchRes				=	219;
	public static final short CMD_GetBatchCommentsReq			=	226;
	public static final short CMD_GetBatchCommentsRes			=	227;
	public static final short CMD_GetPraiseCountReq
			=	259;
	public static final short CMD_GetPraiseCountRes				=	260;
	/**
	 * SavePhotoToPictorial uses 301/302, and UploadPhotoToPictorial uses 321/322.
	 */
	public static final short CMD_SavePhotoToPictorialReq
			=	301;
	public static final short CMD_SavePhotoToPictorialRes		=	302;
	public static final short CMD_GetPictorialPhotoInfoReq		=	255;
	public static final short CMD_GetPictorialPhotoInfoRes		=	256;
	public static final short CMD_GetPictorialPhotoListReq		=	257;
	public static final short CMD_GetPictorialPhotoListRes
			=	258;
	public static final short CMD_UploadPhotoToPictorialReq
			=	321;
	public static final short CMD_UploadPhotoToPictorialRes
			=	322;

	public static final short CMD_DeleteBatchRemarkReq			=	455;
	public static final short CMD_DeleteBatchRemarkRes			=	456;


	public static final short CMD_NotifyChannelMessage			=	342;

	public static final short CMD_NotifyChannelMsgResult		=	423;

	/**
	 * The server-side group and user lookups use 334–339, and the related notifications take
	 * single codes 351, 353 and 355.
	 */
	public static final short CMD_SvrGetUserInfoReq				=	338;
	public static final short CMD_SvrGetUserInfoRes
			=	339;
	public static final short CMD_SvrNotifyLastMsgId			=	351;



	public static final short CMD_SvrSaveChatMessage			=	353;
	public static final short CMD_NotifyChatHistory				=	341;
	public static final short CMD_SvrGetGroupInfoReq			=	334;
	public static final short CMD_SvrGetGroupInfoRes			=	335;
	public static final short CMD_SvrNotifyGroupInfo			=	355;


	//	出现异常发通知
	public static final short CMD_ExceptionNotify				=	659;

	public static final short CMD_NotifyChatMessage				=	276;
	public static final short CMD_NotifyWebChatMessage			=	292;
	public static final short CMD_NotifyUserLogoff				=	291;//通知用户注销

	/**
	 * SendChatMessage (303/304) and SendGroupMessage (305/306) are consecutive pairs.
	 * NotifyGroupMessage, declared below them, is the single code 280.
	 */
	public static final short CMD_SendChatMessageReq
			=	303;
	public static final short CMD_SendChatMessageRes			=	304;
	public static final short CMD_SendGroupMessageReq			=	305;
	public static final short CMD_SendGroupMessageRes			=	306;
	public static final short CMD_NotifyGroupMessage			=	280;
	public static final short CMD_PublishClassPhotoReq			=	295;
	public static final short CMD_PublishClassPhotoRes			=	296;
	public static final short CMD_NotifyPublishPhoto			=	286;//通知发布照片



	//点赞
	public static final short CMD_PraiseBatchReq				=	630;
	public static final short CMD_PraiseBatchRes				=	631;
	//宝宝书创建心模型
	public static final short CMD_SvrBabyBookBuildHeartGraphReq	=	632;
	public static final short CMD_SvrBabyBookBuildHeartGraphRes	=	633;
	/**
	 * The Tip family takes four consecutive pairs, 634–641: order, give, encash and get log.
	 */
	public static final short CMD_TipOrderReq					=	634;
	public static final short CMD_TipOrderRes					=	635;
	public static final short CMD_TipGiveReq					=	636;
	public static final short CMD_TipGiveRes					=	637;
	public static final short CMD_TipEncashReq					=	638;
	public static final short CMD_TipEncashRes					=	639;
	public static final short CMD_TipGetLogReq					=	640;
	public static final short CMD_TipGetLogRes					=	641;
	public static final short CMD_ApplePayReq					=	642;
	public static final short CMD_ApplePayRes					=	643;
	public static final short CMD_DownloadPhotoReq				=	644;
	public static final short CMD_DownloadPhotoRes				=	645;
	//获取可提现余额
	public static final short CMD_EncashGetAccountReq			=	646;
	public static final short CMD_EncashGetAccountRes			=	647;
	//设置照片定价
	public static final short CMD_SetPhotoPriceReq				=	648;
	public static final short CMD_SetPhotoPriceRes				=	649;
	public static final short CMD_MCGetListReq					=	650;
	public static final short CMD_MCGetListRes					=	651;
	public static final short CMD_MCGetLessonListReq			=	652;
	public static final short CMD_MCGetLessonListRes			=	653;
	//下订单
	public static final short CMD_MCOrderReq					=	654;
	public static final short CMD_MCOrderRes					=	655;

	/**
	 * These three single codes, 454, 410 and 518, each sit in a gap inside otherwise paired
	 * ranges.
	 */
	public static final short CMD_SvrNotifyJoinSchool			=	454;
	public static final short CMD_SvrNotifyKqTask				=	410;
	public static final short CMD_NotifyPushToken				=	518;//上传devicetoken的指令

	public static final short CMD_NotifyRefreshCache			=	427;
	public static final short CMD_NotifyUpdate					=	366;
	public static final short CMD_SvrNotifyResetPassword
			=	413;

	/**
	 * CheckClassPhotoList uses 208/209. The ByTime variant is the later pair 360/361.
	 */
	public static final short CMD_CheckClassPhotoListReq		=	208;
	public static final short CMD_CheckClassPhotoListRes		=	209;
	/**
	 * As elsewhere, the response (363) is declared before the request (362), and the values still
	 * differ by one.
	 */
	public static final short CMD_DeletePhotoFromPictorialRes	=	363;
	public static final short CMD_DeletePhotoFromPictorialReq	=	362;
	/**
	 * Channel update codes take 539–543: a pair, one notification at 541, then the
	 * SvrStartChannelTask pair.
	 */
	public static final short CMD_GetChannelUpdatedReq
			=	539;
	public static final short CMD_GetChannelUpdatedRes			=	540;
	public static final short CMD_NotifyChannelHasnew			=	541;
	public static final short CMD_SvrStartChannelTaskReq		=	542;
	public static final short CMD_SvrStartChannelTaskRes		=	543;



	public static final short CMD_SvrNotifyApnsMessage
			=	428;

	public static final short CMD_SvrGetGroupListReq			=	336;
	public static final short CMD_SvrGetGroupListRes			=	337;

	public static final short CMD_SvrTransPLoginUser
			=	426;
	/**
	 * PLogin uses 424/425, and SvrTransPLoginUser takes 426 on its own.
	 */
	public static final short CMD_PLoginReq						=	424;
	public static final short CMD_PLoginRes						=	425;
	public static final short CMD_SvrBrocastMessageV2Req
			=	491;
	public static final short CMD_SvrBrocastMessageV2Res
			=	492;
	/**
	 * The event and billing codes fill 493–511 in declaration order, apart from 503, which is
	 * NotifyBillState.
	 */
	public static final short CMD_GetMySchoolInfoReq			=	493;
	public static final short CMD_GetMySchoolInfoRes			=	494;
	public static final short CMD_BuildEventReq					=	495;
	public static final short CMD_BuildEventRes					=	496;
	public static final short CMD_GetEventInfoReq				=	497;
	public static final short CMD_GetEventInfoRes				=	498;
	public static final short CMD_GetEventListReq				=	499;
	public static final short CMD_GetEventListRes				=	500;
	public static final short CMD_JoinEventReq					=	501;
	public static final short CMD_JoinEventRes					=	502;
	public static final short CMD_WeixinPayReq					=	504;
	public static final short CMD_WeixinPayRes					=	505;
	public static final short CMD_QueryBillStateReq				=	506;
	public static final short CMD_QueryBillStateRes				=	507;
	public static final short CMD_GetEventMemberListReq			=	508;
	public static final short CMD_GetEventMemberListRes			=	509;
	public static final short CMD_GetOrderListReq				=	510;
	public static final short CMD_GetOrderListRes				=	511;


	public static final short CMD_GetChannelListReq				=	479;
	public static final short CMD_GetChannelListRes				=	480;
	public static final short CMD_SigninV2Req					=	519;
	public static final short CMD_SigninV2Res					=	520;
	public static final short CMD_SignupV2Req					=	521;
	public static final short CMD_SignupV2Res					=	522;


	//查询班级活动名单
	public static final short CMD_GetActivityRosterReq			=	523;
	public static final short CMD_GetActivityRosterRes			=	524;

	public static final short CMD_GetBalanceReq					=	525;
	public static final short CMD_GetBalanceRes					=	526;
	public static final short CMD_EncashReq						=	529;
	public static final short CMD_EncashRes						=	530;
	public static final short CMD_JoinClassReq					=	531;
	public static final short CMD_JoinClassRes					=	532;
	/**
	 * QuitClass uses 665/666, far from JoinClass at 531/532 on the line above.
	 */
	public static final short CMD_QuitClassReq					=	665;
	public static final short CMD_QuitClassRes					=	666;


	//老师课程
	public static final short CMD_ActivityGetOwnCourseReq		=	610;
	public static final short CMD_ActivityGetOwnCourseRes		=	611;
	public static final short CMD_ActivityGetOwnLessonesReq		=	612;
	public static final short CMD_ActivityGetOwnLessonesRes		=	613;
	public static final short CMD_ActivityPublishLessonReq		=	614;
	public static final short CMD_ActivityPublishLessonRes		=	615;
	public static final short CMD_ActivityGetLessonDetailsReq	=	616;
	public static final short CMD_ActivityGetLessonDetailsRes	=	617;
	public static final short CMD_ActivityGetOrderDetailsReq	=	618;
	public static final short CMD_ActivityGetOrderDetailsRes	=	619;
	//宝贝书
	public static final short CMD_BabyBookGetTagReq 			= 	620;
	public static final short CMD_BabyBookGetTagRes				= 	621;
	public static final short CMD_BabyBookGetPhotosByTagReq		= 	622;
	public static final short CMD_BabyBookGetPhotosByTagRes		=   623;
	public static final short CMD_BabyBookGetMonthListReq		=   624;
	public static final short CMD_BabyBookGetMonthListRes		=   625;
	public static final short CMD_BabyBookCreateTagReq			=   626;
	public static final short CMD_BabyBookCreateTagRes			=   627;
	public static final short CMD_BabyBookSetPhotoTagReq		=   628;
	public static final short CMD_BabyBookSetPhotoTagRes		=   629;

	//获取学校班级列表v1
	public static final short CMD_GetSchoolClassesReq			=   533;
	public static final short CMD_GetSchoolClassesRes			=   534;
	//获取家长子女列表
	public static final short CMD_GetMyChildrenReq				=   535;
	public static final short CMD_GetMyChildrenRes				=   536;
	//家长绑定子女
	public static final short CMD_AssociateChildReq				=   537;
	public static final short CMD_AssociateChildRes				=   538;

	public static final short CMD_BabyBookSyncFileReq			= 	667;
	public static final short CMD_BabyBookSyncFileRes			=   668;

	public static final short CMD_ActivityCheckInReq			=   604;
	public static final short CMD_ActivityCheckInRes			=   605;
	public static final short CMD_ActivityGetOrderListReq		=   606;
	public static final short CMD_ActivityGetOrderListRes		=   607;


	/**
	 * Album and payment pairs here range from 404 to 587 and are listed roughly alphabetically,
	 * not numerically.
	 */
	public static final short CMD_AddAlbumPhotosReq				=   562;
	public static final short CMD_AddAlbumPhotosRes				=   563;
	public static final short CMD_AliPayReq						=   512;
	public static final short CMD_AliPayRes						=   513;
	public static final short CMD_BindCardReq					=   404;
	public static final short CMD_BindCardRes					=   405;
	public static final short CMD_ChangeAlbumOrderStatusReq		=   564;
	public static final short CMD_ChangeAlbumOrderStatusRes		=   565;
	public static final short CMD_CommentPhotoReq				=   212;
	public static final short CMD_CommentPhotoRes				=   213;
	public static final short CMD_CommentPictorialPhotoReq		=   214;
	public static final short CMD_CommentPictorialPhotoRes		=   215;

	public static final short CMD_CreateActivityOrderReq		=   602;
	public static final short CMD_CreateActivityOrderRes		=   603;
	public static final short CMD_CreateAlbumOrderReq			=   556;
	public static final short CMD_CreateAlbumOrderRes			=   557;
	public static final short CMD_CreateClassAlbumReq			=   574;
	public static final short CMD_CreateClassAlbumRes			=   575;
	public static final short CMD_DeleteSysMessageReq			=   514;
	public static final short CMD_DeleteSysMessageRes			=   515;
	public static final short CMD_GetSummaryReq					=   516;
	public static final short CMD_GetSummaryRes					=   517;
	public static final short CMD_GetAlbumTempListReq			=   554;
	public static final short CMD_GetAlbumTempListRes			=   555;
	public static final short CMD_GetActivityAreaListReq		=   590;
	public static final short CMD_GetActivityAreaListRes		=   591;
	public static final short CMD_GetActivityCategoryReq		=   592;
	public static final short CMD_GetActivityCategoryRes		=   593;
	public static final short CMD_GetActivityListReq			=   588;
	public static final short CMD_GetActivityListRes			=   589;

	public static final short CMD_GetActivitySubCategoryReq		=   594;
	public static final short CMD_GetActivitySubCategoryRes		=   595;



	/**
	 * The response (567) is declared before its request (566), and the album order package pair
	 * follows at 568/569.
	 */
	public static final short CMD_GetAlbumOrderDetailsRes		=   567;
	public static final short CMD_GetAlbumOrderDetailsReq		=   566;
	public static final short CMD_GetAlbumOrderPackageReq		=   568;
	public static final short CMD_GetAlbumOrderPackageRes		=   569;
	public static final short CMD_GetAlbumOrderListReq			=   558;
	public static final short CMD_GetAlbumOrderListRes			=   559;
	public static final short CMD_GetAlbumPhotosReq				=   560;
	public static final short CMD_GetAlbumPhotosRes				=   561;
	public static final short CMD_GetBillListReq				=   527;
	public static final short CMD_GetBillListRes				=   528;
	public static final short CMD_GetBindCardListReq			=   406;
	public static final short CMD_GetBindCardListRes			=   407;

	public static final short CMD_GetOwnSchoolListV2Req			=   477;
	public static final short CMD_GetOwnSchoolListV2Res			=   478;

	//获取班级相册列表
	public static final short CMD_GetClassAlbumListReq			=   570;
	public static final short CMD_GetClassAlbumListRes			=   571;
	//获取班级相册照片列表
	public static final short CMD_GetClassAlbumPhotosReq		=   572;
	public static final short CMD_GetClassAlbumPhotosRes		=   573;

	//发布照片到班级相册
	public static final short CMD_PublishPhotoToClassAlbumReq	=   576;
	public static final short CMD_PublishPhotoToClassAlbumRes	=   577;
	//获取微信支付订单
	public static final short CMD_WxPayReq						=   578;
	public static final short CMD_WxPayRes						=   579;
	public static final short CMD_SettlementReq					=   580;
	public static final short CMD_SettlementRes					=   581;

	public static final short CMD_GetDeliveryAddressReq			=   582;
	public static final short CMD_GetDeliveryAddressRes			=   583;
	public static final short CMD_SavePhotoToMyAlbumReq			=   584;
	public static final short CMD_SavePhotoToMyAlbumRes			=   585;
	public static final short CMD_TradeCompleteReq				=   586;
	public static final short CMD_TradeCompleteRes				=   587;
	public static final short CMD_UpdateUriReq					=   544;
	public static final short CMD_UpdateUriRes					=   545;
	public static final short CMD_GetActivityDetailsReq			=   596;
	public static final short CMD_GetActivityDetailsRes			=   597;
	public static final short CMD_GetCommentReq					=   598;
	public static final short CMD_GetCommentRes					=   599;
	public static final short CMD_SetFavouriteCourseReq			=   600;
	public static final short CMD_SetFavouriteCourseRes			=   601;


	public static final short CMD_GetMySchoolInfoV2Req			=   552;
	public static final short CMD_GetMySchoolInfoV2Res			=   553;

	/**
	 * GetClassListV2 uses 473/474, while the unversioned GetClassList uses 237/238. The V2 data
	 * notifications take 487–489.
	 */
	public static final short CMD_GetClassListV2Req				=   473;
	public static final short CMD_GetClassListV2Res				=   474;
	public static final short CMD_GetClassMembersReq			=   475;
	public static final short CMD_GetClassMembersRes			=   476;
	public static final short CMD_GetClassInfoReq				=   485;
	public static final short CMD_GetClassInfoRes				=   486;
	public static final short CMD_NotifyOwnSchoolListV2Data		=   487;
	public static final short CMD_NotifyClassListV2Data			=   488;
	public static final short CMD_NotifyClassMembersData
			=   489;
	public static final short CMD_SvrNotifyUserSignin			=   546;

	public static final short CMD_SvrNotifSwingCard				=   547;

	public static final short CMD_GetKqCardListReq
			=   550;
	public static final short CMD_GetKqCardListRes				=   551;
	/**
	 * WxAuth (661/662) and ModifyUserName (663/664) fill the gap between Ack (660) and QuitClass
	 * (665).
	 */
	public static final short CMD_WxAuthReq						=   661;
	public static final short CMD_WxAuthRes						=   662;
	public static final short CMD_ModifyUserNameReq				=   663;
	public static final short CMD_ModifyUserNameRes				=   664;
	//用于同步数据
	public static final short CMD_SvrSyncTaskReq				=   669;
	public static final short CMD_SvrSyncTaskRes				=   670;
	public static final short CMD_PhotoVoiceGetReq				=   671;
	public static final short CMD_PhotoVoiceGetRes				=   672;
	public static final short CMD_PhotoVoiceSetReq				=   673;
	public static final short CMD_PhotoVoiceSetRes				=   674;
}

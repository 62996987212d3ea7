/*
 * Declares named numeric codes as public static constants, with no methods and no state. Most are
 * short values that fall in four ranges: 1–199, 1001–1003, 1111–1125 and 10200–10287. Five int
 * values, from 100101 to 100105, lie beyond what a short can hold. Declaration order and numeric
 * order differ throughout, so the lines around a constant say nothing about which value comes
 * next. Each field is a primitive final set from a literal, which makes it a compile-time constant
 * that Java copies into every class reading it, so a changed value only reaches code recompiled
 * against this class.
 */
package com.evtenor.event;

/**
 * Has only static members and no instance fields, so every value is read through the class name,
 * as in Source.LOGIN_RESULT; an instance would carry nothing.
 */
public class Source {

    /**
     * Each short here takes a literal from 10201 up. The largest short literal in the class,
     * 10287, is far below Short.MAX_VALUE of 32767, so none of these needs a cast. The modifier
     * orders final static and static final mean the same in Java.
     */
    public final static short ACTIVITY_SUB_CATEGORY_LIST_RETURN = 10201;
    public final static short ACTIVITY_AREA_LIST_RETURN = 10202;
    public final static short ACTIVITY_DETAIL_RETURN = 10203;
    public final static short ACTIVITY_CLASS_HOUR_RETURN = 10204;
    public final static short ACTIVITY_COMMENT_LIST_RETURN = 10205;
    public final static short ACTIVITY_COMMENT_DATA = 10206;
    public final static short ACTIVITY_DETAIL_OTHER_DATA = 10207;
    public static final short ACTIVITY_FAVOURITE_RETURN = 10208;
    public static final short ACTIVITY_CREATE_RESULT = 10209;
    /**
     * 10237 and 10238 carry on the 102xx run declared above, but 10210–10236 are declared much
     * further down. A new value in this run has to be checked against the whole class, not just
     * the nearby lines.
     */
    public static final short ACTIVITY_LIST_RETURN_LOADMORE = 10237;
    public static final short ACTIVITY_LIST_RETURN_REFRESH_NODATA = 10238;
    /**
     * 10241 likewise sits apart from 10239 and 10240, which are declared near the middle and the
     * end of the class.
     */
    public static final short ACTIVITY_COMMENT_LIST_NODATA = 10241;

    /**
     * The compiler does not stop two constants here from sharing a value, so a new code needs a
     * search of the whole class. Because these are compile-time constants they can serve as switch
     * case labels, and two equal values named in one switch would fail to compile.
     */
    public final static short RECONNECT = 4;
    public final static short PAUSE_HEATBEAT = 5;
    public final static short CONTACTS_LIST_CHANGED = 7;//联系人列表有刷新
    public final static short MSG_SEND_NOTIFY = 8;
    public final static short MSG_RECEIVE_NOTIFY = 9;//接收到新消息
    public final static short MSG_READ_STATE = 10;
    public final static short NOTIFY_UNREAD_MSG = 11;//未读消息通知

    public final static short REFRESH_CHAT_LIST_UI = 59;
    public final static short RESEND_FILE = 60;

    public final static short CALCULATE_TIME_OUT = 33;
    public final static short CONTACTS_LIST_ON_REFRESH = 34;
    public final static short AREA_LIST_REFRESH = 35;
    /**
     * Although it is declared between 35 and 62, this constant is 6, one of the lowest values;
     * grouping by name and grouping by number do not line up here.
     */
    public final static short KINDERGARDENT_LIST_REFRESH = 6;
    public final static short CITY_LIST_REFRESH = 62;
    public final static short KINDERGARDENT_LIST_IS_UPDATE = 65;
    /**
     * 69 is declared before 66 and 67, so values within this block are not kept ascending.
     */
    public final static short KINDERGARDENT_LIST_NO_DATA = 69;
    public final static short KINDERGARDENT_LIST_NO_UPDATE = 66;
    public final static short SEARCH_RESULT = 67;

    public final static short SELECT_SCHOOL_SUCESS = 63;

    public final static short CLASS_BATCH_COMMENT = 20;
    public final static short CLASS_NAME_CHANGE = 19;
    public final static short CLASS_TITLE_CLICK = 18;
    /**
     * 1003 belongs with 1001 and 1002, which are declared at the very end of the class, while the
     * constants around it here hold 18–24.
     */
    public final static short CLASS_NAME_CLICK = 1003;//点击班级名称
    public final static short CLASS_BATCH_PUBLIC_REFRESH = 23;
    public final static short CLASS_BATCH_PUBLIC_ADD = 24;
    public final static short CLASS_BATCH_DELETE = 21;
    public final static short CLASS_BATCH_PRAISER = 22;
    /**
     * A five-digit value declared among two-digit neighbours; numerically it belongs to the
     * 10200–10287 run.
     */
    public final static short CLASS_BATCH_PRAISE_SUCCESS = 10253;
    public final static short CLASS_REFRESH_NEW_DATA = 37;
    public final static short CLASS_GET_USER_INFO = 105;

    public final static short ClASS_REFRESH_COMPLETE = 25;
    public final static short CLASS_LOADMORE_COMPLETE = 26;
    public final static short ClASS_CAN_NOT_LOADMORE = 27;
    public final static short ClASS_SAVE_PHOTO_TO_PICTORIAL = 28;


    public final static short CONNECTION_SUCCESSFUL = 32;
    public final static short NET_ERROR = 30;
    public final static short NET_GOOD = 31;

    /**
     * 1 is the smallest value in the class.
     */
    public final static short LOGIN_RESULT = 1;
    public final static short MY_INFO_NOTIFY = 29;

    public final static short UPLOAD_NET_ERROR = 53;
    public final static short UPLOAD_PROGRESS = 52;
    public final static short UPLOAD_TIME_OUT = 54;
    /**
     * 10259 sits with the 52–54 codes. Its numeric neighbours, 10257 and 10258, are declared
     * further down, and 10260 onward appear later still.
     */
    public final static short PAY_SUCCESS_PHOTO_DOWNLOAD_AGIAN = 10259;

    public final static short DELETE_PUBLIC_PHOTO = 42;

    public final static short PLUS_MIX_ROSTER = 41;
    public final static short GET_USER_DETAIL = 40;
    public final static short GET_INTO_BABY = 39;

    public final static short BABY_PHOTO_THUM = 45;
    public final static short BABY_PHOTO_CHANGE = 46;
    public final static short BABY_PHOTO_UPLOAD = 47;
    public final static short BABY_PHOTO_NO_DATA = 38;
    public final static short BABY_PHOTO_DELETE = 36;

    public final static short BIND_CARD_SUCCESS = 44;
    public final static short CARD_LIST = 43;

    /**
     * 12 and 13–17 below are declared in the order 12, 16, 14, 13, 15, 17, so scanning this block
     * alone does not show which small values are free.
     */
    public final static short MSG_HISTORY_REFRESH_FINISH = 12;
    public final static short RECONNECT_UPLOAD_SOCKET = 48;
    public final static short CONNECTION_UPLOAD_SERVER_SUCCESSFUL = 49;
    //晒宝宝
    public final static short BABY_MONTH_UPDATE_HOME_BY_MONTH = 16;
    public final static short BABY_MONTH_PHOTO_REFRESH = 14;
    public final static short BABY_MONTH_LIST = 13;
    public final static short BABY_MONTH_UPDATE_DESCRIPTION = 15;

    public final static short BABY_CLOSE_SlIDING_LAYER = 17;

    public final static short UPLOAD_TRANS_STATUS = 50;
    public final static short UPLOAD_TRANS_COMPLETE = 51;
    //发送语音或图片完成
    public final static short UPLOAD_CHAT_PHOTO_PROGRESS = 58;
    public final static short UPLOAD_CHAT_VOICE_COMPLETE = 56;
    public final static short UPLOAD_CHAT_PHOTO_COMPLETE = 55;
    public final static short UPLOAD_BABY_PHOTO_COMPLETE = 57;

    public final static short UPLOAD_BABY_PHOTO_AGENT = 61;
    /**
     * 2 and 3 join 4 and 5, which are declared near the top; these four consecutive values are
     * split across the class.
     */
    public final static short SEND_HEATBEAT = 2;
    public final static short STOP_HEATBEAT = 3;

    /**
     * These two are declared in descending order, 10258 then 10257.
     */
    public final static short PHOTO_NEED_PAY = 10258;
    public final static short PHOTO_CAN_DOWNLOAD = 10257;
    public final static short UPLOAD_AVATAR_PHOTO_COMPLETE = 64;

    public final static short SCHOOL_CLASS_REFRESH = 130;
    public final static short SCHOOL_CLASS_LOAD_MORE = 131;
    public final static short SCHOOL_CLASS_NO_DATA = 129;

    /**
     * From here to the 1111 block, most codes fall in 110–199. The clusters do not follow the
     * numbers: 141 comes before 140, and 143 sits between 136 and 138.
     */
    public final static short CAMPAIGN_AMOUNT_ZERO = 110;
    public final static short CAMPAIGN_LIST_RETURN = 111;
    public final static short CAMPAIGN_INFO_RETURN = 112;

    public final static short MY_CHILDREN_RETURN = 132;
    public final static short EVENT_MEMBER_LIST_RETURN = 113;

    public final static short CAMPAIGN_JOIN_RETURN = 116;
    public final static short CAMPAIGN_WX_PAY_RETURN_JOIN = 117;

    public final static short QUERY_BILL_STATE_RETURN = 118;
    public final static short UPLOAD_CAMPAIGN_PHOTO_PROGRESS = 114;
    public final static short UPLOAD_CAMPAIGN_PHOTO_COMPLETE = 115;
    public static final short CAMPAIGN_PUBLISH_SUCCESS = 127;
    public static final short CAMPAIGN_JOIN_SUCCESS = 128;
    public static final short CAMPAIGN_ALL_ORDER_LIST_RETURN = 119;
    public static final short CAMPAIGN_UNPAID_ORDER_LIST_RETURN = 120;
    public static final short CAMPAIGN_UNPARTICIPATE_ORDER_LIST_RETURN = 121;
    public static final short CAMPAIGN_COMPLETED_ORDER_LIST_RETURN = 122;

    public static final short ENCASH_SUCCESS = 126;
    public static final short CAMPAIGN_WX_PAY_RETURN_UNPAID = 141;
    public static final short CAMPAIGN_WX_PAY_RETURN_ALL = 140;
    public static final short MY_BILL_LIST_RETURN = 124;
    public static final short MY_BILL_LIST_NO_DATA = 125;
    public static final short GET_BALANCE_RETURN = 123;
    public final static short JOIN_CLASS_SUCCESS = 134;
    public static final short JOINED_CLASS = 135;

    public static final short JOIN_CLASS_FAIL = 136;
    public static final short CAMPAIGN_GET_ACTIVITY_ROSTER_SUCCESS = 143;
    public static final short RELATION_CHILD_FAIL = 138;
    public static final short SCHOOL_CLASS_NO_NEW_DATA = 139;
    public static final short SCHOOL_CLASS_LOAD_MORE_NO_NEW_DATA = 142;
    public static final short SUBMIT_JOIN_CLASS = 137;
    public final static short RELATION_CHILD_SUCCESS = 133;
    public final static short MY_CHILDREN_IS_NULL = 144;

    public final static short KQ_CARD_NO_DATA = 145;
    public final static short KQ_CARD_DATA_UPDATE = 146;
    public final static short KQ_CARD_UNBINDING_SUCCESS = 147;
    public static final short MY_SCHOOL_INFO_RETURN = 148;
    public final static short KQ_CARD_SCHOOL_NO_DATA = 149;
    public final static short MSG_HISTORY_NO_DATA = 150;
    public final static short ALBUM_CLASS_LIST_RETURN = 151;
    public final static short ALBUM_TEMP_LIST_RETURN = 152;
    public final static short ALBUM_TEMP_NO_DATA = 153;
    public final static short ALBUM_RESERVE_SUCCESS = 154;
    public final static short ALBUM_RESERVE_FAIL = 155;
    public final static short ALBUM_WX_PAY_RETURN_PAY = 157;
    public final static short ALBUM_WX_PAY_RETURN_ALL = 158;
    public final static short ALBUM_WX_PAY_RETURN_UNPAID = 159;
    public final static short ALBUM_ALL_ORDER_LIST_RETURN = 160;
    public final static short ALBUM_UNPAID_ORDER_LIST_RETURN = 161;
    public final static short ALBUM_UN_SELECT_PIC_ORDER_LIST_RETURN = 162;
    public final static short ALBUM_UN_TAKE_ORDER_LIST_RETURN = 163;
    public final static short ALBUM_COMPLETED_ORDER_LIST_RETURN = 164;
    public final static short ALBUM_PHOTOS_LIST_RETURN = 165;
    /**
     * 156 is declared after 164 and so breaks the 151–165 sequence above it; the no-data codes
     * below jump to 174–178 and then back to 166.
     */
    public final static short ALBUM_PAY_FAIL = 156;
    public final static short ALBUM_ALL_ORDER_LIST_NO_DATA = 174;
    public final static short ALBUM_UNPAID_ORDER_LIST_NO_DATA = 175;
    public final static short ALBUM_UN_SELECT_PIC_ORDER_LIST_NO_DATA = 176;
    public final static short ALBUM_UN_TAKE_ORDER_LIST_NO_DATA = 177;
    public final static short ALBUM_COMPLETED_ORDER_LIST_NO_DATA = 178;
    public final static short ALBUM_PHOTOS_LIST_NO_DATA = 166;

    public final static short MY_SCHOOL_LIST = 106;
    /**
     * 10239 is placed among 106–109, far from the other 102xx codes.
     */
    public final static short FINISH_SOCIAL_CLASSROOM_DETAIL = 10239;
    public final static short NOTIFY_MY_SCHOOL_LIST = 107;
    public final static short MY_SCHOOL_INFO = 108;
    public final static short SELECT_STUDENT = 109;

    /**
     * 167–173 run in order here, and 174–178 were declared earlier, so the values 166–178 are
     * spread over two separate blocks.
     */
    public final static short USER_ALL_ALBUM_CHANGE = 167;
    public final static short PHOTOGRAPHER_ALL_ALBUM_CHANGE = 168;
    public final static short USER_RECVING_ALBUM_CHANGE = 169;
    public final static short PHOTOGRAPHER_SENDING_ALBUM_CHANGE = 170;
    public final static short PHOTOGRAPHER_MAKING_ALBUM_CHANGE = 171;
    public final static short PHOTOGRAPHER_TAKING_ALBUM_CHANGE = 172;
    public static final short CAHNGE_ALBUM_STATUS_FAIL = 173;

    public static final short PHOTOGRAPHER_ALBUM_ALL_ORDER_LIST_RETURN = 179;
    public static final short PHOTOGRAPHER_ALBUM_SENDING_ORDER_LIST_RETURN = 180;
    public static final short PHOTOGRAPHER_ALBUM_UN_SELECT_PIC_ORDER_LIST_RETURN = 181;
    public static final short PHOTOGRAPHER_ALBUM_MAKING_ORDER_LIST_RETURN = 182;
    public static final short PHOTOGRAPHER_ALBUM_COMPLETED_ORDER_LIST_RETURN = 183;

    public static final short PHOTOGRAPHER_ALBUM_ALL_ORDER_LIST_NO_DATA = 184;
    public static final short PHOTOGRAPHER_ALBUM_SENDING_ORDER_LIST_NO_DATA = 185;
    public static final short PHOTOGRAPHER_ALBUM_UN_SELECT_PIC_ORDER_LIST_NO_DATA = 186;
    public static final short PHOTOGRAPHER_ALBUM_MAKING_ORDER_LIST_NO_DATA = 187;
    public static final short PHOTOGRAPHER_ALBUM_COMPLETED_ORDER_LIST_NO_DATA = 188;

    public final static short ALBUM_ORDER_DETAIL_RETURN = 189;
    public final static short ALBUM_ORDER_PACKAGE_SUCCESS = 190;
    public final static short ADD_ALBUM_PHOTOS_SUCCESS = 191;
    public final static short ALBUM_CLASS_PHOTOS_LIST_RETURN = 192;
    public final static short ALBUM_CLASS_PHOTOS_LIST_NO_DATA = 193;
    public final static short DELIVERY_ADDRESS_RETURN = 194;
    public final static short ALBUM_ALI_PAY_RETURN_PAY = 195;
    public static final short SAVE_PHOTO_TO_MY_ALBUM_SUCCESS = 196;
    public static final short ALBUM_SCHOOL_RETURN = 197;
    public static final short ACTIVITY_LIST_RETURN_REFRESH = 198;
    public static final short ACTIVITY_CATEGORY_LIST_RETURN = 199;

    /**
     * 1111–1115 are interleaved here with 88–90. The four-digit run continues with 1116–1118 and
     * then 1119–1125 further down.
     */
    public final static short DEL_SYS_MSG = 1111;
    public final static short RECEIVE_SYS_MSG = 89;
    public final static short CONTACT_FINISH = 1112;
    public final static short HAVE_NO_SYS_MESSAGE = 1114;
    public final static short SEND_SYS_MSG_TO_NOTIFY_LIST = 90;
    public final static short GET_SYSMSG_LIST_RETURN = 88;

    /**
     * Three consecutive values, 85 to 87; 84 and 88 are declared elsewhere.
     */
    public static final short WXSHARE_SUCCESS = 85;
    public static final short WXSHARE_FAIL = 86;
    public static final short WXSHARE_UNINSTALL = 87;
    public final static short GET_SUMMARY_RUTURN = 1113;
    public final static short UPDATE_CHAT_LIST = 81;
    public final static short TIMER_RESTAR = 1115;

    public final static short UPDATE_MSG_STATE = 82;

    public static final short CLICK_MESSAGE_LIST = 84;
    public static final short CHANGE_MUSIC = 78;
    public static final short AUDIO_FINISH = 79;
    public static final short CLOSE_MEDIAPLAYER = 75;
    public static final short OWN_SCHOOL_LIST_LOADMORE_RESULT = 73;
    public static final short OWN_SCHOOL_LIST_SEARCH_LOADMORE_RESULT = 74;
    public static final short SEARCH_KINDERGARTEN_INFO = 68;
    public static final short PERSON_CENTER_PRISE = 80;
    public static final short CLOSE_SHOP = 72;
    public static final short CLICK_CLASS_SOCIAL = 83;
    /**
     * 91–95 run in order, but 96–99 are declared in the order 99, 98, 96, 97 before 101–104 resume
     * ascending.
     */
    public static final short CONTACT_SCHOOL_UPDATE = 91;
    public static final short CONTACT_CLASS_UPDATE = 92;
    public static final short CONTACT_USER_UPDATE = 93;
    public static final short CONTACT_CHANNEL_UPDATE = 94;
    public static final short CONTACT_CLICK = 95;
    public static final short REMOVE_CONTACT_FRAGMENT = 100;
    public static final short SEND_NOTIFY_CLASS_LIST = 99;
    public static final short PUBLIC_PHOTO_CLASS_LIST = 98;
    public static final short PUBLIC_PHOTO_SCHOOL_LIST = 96;
    public static final short SEND_NOTIFY_SHCOOL_LIST = 97;
    public static final short TRANSMIT_SCHOOL_LIST = 101;
    public static final short TRANSMIT_CLASS_LIST = 102;
    public static final short TRANSMIT_USER_LIST = 103;
    public static final short CONTACT_NO_DATA = 104;

    public static final short SYNCHRONIZATION_PHOTO = 1116;
    public static final short PHOTO_VOICE_RETURN = 1117;
    public static final short PHOTO_VOICE_NONE = 1118;
    /**
     * Values pair across this block and the next: 70 and 76 here, 71 and 77 below. The numbers
     * between them, 72–75, belong to constants declared earlier.
     */
    public final static short ALIPAY_SUCCESS = 70;
    public final static short ALIPAY_FAIL = 76;

    public final static short WXPAY_SUCCESS = 71;
    public final static short WXPAY_FAIL = 77;
    /**
     * 10265–10267 are consecutive, while 10268–10270 and 10271 follow in separate blocks below.
     */
    public final static short WITHDRAWALS_ACCOUNT_TYPE_CHANGE = 10265;
    public final static short WITHDRAWALS_ACCOUNT_RETURN = 10266;
    public final static short WITHDRAWALS_ACCOUNT_NODATA = 10267;

    public final static short SET_PHOTO_PRICE_COMPLETE = 10271;
    public final static short CAN_SEEK_TO = 10272;
    /**
     * Declared in the order 10261, 10260, 10262, 10263, 10264; together they fill 10260–10264.
     */
    public final static short DOWNLOAD_PHOTO_PAUSE = 10261;
    public final static short DOWNLOAD_PHOTO_PROGRESS = 10260;
    public final static short DOWNLOAD_PHOTO_COMPLETE = 10262;
    public final static short DOWNLOAD_PHOTO_ERROR = 10263;
    public final static short DOWNLOAD_PHOTO_START = 10264;

    public final static short HOME_CLASS_LIST_RETURN_REFRESH = 10268;
    public final static short HOME_CLASS_LIST_RETURN_LOADMORE = 10269;
    public final static short HOME_CLASS_LIST_RETURN_REFRESH_NODATA = 10270;


    public final static short HOME_CLASS_HOUR_LIST_RETURN = 10273;
    public final static short SELECT_HOME_CLASS_PLAY = 10274;
    public final static short MC_ORDER_CREAT_SUCCESS = 10275;

    public final static short HOME_CLASS_PAY_SUCCESS = 10276;
    public final static short COURSE_FLAG_RERURN = 10277;
    public final static short COURSE_RANKING_RERURN = 10278;

    public final static short AUDIO_STATUS = 10279;
    public final static short WEBVIEW_LOAD_COMPLETE = 10280;
    public final static short AUDIO_PLAY_CLOSE = 10281;
    public final static short WX_AUTH_SUCCESS = 10282;
    public final static short WX_LOGIN_SUCCESS = 10283;
    public final static short WX_BIND_SUCCESS = 10284;
    /**
     * 10287 is declared before 10285 and 10286, and it is the largest short value in the class.
     */
    public final static short QUIT_CLASS_SUCCESS = 10287;
    public final static short MODIFY_USERNAME_SUCCESS = 10285;
    public final static short WX_UNBIND_SUCCESS = 10286;

    /**
     * 1120 comes before 1119 here. Together with 1121–1125 just below, they complete the 1111–1125
     * run, whose earlier members are declared higher up.
     */
    public final static short VOICE_PHOTO_UPLOAD_SUCCESS = 1120;
    public final static short CLASS_PUBLISH_PHOTO_HEART = 1119;

    public final static short OPEN_CLASS_SOCIAL_BIG_PHOTO = 1121;
    public final static short CLOSE_CLASS_SOCIAL_BIG_PHOTO = 1122;
    public final static short SOCIAL_CLASS_HIDE_MENU = 1123; //上滑隐藏菜单
    public final static short SOCIAL_CLASS_SHOW_MENU = 1124;
    public final static short SEND_CLASS_NAME = 1125;


    /**
     * 10200 is the lowest five-digit short value, one below the 10201 that opens the class.
     */
    public final static short ACTIVITY_ITEM_CLICK = 10200;


    /**
     * 10242–10256 are scattered through this block and the next in no numeric order, for example
     * 10247, 10249, 10251, 10250; 10253 was declared near the top among the small codes.
     */
    public static final short SET_PHOTO_TAG_SUCCESS = 10247;
    public static final short BUY_FLOWER_ORDER_RETURN = 10249;
    public static final short GIVE_TIP_NOT_ENOUGH = 10251;
    public static final short GIVE_TIP_SUCCESS = 10250;
    public static final short GIVE_TIP_ONESELF = 10252;
    public static final short TIP_ENCASH_SUCCESS = 10254;
    public static final short TIP_LOG_LIST_RETURN = 10255;
    public static final short TIP_LOG_LIST_NODATA = 10256;
    public static final short CREATE_TAG_SUCCESS = 10245;

    public static final short GET_BABY_BOOK_HEART = 10243;
    public static final short BABY_BOOK_HEART_URL = 10244;


    public static final short BABYBOOK_PHOTO_TAG_NODATA = 10246;

    public static final short BABY_BOOK_TAG_RETURN = 10242;
    public static final short BABY_BOOK_MONTH_NODATA = 10248;


    public static final short SOCIAL_CLASS_GET_LESSON_DETAIL_RETURN = 10225;

    //商业栏目相关
    public final static short SOCIAL_CLASS_WX_PAY_RETURN_PAY = 10210;
    /**
     * 10210 and 10211 start the run 10210–10236, which 10237 near the top of the class continues.
     */
    public final static short SOCIAL_CLASS_ALI_PAY_RETURN_PAY = 10211;

    public final static short SOCIAL_CLASS_UNPAID_ORDER_LIST_RETURN = 10215;
    public final static short SOCIAL_CLASS_UN_FINISH_ORDER_LIST_RETURN = 10216;
    public final static short SOCIAL_CLASS_COMPLETED_ORDER_LIST_RETURN = 10217;
    public final static short SOCIAL_CLASS_ALL_ORDER_LIST_RETURN = 10214;
    public final static short SOCIAL_CLASS_GET_OWN_COURSE_RETURN = 10226;
    public final static short SOCIAL_CLASS_GET_OWN_COURSE_NO_DATA = 10227;
    public final static short SOCIAL_CLASS_PUBLISH_SUCCESS = 10228;//课程发布成功

    public final static short SOCIAL_CLASS_ORDER_COMMENT_SUCCESS = 10222;
    public final static short SOCIAL_CLASS_ORDER_COMMENT_FAIL = 10231;
    public final static short SOCIAL_CLASS_GET_OWN_LESSON_RETURN = 10223;
    public final static short SOCIAL_CLASS_GET_OWN_LESSON_NO_DATA = 10224;
    /**
     * 10235 and 10236 are the highest values of this run, one step below the 10237 declared at the
     * top.
     */
    public final static short SOCIAL_CLASS_ORDER_DETAIL_RETURN = 10235;
    public final static short SOCIAL_CLASS_TIME_FILLTER_INTENT = 10236;
    public final static short SOCIAL_CLASS_UNPAID_ORDER_LIST_NO_DATA = 10219;
    public final static short SOCIAL_CLASS_UN_FINISH_ORDER_LIST_NO_DATA = 10220;
    public final static short SOCIAL_CLASS_COMPLETED_ORDER_LIST_NO_DATA = 10221;
    public final static short SOCIAL_CLASS_ALL_ORDER_LIST_NO_DATA = 10218;
    //课程筛选
    public final static short SOCIAL_CLASS_LIST_AREAID_FILTER = 10232;
    public final static short SOCIAL_CLASS_LIST_CATEGORYID_FILTER = 10233;
    public final static short SOCIAL_CLASS_LIST_SUBCATEGORYID_FILTER = 10234;
    /**
     * 10230 and 10212–10213 are declared between values from other parts of the run, so the
     * 10212–10236 range is filled across several blocks rather than in order.
     */
    public final static short UPLOAD_SOCIAL_CLASS_SIGN_PHOTO_COMPLETE = 10230;
    public final static short UPLOAD_COMMENT_PHOTO_PROGRESS = 10212;
    public final static short UPLOAD_COMMENT_PHOTO_COMPLETE = 10213;

    public final static short SOCIAL_CLASS_CREATE_SUCCESS = 10240;
    public final static short SOCIAL_CLASS_SIGN_SUCCESS = 10229;


    /**
     * LBSSDK 初始化成功
     */
    public static final int AUTH_SUCCESS = 100104;

    /**
     * LBSSDK 初始化开始
     */
    public static final int AUTH_START = 100105;

    /**
     * 网络连接成功
     */
    public static final int CONNECT_SUCCESS = 100101;
    /**
     * 网络连接失败
     */
    public static final int CONNECT_FAIL = 100102;
    /**
     * This block's values, 100101 to 100105, are int because they exceed Short.MAX_VALUE of 32767
     * and could not be assigned to a short without a cast that changes the number. A short can be
     * compared with them by widening, but it can never equal any of them.
     */
    public static final int CONNECTING = 100103;


    //####Client全局
    // 登录状态发生改变
    public static final short CONNECT_STATUS_CHANGE = 1001;
    // 授权状态发生改变
    public static final short AUTH_STATUS_CHANGE = 1002;
}

/*
 * Groups calls that obtain parser singletons into three entry points: app-state, general
 * notifications and chat messages. Each method calls getInstance and discards the result, so its
 * entire effect comes from what those calls do internally. The methods are independent of one
 * another and can be called separately.
 */
package com.evtenor.event;

import android.content.Context;

import com.evtenor.event.parse.AreaSelectParse;
import com.evtenor.event.parse.GetChannelListParse;
import com.evtenor.event.parse.GetClassListV2Parse;
import com.evtenor.event.parse.GetClassMembersParse;
import com.evtenor.event.parse.GetOwnSchoolListV2Parse;
import com.evtenor.event.parse.GetUserInfoParse;
import com.evtenor.event.parse.LoginParse;
import com.evtenor.event.parse.NotifyChannelHasnewParse;
import com.evtenor.event.parse.NotifyChannelMessageParse;
import com.evtenor.event.parse.NotifyChatMessageParse;
import com.evtenor.event.parse.NotifyContactParse;
import com.evtenor.event.parse.NotifyGroupMessageParse;
import com.evtenor.event.parse.NotifyKickUserParse;
import com.evtenor.event.parse.NotifyRosterItemChangedParser;
import com.evtenor.event.parse.NotifySysMessageHistoryParse;
import com.evtenor.event.parse.NotifySysMessageParse;

public class HfReqAndResRigiter {

    /**
     * 注册App状态变化
     */
    public static void registerAppListener(Context context) {
        // Only AreaSelectParse in this method is given the Context; the other two take no
        // arguments.
        LoginParse.getInstance();
        AreaSelectParse.getInstance(context);
        NotifyKickUserParse.getInstance();
    }

    /**
     * 注册所有通知
     */
    public static void regiterNotifyListener(Context context) {
        //注册获取学校列表
        GetOwnSchoolListV2Parse.getInstance(context);

        //注册获取班级列表
        GetClassListV2Parse.getInstance(context);

        //注册获取班级成员信息
        GetClassMembersParse.getInstance(context);

        //注册获取频道通知
        GetChannelListParse.getInstance(context);

        //好友信息变更通知
        NotifyContactParse.getInstance(context);

        //更新好友信息通知
        GetUserInfoParse.getInstance(context);

        //通讯录通知
        NotifyRosterItemChangedParser.getInstance(context);

        //注册频道有新信息通知
        NotifyChannelHasnewParse.getInstance();
    }

    /**
     * 注册聊天信息通知
     */
    public static void regiterMessageNotifyListener(Context context) {
        //注册好友聊天信息推送
        NotifyChatMessageParse.getInstance();

        //注册频道信息推送
        NotifyChannelMessageParse.getInstance();

        //群聊信息推送
        NotifyGroupMessageParse.getInstance();

        //注册系统消息
        NotifySysMessageParse.getInstance();
        // The history parser is obtained right after the live system-message parser, so one call
        // to this method covers both.
        NotifySysMessageHistoryParse.getInstance();

    }
}

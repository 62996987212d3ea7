/*
 * Small static notifiers, each building an Event for one fixed Source id and dispatching it at
 * once. Every method except the last goes through EventCenter; the upload-server one uses
 * UploadFileEventCenter.
 */
package com.evtenor.event;

public class HfEvent {


    /**
     * 消息重新发送状态通知
     */
    public static void onMessageSendStateNotify() {

        EventCenter.dispatch(new Event(Source.MSG_SEND_NOTIFY));

    }

    /**
     * 网络连接失败通知
     */
    public static void netErrorNotify() {
        EventCenter.dispatch(new Event(Source.NET_ERROR));
    }

    /**
     * 上传文件网络连接失败通知
     */
    public static void upLoadNetErrorNotify() {
        EventCenter.dispatch(new Event(Source.UPLOAD_NET_ERROR));
    }

    /**
     * 网络链接成功
     */
    public static void connectionSuccessful() {
        EventCenter.dispatch(new Event(Source.CONNECTION_SUCCESSFUL));
    }

    /**
     * 链接文件服务器成功,通知上传文件事件监听
     */
    public static void connectionUpLoadServerSuccessful() {
        // This goes to the separate upload listener registry, so listeners added to EventCenter do
        // not receive it.
        UploadFileEventCenter.dispatch(new Event(Source.CONNECTION_UPLOAD_SERVER_SUCCESSFUL));
    }
}

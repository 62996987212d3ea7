/*
 * Foreground service that owns the app's socket connection. onCreate takes the SocketConnection
 * singleton, starts the network client on a background thread and keeps itself in the foreground
 * with an ongoing notification that opens SplashActivity. The client's connect-success,
 * connect-failure and send-failure callbacks are moved onto the UI thread. There they update the
 * client's connection flag and notify listeners through HfEvent. The static instance is set at the
 * end of onCreate and cleared in onDestroy, and HFReceiver polls isReady to learn when the service
 * is up.
 */
package com.evtenor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.velvodex.protocol.ProtoIncPB;
import com.evtenor.activity.R;
import com.evtenor.activity.SplashActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.HfEvent;
import com.evtenor.event.HfReqAndResRigiter;
import com.evtenor.event.Source;
import com.evtenor.netty.client.Client;
import com.evtenor.netty.pool.SimpleEvent;
import com.evtenor.socket.Packet;
import com.evtenor.socket.SocketConnection;

import io.netty.channel.ChannelHandlerContext;

public class HfService extends Service implements EventUpdateListener {


    public static final String ACTION = "com.evtenor.7N2RDQ145L042308";
    private static final int NOTIF_ID = 1;
    private static final int INCALL_NOTIF_ID = 2;
    private static final int IC_LEVEL_ORANGE = 0;
    private String TAG = getClass().getSimpleName();
    private NotificationManager mNM;
    private Notification mNotif;
    private PendingIntent mNotifContentIntent;

    /**
     * Set last in onCreate, so isReady() stays false until the socket thread has started and the
     * foreground notification is posted.
     */
    private static HfService instance;

    public static boolean isReady() {
        return instance != null;
    }

    /**
     * Access the running HfService instance.
     *
     * @return Returns the created service.
     */
    public static HfService instance() {
        // Throws instead of returning null, so callers should check isReady() first.
        if (!isReady()) {
            throw new RuntimeException("HfService not instan tiated yet");
        }
        return instance;
    }

    SocketConnection mSocketConnetion;
    @Override
    public void onCreate() {
        super.onCreate();
        mSocketConnetion = SocketConnection.getInstance();
        initSocket();

        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Removes any notification still shown under INCALL_NOTIF_ID before the foreground one is
        // posted.
        mNM.cancel(INCALL_NOTIF_ID);

        mNotif = new Notification();
        mNotif.icon = R.drawable.ic_launcher;
        mNotif.when = System.currentTimeMillis();
        mNotif.iconLevel = IC_LEVEL_ORANGE;
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away.
        mNotif.flags |= Notification.FLAG_ONGOING_EVENT;
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        // Marks launches that come from the notification with a boolean extra.
        notificationIntent.putExtra("Notification",true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and refreshes its
        // extras.
        mNotifContentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mNotif.contentIntent = mNotifContentIntent;
        startForeground(NOTIF_ID, mNotif);
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the service after killing it; the pid extra
        // defaults to 0 and is only logged.
        if(intent != null) {
            int pid = intent.getIntExtra("pid", 0);
            Log.e(TAG,"pid" + pid);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Client client;

    private void initSocket() {
        // Registered here and removed again in onDestroy.
        EventCenter.addEventUpdateListener(Source.RECONNECT, this);
        client = Client.getInstance();
        // Connecting runs off the main thread; the callbacks and the packet handler are registered
        // before connect() is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BindConnectEvent(client);
                // Registers a handler for CMD_AddCardReq packets in the client's event pool.
                client.getEventPool().putEvent(ProtoIncPB.CMD_AddCardReq, new SimpleEvent() {
                    @Override
                    public void onEvent(Packet packet, ChannelHandlerContext channelHandlerContext) {
                        System.out.println("12312");
                    }
                });
                client.connect();
            }
        }).start();
    }

    /**
     * Each callback is posted to the UI thread through HFApplication before it changes the
     * client's connection flag or notifies listeners.
     */
    public void BindConnectEvent(final com.evtenor.netty.client.Client client) {
        client.setConnectErrorEvent(new SimpleEvent() {

            @Override
            public void onEvent(Packet packet,
                                ChannelHandlerContext channelHandlerContext) {
                HFApplication.getInstance().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.e(TAG, "连接失败");
                        client.setConnection(false);
                        HfEvent.netErrorNotify();
                    }
                });
            }
        });
        client.setConnectSuccessEvent(new SimpleEvent() {

            @Override
            public void onEvent(Packet packet,
                                ChannelHandlerContext channelHandlerContext) {
                HFApplication.getInstance().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.e(TAG, "连接成功");
                        client.setConnection(true);
                        HfEvent.connectionSuccessful();
                        // Message-notify listeners are registered again on every connect-success
                        // event.
                        HfReqAndResRigiter.regiterMessageNotifyListener(HFApplication.getContext());
                    }
                });
            }
        });
        // A failed send is handled like a failed connect: the connection is marked down and a
        // network error is broadcast.
        client.setSendFailEvent(new SimpleEvent() {
            @Override
            public void onEvent(Packet packet,
                                ChannelHandlerContext channelHandlerContext) {
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "发送包失败");
                        client.setConnection(false);
                        HfEvent.netErrorNotify();
                    }
                });
            }
        });

    }

    private synchronized void reconnection() {

    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.RECONNECT, this);
        // Cleared after unregistering, so from here on isReady() is false and instance() throws.
        instance = null;
    }
}

package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import com.evtenor.activity.HomeClassActivity;
import com.evtenor.activity.HomeClassroomDetailActivity;
import com.evtenor.activity.MusicPlayActivity;
import com.evtenor.activity.MusicPlayActivity2;
import com.evtenor.activity.R;
import com.evtenor.music.HfMediaPlayer;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;

/** A home lesson's audio plays in the players; the notification's buttons pause, play and stop it; a lesson's video plays on the course page. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        Client.getInstance().disconnect();
        backend.close();
    }

    private static String text(AppHost host, int id) {
        return ((TextView) host.current.findViewById(id)).getText().toString();
    }

    /** Taps that button of the player's notification, as it shows now. */
    private static void press(NotificationManager notifications, int button) {
        shadowOf(notifications).getNotification(0).contentView.apply(RuntimeEnvironment.getApplication(), null)
                .findViewById(button).performClick();
    }

    @Test
    public void playsALessonAndItsNotificationControlsIt() throws Exception {
        AppHost host = new AppHost().signIn("13900000002", "parent123").open(HomeClassActivity.class);
        android.app.Activity courses = host.current;
        assertTrue(host.runUntil(h -> h.row(R.id.lv_home_class, "晚安故事") != null, 10000));
        ((View) AppHost.find(host.row(R.id.lv_home_class, "晚安故事"), "晚安故事").getParent()).performClick();
        assertTrue(host.runUntil(h -> h.showing(HomeClassroomDetailActivity.class)
                && h.current.findViewById(R.id.hf_base_btn_right).getVisibility() == View.VISIBLE, 10000));
        host.tap(R.id.hf_base_btn_right);
        assertTrue(host.runUntil(h -> h.showing(MusicPlayActivity2.class) && "播放".equals(text(h, R.id.tv_play_status)), 10000));
        assertEquals("小熊睡觉了", text(host, R.id.hf_base_text_title));
        assertEquals("陈老师", text(host, R.id.tv_autuor));
        assertEquals("描述:晚安故事第一集", text(host, R.id.tv_descript));
        host.tap(R.id.ib_play);
        assertEquals("暂停", text(host, R.id.tv_play_status));
        host.tap(R.id.ib_play);
        assertEquals("播放", text(host, R.id.tv_play_status));

        // the other player (nothing in the app opens it) plays through the media service, its notification showing
        Intent player = new Intent(host.current.getIntent()).setClass(host.current, MusicPlayActivity.class);
        host.back().current.startActivity(player);
        assertTrue(host.runUntil(h -> h.showing(MusicPlayActivity.class) && HfMediaPlayer.getInstance().isPlaying(), 10000));

        // the notification's buttons: play/pause, again, then stop (the notification goes)
        NotificationManager notifications = (NotificationManager) host.current.getSystemService(Context.NOTIFICATION_SERVICE);
        press(notifications, R.id.btn_start);
        assertTrue(host.runUntil(h -> !HfMediaPlayer.getInstance().isPlaying(), 5000));
        press(notifications, R.id.btn_start);
        assertTrue(host.runUntil(h -> HfMediaPlayer.getInstance().isPlaying(), 5000));
        press(notifications, R.id.btn_stop);
        assertTrue(host.runUntil(h -> shadowOf(notifications).getNotification(0) == null
                && !HfMediaPlayer.getInstance().isPlaying(), 5000));

        // a lesson's video on the course page's player: a paid lesson refuses, the free one plays what the stand-in serves
        host.backTo(courses);
        ((View) AppHost.find(host.row(R.id.lv_home_class, "绘本里的四季"), "绘本里的四季").getParent()).performClick();
        assertTrue(host.runUntil(h -> h.showing(HomeClassroomDetailActivity.class) && h.rowOf(R.id.lv_class_hour, "夏天的雨") >= 0, 10000));
        JZVideoPlayer videoPlayer = host.current.findViewById(R.id.jz_video);
        host.tapRow(R.id.lv_class_hour, "夏天的雨").tap(R.id.start);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // play on mobile data
        assertTrue(host.runUntil(h -> "请先购买课程".equals(ShadowToast.getTextOfLatestToast()), 5000));
        host.tapRow(R.id.lv_class_hour, "春天来了").tap(R.id.start);
        assertTrue(host.runUntil(h -> JZMediaManager.textureView != null && JZMediaManager.textureView.isAttachedToWindow(), 5000));
        // the screen's renderer, which Robolectric lacks, hands the video view its surface
        JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 160, 120);
        // it plays once its first frame shows, a moment after it starts
        assertTrue(host.runUntil(h -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            return videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING;
        }, 5000));
        assertTrue(JZMediaManager.getCurrentDataSource().toString().endsWith("/media/1.mp4"));
    }
}

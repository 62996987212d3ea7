package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evtenor.activity.AboutActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SetActivity;
import com.evtenor.activity.UploadOssSetActivity;
import com.evtenor.dao.DaoFactory;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.sp.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The settings screen's update check (answered by the backend), the about screen's version and server picker, the photo backup setting and its upload. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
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

    @Test
    public void checksForUpdateShowsAboutAndKeepsBackupSetting() throws Exception {
        // The device's storage is mounted: the update check keeps its download there.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        AppHost host = new AppHost().signIn("13900000001", "teach123");
        host.tap(R.id.mine_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.rl_set) != null, 10000));
        host.tap(R.id.rl_set);
        assertTrue(host.runUntil(h -> h.showing(SetActivity.class), 10000));
        SetActivity set = (SetActivity) host.current;

        host.tap(R.id.set_lin_update);
        assertTrue(host.runUntil(h -> "已经是最新版本，无需升级。".equals(ShadowToast.getTextOfLatestToast()), 10000));

        host.tap(R.id.set_rel_about);
        assertTrue(host.runUntil(h -> h.showing(AboutActivity.class), 10000));
        TextView version = host.current.findViewById(R.id.about_version);
        assertEquals("版本号:1.0", version.getText().toString());
        // Taps on the version turn on the developer mode, then open the server picker: the settings'
        // address is none of the listed servers.
        for (int i = 0; i < 6; i++) {
            version.performClick();
        }
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker != null && picker.isShowing() && picker.getListView().getCount() == 2);

        host.current = set;
        AppHost.devicePhoto("backup.jpg", 0x4080c0);
        host.tap(R.id.set_rel_photo_sync);
        assertTrue(host.runUntil(h -> h.showing(UploadOssSetActivity.class), 10000));
        host.tap(R.id.traffic_toggle_btn);
        assertEquals(2, MyUserUtil.getTrafficUpload());
        assertEquals(2, SpUtils.get(RuntimeEnvironment.getApplication(), "traffic_upload_oss", 0));
        // The backup puts the device's photo in the object store, and the backend confirms it into the baby book (anchor 1).
        assertTrue("backed up", host.runUntil(h -> DaoFactory.getOssUploadPhotoDao(h.current).getPhotosList().stream()
                .anyMatch(m -> m.getAnchor() == 1), 20000));
    }
}

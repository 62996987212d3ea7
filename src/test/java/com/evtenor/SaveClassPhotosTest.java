/*
 * Covers saving a feed photo to the baby book and downloading it. The test first registers the
 * downloader's separate-process service, so that binding to it returns an in-process binder. It
 * signs in a teacher, waits for the feed batch with a known description and opens its first image.
 * Saving once shows the success toast; a parent peer then saves the same photos, and saving again
 * shows the already-saved message. The buy button starts a download whose bytes are compared with
 * the server's copy, and the download list shows one entry in progress.
 */
package com.evtenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.evtenor.activity.ClassSocialCommentActivity;
import com.evtenor.activity.DownloadListActivity;
import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.R;
import com.evtenor.adapter.ClassHomeAdapter;
import com.evtenor.dao.DownloadFileDao;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.DownloadFileModel;
import com.evtenor.netty.client.Client;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import backend.BackendServer;
import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

/** From the big photo, 王老师 saves a class photo to the baby book (a parent keeping it too leaves it there) and downloads it; the download list shows it. */
@RunWith(RobolectricTestRunner.class)
public class SaveClassPhotosTest {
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
    public void savesAndDownloadsAClassPhoto() throws Exception {
        // The device binds the downloader's service as Android would.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class);
        // Robolectric has no service to connect for bindService unless the intent is mapped; here
        // it maps to the onBind binder of a created service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
        AppHost host = new AppHost().signIn("13900000001", "teach123");
        assertTrue("feed", host.runUntil(h -> ClassFeedTest.row(h, "运动会上的小明") != null, 20000));
        // The batch model is taken from the home adapter, so its photo list gives the ids the
        // parent saves.
        ClassBatchModel batch = ClassHomeAdapter.getInstance(host.current, ClassHomeAdapter.FROM_HOME).getClassList().stream()
                .filter(b -> "运动会上的小明".equals(b.getDescription())).findFirst().get();
        ClassFeedTest.row(host, "运动会上的小明").findViewById(R.id.first_image).performClick();
        assertTrue("big photo", host.runUntil(h -> h.showing(ClassSocialCommentActivity.class), 10000));

        host.tap(R.id.ll_collection_photo);
        assertTrue("saved", host.runUntil(h -> "加入成长印记成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // 王爸爸 keeps the batch's photos in his own book too: each stays in both books.
        try (AppHost.Peer parent = new AppHost.Peer(backend, "13900000002", "parent123")) {
            for (ClassPhotoModel photo : batch.getPhotoList()) {
                parent.send(ProtoIncPB.CMD_SavePhotoToPictorialReq, HfProtocol.SavePhotoToPictorialReq.newBuilder().setUserId(12)
                        .setPhotoId(photo.getPhotoId()).setComment("").build());
            }
            // Waits until one response per photo has arrived; each response must then report
            // success.
            assertTrue(host.runUntil(h -> parent.received(ProtoIncPB.CMD_SavePhotoToPictorialRes).size() == batch.getPhotoList().size(), 10000));
            for (byte[] res : parent.received(ProtoIncPB.CMD_SavePhotoToPictorialRes)) {
                assertTrue(HfProtocol.SavePhotoToPictorialRes.parseFrom(res).getResult());
            }
        }
        // The second tap must show the already_save_to_baby text, which is read from resources so
        // the check follows the app's string.
        host.tap(R.id.ll_collection_photo);
        assertTrue("saved before", host.runUntil(h -> h.current.getString(R.string.already_save_to_baby)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));

        host.tap(R.id.btn_buy_photo);
        // The file comes whole from the resource web server. (The downloader's progress callbacks
        // cross its service's binder, which this host does not carry back, so the row stays "downloading".)
        assertTrue("downloaded", host.runUntil(h -> downloading().size() == 1
                && new java.io.File(downloading().get(0).getLocalPath()).length() > 0, 20000));
        // The row stays in the undownloaded list, so it is read from there even after the file is
        // written.
        DownloadFileModel file = downloading().get(0);
        // A condition that is never true makes runUntil run for the full second, giving the
        // download time to finish writing before the bytes are compared.
        host.runUntil(h -> false, 1000);
        try (InputStream in = new URL(file.getFileUrl()).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(Paths.get(file.getLocalPath())));
        }

        // Finishing the photo screen returns to the home page.
        host.current.finish();
        assertTrue(host.runUntil(h -> h.showing(HomePageActivity.class), 10000));
        host.tap(R.id.mine_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.rl_download_list) != null, 10000));
        host.tap(R.id.rl_download_list);
        assertTrue(host.runUntil(h -> h.showing(DownloadListActivity.class), 10000));
        // The downloading tab label carries the count in parentheses, here 1.
        assertTrue(((TextView) host.current.findViewById(R.id.tv_downloading)).getText().toString().contains("(1)"));
    }

    /**
     * A new DAO is made on each call, so each poll reads the current table.
     */
    private static List<DownloadFileModel> downloading() {
        return new DownloadFileDao(RuntimeEnvironment.getApplication()).getUnDownloadedList();
    }
}

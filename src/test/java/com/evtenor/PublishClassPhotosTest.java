/*
 * Drives the class photo publishing flow end to end under Robolectric, against a backend started
 * before each test and closed after it. The test signs in a teacher, puts one photo on the device
 * and stores a school and class in the local tables. It then walks the UI: publish screen, gallery
 * popup, album list, image grid, image browser, school picker, class picker, description and send.
 * sent() polls the local batch and photo tables until the single photo of the batch with the typed
 * description is marked sent with a server id. The bytes the resource server returns for that id
 * are then compared with the local file.
 */
package com.evtenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import com.evtenor.activity.ClassPublicPtoActivity;
import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SelectClassActivity;
import com.evtenor.activity.SelectSchoolActivity;
import com.evtenor.dao.ContactClassDao;
import com.evtenor.dao.ContactSchoolDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.selectimg.ImageBrowser;
import com.evtenor.view.selectimg.SelectImgGridViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import cn.velvodex.protocol.HfProtocol;

/** 王老师 picks a device photo in the image picker, publishes it to class 1, and it is uploaded whole. */
@RunWith(RobolectricTestRunner.class)
public class PublishClassPhotosTest {
    /**
     * Backend for one test; it is created in setUp and closed in tearDown, so each test runs
     * against its own server.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        // The client is a process-wide singleton, so it is disconnected here before the server it
        // talks to is closed.
        Client.getInstance().disconnect();
        backend.close();
    }

    /** Taps the item of a list or grid on the current screen, as its adapter makes it. */
    static View item(AppHost host, int listId, int position) {
        AdapterView<?> list = host.current.findViewById(listId);
        android.widget.Adapter adapter = list.getAdapter();
        // A ListView with headers or footers wraps its adapter in HeaderViewListAdapter, whose
        // positions count the headers; unwrapping makes position 0 the first data row.
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Passing no convert view makes the adapter build a new row view; its click listeners are
        // the ones the adapter set, but it is not the view on screen.
        return adapter.getView(position, null, list);
    }

    @Test
    public void picksPublishesAndUploadsAPhoto() throws Exception {
        AppHost host = new AppHost().signIn("13900000001", "teach123");
        // Puts one photo on the device before the picker opens, so the album and grid opened below
        // have an entry at position 0.
        AppHost.devicePhoto("IMG_0001.jpg", 0xff3366cc);
        // The teacher's school and class, as the contacts sync (477/473, another area) stores them.
        ContactSchoolDao schools = new ContactSchoolDao(RuntimeEnvironment.getApplication());
        // The school row must be stored before the school picker opens, so that its list has a row
        // at position 0 to pick.
        schools.addSchoolListByGetOwnSchoolListV2(Collections.singletonList(HfProtocol.GetOwnSchoolListV2Res.School
                .newBuilder().setSchoolId(1001).setSchoolName("阳光幼儿园").setServerAnchor(1).build()));
        ContactClassDao classes = new ContactClassDao(RuntimeEnvironment.getApplication());
        // The trailing 1001 matches the school id stored above, tying this class to that school.
        classes.addClassListByGetClassListV2(Collections.singletonList(HfProtocol.GetClassListV2Res.Class.newBuilder()
                .setClassId(1).setClassName("小一班").setClassType(6).setServerAnchor(1).build()), 1001);

        // The right button of the title bar opens the publish screen.
        host.tap(R.id.hf_base_btn_right);
        assertTrue(host.runUntil(h -> h.showing(ClassPublicPtoActivity.class), 10000));
        AdapterView<?> grid = host.current.findViewById(R.id.class_send_publish_gridView);
        // Clicking through the AdapterView runs its OnItemClickListener; the click shows a popup
        // window rather than a new activity, so the popup is taken from the shadow application
        // next.
        grid.performItemClick(item(host, R.id.class_send_publish_gridView, 0), 0, 0);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_gallery).performClick();
        // The album list is a view inside the current activity, so the wait checks for the view
        // rather than for an activity class.
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.select_img_fragment_listview) != null, 10000));
        AdapterView<?> buckets = host.current.findViewById(R.id.select_img_fragment_listview);
        buckets.performItemClick(item(host, R.id.select_img_fragment_listview, 0), 0, 0);
        assertTrue(host.runUntil(h -> h.showing(SelectImgGridViewActivity.class), 10000));
        // The grid cell's own click marks the photo as chosen; the right title button then opens
        // the browser, and the browser's right button returns to the publish screen.
        item(host, R.id.select_img_gridview, 0).performClick();
        host.tap(R.id.top_layout_right_view);
        assertTrue(host.runUntil(h -> h.showing(ImageBrowser.class), 10000));
        host.tap(R.id.top_layout_right_view);
        assertTrue(host.runUntil(h -> h.showing(ClassPublicPtoActivity.class), 10000));

        // The school is chosen before the class. Each picker waits until its list adapter is set,
        // then clicks the row's ll_select_class child and confirms with the right title button.
        host.tap(R.id.tv_select_school);
        assertTrue(host.runUntil(h -> h.showing(SelectSchoolActivity.class)
                && ((AdapterView<?>) h.current.findViewById(R.id.lv_selclass)).getAdapter() != null, 10000));
        item(host, R.id.lv_selclass, 0).findViewById(R.id.ll_select_class).performClick();
        host.tap(R.id.hf_base_right_lin);
        assertTrue(host.runUntil(h -> h.showing(ClassPublicPtoActivity.class), 10000));
        host.tap(R.id.textview);
        assertTrue(host.runUntil(h -> h.showing(SelectClassActivity.class)
                && ((AdapterView<?>) h.current.findViewById(R.id.lv_selclass)).getAdapter() != null, 10000));
        item(host, R.id.lv_selclass, 0).findViewById(R.id.ll_select_class).performClick();
        host.tap(R.id.hf_base_right_lin);
        assertTrue(host.runUntil(h -> h.showing(ClassPublicPtoActivity.class), 10000));

        // Sending returns to the home page before the upload finishes, so the next wait allows up
        // to 30 seconds.
        host.type(R.id.class_pulibc_editText_intro, "今天的手工课").tap(R.id.hf_base_right_lin);
        assertTrue(host.runUntil(h -> h.showing(HomePageActivity.class), 10000));
        assertTrue("uploaded", host.runUntil(h -> sent() != null, 30000));

        ClassPhotoModel photo = sent();
        // The server's photo id builds the download URL, and getUploadUrl is read as a local file
        // path; equal byte arrays show the photo arrived whole.
        try (InputStream in = new URL(ResManager.getDownLoadUrl(ResUrlType.CLASS_GET, photo.getPhotoId())).openStream()) {
            byte[] file = Files.readAllBytes(Paths.get(photo.getUploadUrl()));
            assertArrayEquals(file, in.readAllBytes());
        }
        // The batch stored for the photo must keep the typed description.
        assertEquals("今天的手工课", DaoFactory.getClassBatchDao(host.current).getClassBatchByBathchId(photo.getBatchId())
                .getDescription());
    }

    /** The published photo once the upload server has it. */
    private static ClassPhotoModel sent() {
        // Starts empty so that no matching batch yields null below rather than an exception.
        List<ClassPhotoModel> photos = Collections.emptyList();
        // Scans the batches that checkAllClassBatchList(0, 10) returns; if several carry the
        // description, the last one wins.
        for (ClassBatchModel batch : DaoFactory.getClassBatchDao(RuntimeEnvironment.getApplication()).checkAllClassBatchList(0, 10)) {
            if ("今天的手工课".equals(batch.getDescription())) {
                photos = DaoFactory.getBatchPhotoDao(RuntimeEnvironment.getApplication()).getPhotoList(batch.getId());
            }
        }
        // Null unless there is exactly one photo, its send state equals SUCCESS and its photo id
        // is nonzero; for example, a photo still sending or a batch with two photos both give
        // null, so runUntil keeps polling.
        return photos.size() == 1 && photos.get(0).getSendState() == PhotoState.SUCCESS.value()
                && photos.get(0).getPhotoId() != 0 ? photos.get(0) : null;
    }
}

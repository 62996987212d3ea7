/*
 * Publishes one photo to the baby book as a signed-in parent. The gallery option starts a picker,
 * and the test answers it with a JPEG written to the cache directory, delivered through the
 * shadow. That sends the app on to the publish screen, where a description is typed and sent. The
 * test then waits until the month screen shows the text and the local store holds exactly one
 * uploaded photo for the current month.
 */
package com.evtenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.evtenor.activity.BabyActivity;
import com.evtenor.activity.BabyMonthActivity;
import com.evtenor.activity.BabyPublicPtoActivity;
import com.evtenor.activity.R;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.netty.client.Client;
import com.evtenor.view.new_select_photo.SelectPhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;

/** 王爸爸 picks a photo, describes it and publishes it to his baby book. */
@RunWith(RobolectricTestRunner.class)
public class BabyPublishTest {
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
    public void publishesPhotoWithDescription() throws Exception {
        AppHost host = new AppHost().signIn("13900000002", "parent123");
        host.tap(R.id.baby_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.iv_baby_book) != null, 10000));
        host.current.findViewById(R.id.iv_baby_book).performClick();
        assertTrue(host.runUntil(h -> h.showing(BabyActivity.class), 10000));
        Activity baby = host.current;
        host.tap(R.id.hf_base_btn_right);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_gallery).performClick();
        // The picker's start intent is captured here, because receiveResult below must answer that
        // same request.
        Intent pick = shadowOf(baby).peekNextStartedActivityForResult().intent;
        assertTrue(host.runUntil(h -> h.showing(SelectPhotoActivity.class), 10000));

        // The photo picker's answer: one photo of the device's gallery.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "park.jpg");
        // An 80 by 60 solid green bitmap saved as a quality-90 JPEG gives the upload a real image
        // file.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The picked paths travel in the img_list extra, as a string list.
        shadowOf(baby).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("img_list", picked));
        assertTrue(host.runUntil(h -> h.showing(BabyPublicPtoActivity.class), 10000));

        host.type(R.id.class_pulibc_editText_intro, "在公园里跑步").tap(R.id.hf_base_right_lin);
        assertTrue(host.runUntil(h -> h.showing(BabyMonthActivity.class) && h.shows("在公园里跑步"), 10000));
        // Calendar.MONTH counts from 0, hence the +1 below: in March it gives 2, which becomes 3.
        Calendar now = Calendar.getInstance();
        // Passes only when exactly one photo is stored this month, in SUCCESS state, with a
        // nonzero photo id, and the success toast has shown.
        assertTrue(host.runUntil(h -> {
            List<BabyPhotoInfoModel> month = DaoFactory.getBabyPhoto(h.current)
                    .getPhotoListByDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
            return month.size() == 1 && month.get(0).getPhotState() == PhotoState.SUCCESS.value()
                    && month.get(0).getPhotoId() != 0 && ShadowToast.showedToast("上传成功!");
        }, 20000));
    }
}

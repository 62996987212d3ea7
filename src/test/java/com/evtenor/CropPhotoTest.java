/*
 * Signed in as a teacher, the test starts the crop screen directly on a generated device photo and
 * confirms with the title bar's right button. It then decodes only the bounds of the image at the
 * result's crop_image path. The width must be positive and equal to the height, so the saved image
 * is square.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;

import com.evtenor.activity.ClipImageActivity;
import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.R;
import com.evtenor.netty.client.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A device photo is cropped to a square and handed back (the picker itself runs in PublishClassPhotosTest). */
@RunWith(RobolectricTestRunner.class)
public class CropPhotoTest {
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
    public void cropsADevicePhotoToASquare() throws Exception {
        AppHost host = new AppHost().signIn("13900000001", "teach123");
        ClipImageActivity.startActivity(host.current, AppHost.devicePhoto("IMG_0002.jpg", 0xffcc6633), 7);
        assertTrue(host.runUntil(h -> h.showing(ClipImageActivity.class), 10000));
        host.tap(R.id.hf_base_right_lin);
        // The result intent is read before the wait below, while host.current is still the crop
        // screen.
        String cropped = shadowOf(host.current).getResultIntent().getStringExtra("crop_image");
        assertTrue(host.runUntil(h -> h.showing(HomePageActivity.class), 10000));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels; a file that
        // cannot be decoded leaves outWidth not positive, which the next check rejects.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped, size);
        assertTrue(size.outWidth > 0);
        assertEquals(size.outWidth, size.outHeight);
    }
}

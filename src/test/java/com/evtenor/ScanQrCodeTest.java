/*
 * Opens the scanner from the settings screen and backs out of it, then checks that the app's QR
 * encoder produces codes that zxing's reader decodes back to their text. decode() turns a bitmap
 * into ARGB pixels, makes fully transparent pixels white and runs the reader on a hybrid-binarized
 * luminance source.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evtenor.activity.R;
import com.evtenor.activity.SetActivity;
import com.evtenor.google.zxing.activity.CaptureActivity;
import com.evtenor.google.zxing.encoding.EncodingHandler;
import com.evtenor.netty.client.Client;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The scanner opens from the settings and can be left (no camera here); the app's QR codes decode. */
@RunWith(RobolectricTestRunner.class)
public class ScanQrCodeTest {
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
    public void opensScannerAndDecodesOwnCodes() throws Exception {
        AppHost host = new AppHost().signIn("13900000001", "teach123");
        host.tap(R.id.mine_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.rl_set) != null, 10000));
        host.tap(R.id.rl_set);
        assertTrue(host.runUntil(h -> h.showing(SetActivity.class), 10000));
        host.tap(R.id.set_lin_scanning);
        assertTrue(host.runUntil(h -> h.showing(CaptureActivity.class), 10000));
        // Back from the scanner returns to settings without any camera frame being read.
        host.current.onBackPressed();
        assertTrue(host.runUntil(h -> h.showing(SetActivity.class), 10000));

        // The four-argument form is given null as its last argument; the decoded text must match
        // exactly, Chinese characters included.
        assertEquals("班级:1", decode(EncodingHandler.createQRCode("班级:1", 300, 300, null)));
        // The plain code leaves its light modules clear: it is read as shown, on a white page.
        assertEquals("http://127.0.0.1/qr?id=11", decode(EncodingHandler.createQRCode("http://127.0.0.1/qr?id=11", 300)));
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // One int per pixel; for example, a 300 by 300 code needs 90000.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // RGBLuminanceSource reads only the RGB bits, so a transparent pixel with zero RGB
            // would count as dark; making it white keeps the light modules light.
            pixels[i] = Color.alpha(pixels[i]) == 0 ? Color.WHITE : pixels[i];
        }
        // HybridBinarizer picks the light/dark split from local thresholds; decode throws
        // NotFoundException when no code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}

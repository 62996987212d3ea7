/*
 * Runs a profile's changes in one session. A new avatar is picked from the gallery, cropped and
 * uploaded, and its bytes are compared with what the backend then serves. A name is changed in a
 * dialog on the personal screen, and the user detail page, built directly for the own id, shows
 * the new name and parent status. The QR code page's URL and served page are checked last. The
 * home activity is kept so later steps can return to the mine tab, and findEditText finds a
 * dialog's input field.
 */
package com.evtenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.evtenor.activity.ClipImageActivity;
import com.evtenor.activity.MyQrCodeActivity;
import com.evtenor.activity.PersonInfoActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.UserDetailActivity;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import backend.BackendServer;

/** A new avatar from the gallery, cropped and uploaded; a new name; the user detail; my QR code page. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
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
    public void changesAvatarAndNameAndShowsDetailAndQrCode() throws Exception {
        AppHost host = new AppHost().signIn("13900000002", "parent123");
        Activity home = host.current;
        host.tap(R.id.mine_layout);
        assertTrue(host.runUntil(h -> h.current.findViewById(R.id.set_img_avater) != null, 10000));

        // The avatar: the gallery (the device's picker hands back a photo), then the crop screen.
        host.tap(R.id.set_img_avater);
        // The avatar tap opens a popup window rather than an activity, and its gallery entry
        // starts the picker whose result is answered below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_gallery).performClick();
        File photo = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400×300 JPEG at quality 90, written to the app's external cache, is the photo the
            // picker hands back.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picker result is delivered to the waiting activity as if the gallery had returned
        // this file's URI.
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(host.runUntil(h -> h.showing(ClipImageActivity.class), 10000));
        Activity clip = host.current;
        clip.findViewById(R.id.hf_base_right_lin).performClick();
        // The crop screen finishes as soon as the crop is confirmed, and the upload result arrives
        // later as a toast.
        assertTrue(clip.isFinishing());
        assertTrue(host.runUntil(h -> "上传头像成功！".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The icon value is the uploaded resource's numeric id, which is used to build the
        // download URL.
        int avatar = Integer.parseInt(MyUserUtil.getIconUrl());
        byte[] cropped = Files.readAllBytes(new File(shadowOf(clip).getResultIntent().getStringExtra("crop_image")).toPath());
        try (InputStream in = new URL(ResManager.getDownLoadUrl(ResUrlType.HEAD_PHOTO_GET, avatar, 120, 120)).openStream()) {
            // Equal bytes show that the backend serves back exactly the cropped file the app
            // uploaded, for the 120×120 size requested.
            assertArrayEquals(cropped, in.readAllBytes());
        }

        // The name, from the personal screen.
        host.tap(R.id.set_photo);
        assertTrue(host.runUntil(h -> h.showing(PersonInfoActivity.class), 10000));
        host.tap(R.id.rl_name);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's input field is found by searching its view tree for the first EditText.
        findEditText(dialog.getWindow().getDecorView()).setText("王大伟");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(h -> "王大伟".equals(((TextView) h.current.findViewById(R.id.set_user_name)).getText().toString()), 10000));

        // The detail others see of this user (as a chat's avatar opens it), with the new name and avatar.
        host.current = Robolectric.buildActivity(UserDetailActivity.class, new Intent().putExtra("AudienceId", MyUserUtil.getUserId()))
                .setup().get();
        assertTrue(host.runUntil(h -> "王大伟".equals(((TextView) h.current.findViewById(R.id.tv_user_name)).getText().toString()), 10000));
        assertEquals("家长", ((TextView) host.current.findViewById(R.id.tv_user_status)).getText().toString());

        // My QR code: the page the resource list names, for this user.
        host.current = home;
        host.tap(R.id.set_my_qr_code);
        assertTrue(host.runUntil(h -> h.showing(MyQrCodeActivity.class), 10000));
        String url = shadowOf((android.webkit.WebView) host.current.findViewById(R.id.create_school_webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/qr/" + MyUserUtil.getUserId()));
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), "UTF-8");
            // The page must name the user and embed a PNG as a base64 data URI.
            assertTrue(page, page.contains("王大伟") && page.contains("data:image/png;base64,"));
        }
    }

    /**
     * Depth-first search in child order returns the view itself if it is an EditText, otherwise
     * the first match among its children, or null. For a view that is not a ViewGroup, the loop
     * ends at once.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

/*
 * Shows the camera preview and decodes frames on worker threads until a code is read. openCamera
 * is called from surfaceCreated, onResume and the permission result. It opens the camera only when
 * a surface exists, permission is granted and no camera is already open. surfaceDestroyed, onPause
 * and a successful decode release the camera, and mDecoding stays true after a success, so no
 * later frame is decoded.
 */
package com.evtenor.google.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evtenor.HFBaseActivity;
import com.evtenor.activity.R;
import com.evtenor.utils.T;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫: shows the camera picture and decodes its frames until a QR code or bar code is found.
 * The code's text goes back as the result under "result"; a screen that did not ask for a result
 * is shown the text.
 */
public class CaptureActivity extends HFBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_CAMERA = 1;
    /**
     * One reader is reused for every frame and is reset after each attempt.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * Volatile because it is set on the camera callback thread and cleared on a decode thread.
     */
    private volatile boolean mDecoding;

    @Override
    public int layoutResID() {
        return R.layout.activity_capture;
    }

    @Override
    public void initView() {
        setTitleText("扫一扫");
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
        // Without permission the camera opens later, from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        closeCamera();
    }

    private void openCamera() {
        if (mCamera != null || mHolder == null
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            mCamera = Camera.open();
            // Rotates only the on-screen preview for portrait; the frames passed to onPreviewFrame
            // keep the sensor's orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            // Releases a half-opened camera so a later call can try again.
            closeCamera();
            T.showShort(this, "无法打开相机");
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The callback is cleared first so that no frame arrives for a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is cancelled, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            T.showShort(this, "没有相机权限,无法扫描");
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that arrive while a decode is running are dropped.
        if (mDecoding) {
            return;
        }
        mDecoding = true;
        // The size is read here on the callback thread, before the worker starts, while the camera
        // is still open.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The full frame is used, and only its leading luminance plane is read from
                    // the YUV data.
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                            0, 0, size.width, size.height, false);
                    // Throws when the frame holds no code; the catch below then lets the next
                    // frame be decoded.
                    final Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
                    // onDecoded releases the camera and finishes the screen, so it runs on the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDecoded(result.getText());
                        }
                    });
                } catch (Exception e) {
                    // No code in this frame; the next frame is tried.
                    mDecoding = false;
                } finally {
                    mReader.reset();
                }
            }
        }).start();
    }

    private void onDecoded(String text) {
        closeCamera();
        Intent data = new Intent();
        data.putExtra("result", text);
        setResult(RESULT_OK, data);
        // With no calling activity, the screen was started without expecting a result, so the text
        // is shown as a toast instead.
        if (getCallingActivity() == null) {
            T.showShort(this, text);
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here frees the camera whenever the screen goes to the background; onResume
        // opens it again.
        closeCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }
}

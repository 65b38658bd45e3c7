/*
 * Shows the camera preview and tries to read a QR code from one preview frame at a time. It
 * finishes with RESULT_OK and the decoded text as soon as a frame decodes. Preview needs both an
 * open camera and a ready surface. onResume and surfaceCreated each start it once the other half
 * exists, and hasSurface records which has happened. The camera is opened in onResume and released
 * in onPause. A missing camera or the cancel button ends the screen with RESULT_CANCELED.
 */
package com.rallavik.myzke.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rallavik.myzke.R;

import java.io.IOException;

/**
 * 扫描二维码Activity ("android.intent.action.BARCODE_SCAN")，
 * 扫描结果以 "content" 返回
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, View.OnClickListener {

    private Camera camera;
    private SurfaceHolder holder;
    private boolean hasSurface;
    /**
     * One reader is reused for every frame and reset after each attempt, whether it succeeds or
     * fails.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        holder = ((SurfaceView) findViewById(R.id.capture_preview_view)).getHolder();
        holder.addCallback(this);
        findViewById(R.id.capture_button_cancel).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() returns null when there is no back-facing camera and throws when the
            // camera is in use; both cases end the activity.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // A one-shot callback delivers a single frame and is re-armed only after a failed decode,
        // so frames never queue up behind a slow decode.
        camera.setOneShotPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // Releasing here frees the camera for other apps while the screen is in the background.
        // onResume opens it again.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            // If attaching the display fails, the preview still starts, only without a visible
            // display.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Only the first width×height bytes, the luminance plane of the default preview format,
        // are read, and the crop covers the whole frame. Example: a 640×480 preview uses its first
        // 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // The caller reads the decoded text under the "content" key.
            setResult(RESULT_OK, new Intent().putExtra("content", result.getText()));
            finish();
        } catch (ReaderException e) {
            // 没有识别到二维码，等待下一帧
            camera.setOneShotPreviewCallback(this);
        } finally {
            reader.reset();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.capture_button_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}

package com.nordevia.quanchenguser.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nordevia.quanchenguser.R;

import java.io.IOException;

/**
 * 扫一扫: reads the camera preview frames and decodes them as QR codes. The first code read is
 * returned with RESULT_OK in the extra "result"; back or the title-bar arrow returns
 * RESULT_CANCELED.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private SurfaceHolder holder;
	private boolean hasSurface;
	private Camera camera;
	private int previewWidth, previewHeight;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.titlename)).setText("扫一扫");
		findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// null when the device has no back camera
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		camera.setDisplayOrientation(90);
		// Frames arrive on this (main) thread, the one that opened the camera.
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	/**
	 * The preview is NV21: its first width*height bytes are the luminance the reader needs. A
	 * frame without a QR code is skipped.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (camera == null || data == null || data.length < previewWidth * previewHeight) {
			return;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth,
				previewHeight, 0, 0, previewWidth, previewHeight, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			releaseCamera();
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// no QR code in this frame
		} finally {
			reader.reset();
		}
	}
}

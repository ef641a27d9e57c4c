/*
 * Tests Home's scan flow. Home's scan button is tapped and the camera permission prompt is
 * answered through HomeStoreTest.answer. A capture screen is built from the intent Home started,
 * and synthetic NV21 preview frames are fed to its Robolectric shadow camera. The capture result
 * is then handed back to Home, which must open the scanned store's page. When the permission is
 * refused, nothing is started and a toast explains why.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's scan button, the camera permission, the scanner reading a store's QR code, the store page. */
public class ScanTest extends JobTestBase {

    /** Taps the scan button and answers the camera permission prompt; returns what Home started then, or null. */
    private Intent scanAnswering(MainActivity main, int answer) {
        // Start-up's own location prompt is not this job's.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // Intents already queued by Home are drained so that the intent returned below is the
            // one the scan tap started.
            shadowOf(main).getNextStartedActivity();
        }
        click(main, R.id.bar_scan);
        HomeStoreTest.answer(main, android.Manifest.permission.CAMERA, answer);
        // Null when Home started nothing, as happens when the permission is refused.
        return shadowOf(main).getNextStartedActivity();
    }

    /** A camera preview frame (NV21) of the given size, showing text as a QR code, or blank when text is null. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 stores a full-size luma plane followed by interleaved chroma at a quarter of the
        // pixel count per component, which makes 1.5 bytes per pixel; a 640x480 frame takes 460800
        // bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 0xff);
        // A chroma value of 128 means no colour, so the frame is plain greyscale.
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        if (text != null) {
            // The QR image is square with the frame's height as its side, so it fits vertically.
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
            // This centres the code horizontally: with a 640x480 frame, left is (640-480)/2 = 80.
            // It assumes the width is at least the height.
            int left = (width - height) / 2;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < height; x++) {
                    // Dark modules get luma 0 (black); light modules stay white.
                    nv21[y * width + left + x] = qr.get(x, y) ? 0 : (byte) 0xff;
                }
            }
        }
        return nv21;
    }

    @Test
    public void scanningStoreQrOpensStorePage_blankFrameIsSkipped() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitText(main, "老街徽菜馆");
        Intent scan = scanAnswering(main, PackageManager.PERMISSION_GRANTED);
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        waitText(capture, "扫一扫");

        // The capture screen's private camera field is read reflectively so the test can reach its
        // Robolectric shadow and feed it frames.
        Field f = MipcaActivityCapture.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A blank frame decodes to nothing, so the capture screen must keep running.
        shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame("http://qr.example/store/1004", size.width, size.height));
        // A decodable frame finishes the capture screen, and the camera must have been released.
        assertTrue(capture.isFinishing());
        assertTrue(shadowOf(camera).isReleased());

        // The capture's result code and intent are delivered to Home as if they had come back
        // through onActivityResult.
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        HomeStoreActivity store = next(main, HomeStoreActivity.class);
        waitText(store, "星光KTV");
        waitText(store, "黄山东路8号");
    }

    @Test
    public void cameraRefused_toast() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitText(main, "老街徽菜馆");
        assertEquals(null, scanAnswering(main, PackageManager.PERMISSION_DENIED));
        waitToast("摄像头权限未授权，授权后才能正常使用！");
        // The scan button stays usable after a refusal, so the user can try again.
        assertTrue(main.findViewById(R.id.bar_scan).isEnabled());
    }
}

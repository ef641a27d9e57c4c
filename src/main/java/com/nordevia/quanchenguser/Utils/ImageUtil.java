/*
 * Groups static helpers that work on image files by path: a two-pass decode that shrinks a photo
 * to fit a box before writing it as PNG, a plain decode, and a hex dump of a file's bytes.
 */
package com.nordevia.quanchenguser.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理：按比例缩小并保存为PNG、读取图片、把文件转成十六进制字符串
 */
public class ImageUtil {

    /**
     * 把srcPath的图片按比例缩小到不超过 width x height，以PNG保存到destPath
     * @param deleteSrc 保存后是否删除原图
     */
    public static boolean ratioAndcompressTofile(String srcPath, String destPath, int width, int height, boolean deleteSrc) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        // Integer division gives a whole-number subsample, and width and height must be positive
        // or this divides by zero. For example, a 4000x3000 photo fitted to 800x600 gives max(5,
        // 5) = 5.
        int sample = Math.max(options.outWidth / width, options.outHeight / height);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(sample, 1);
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return false;
        }
        // The subsampled bitmap is then scaled by the smaller ratio, which keeps its aspect. For
        // example, 1000x750 into 800x600 gives a ratio of 0.8 and a result of 800x600. A bitmap
        // already inside the box is left as it is.
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (ratio < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * ratio)),
                    Math.max(1, (int) (bitmap.getHeight() * ratio)), true);
        }
        try {
            FileOutputStream out = new FileOutputStream(destPath);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The source is deleted only after the PNG has been written.
        if (deleteSrc) {
            new File(srcPath).delete();
        }
        return true;
    }

    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 文件内容转成十六进制字符串（小写），读不到时为null
     */
    public static String file2HexString(String path) {
        StringBuilder sb = new StringBuilder();
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    for (int i = 0; i < len; i++) {
                        // The & 0xF after the shift drops sign extension: byte 0xFF is -1, -1 >> 4
                        // is -1, and & 0xF gives 15, so the byte prints as ff.
                        sb.append(Character.forDigit((buffer[i] >> 4) & 0xF, 16));
                        sb.append(Character.forDigit(buffer[i] & 0xF, 16));
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return sb.toString();
    }
}

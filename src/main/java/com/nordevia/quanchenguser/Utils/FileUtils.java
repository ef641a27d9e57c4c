/*
 * Builds the path from the external storage root plus the user folder and returns File.delete's
 * result, which is false when nothing was deleted.
 */
package com.nordevia.quanchenguser.Utils;

import android.os.Environment;

import java.io.File;

/**
 * 用户图片文件（外部存储 1qiao/imageloader/Cache/user 文件夹）
 */
public class FileUtils {

    public static boolean deleteFile(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory() + "/1qiao/imageloader/Cache/user/" + fileName);
        return file.delete();
    }
}

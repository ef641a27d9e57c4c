/*
 * Stores values as files in one cache folder. Every put turns its value into bytes as UTF-8 text,
 * JSON text or Java serialization, and putBytes writes an 8-byte deadline followed by those bytes,
 * then trims the folder. Reads go through getBytes, which checks the deadline and removes an
 * expired file before returning the body; the typed getters decode that body or yield null. Limits
 * are held per instance, and get builds a fresh instance on each call.
 */
package com.nordevia.quanchenguser.Utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * 本地文件缓存：每个key一个文件，放在应用缓存目录的ACache文件夹下。
 * 文件开头是过期时间（毫秒时间戳，0为永不过期），后面是内容。
 * 保存时间saveTime的单位是秒。超过max_size字节或max_count个文件时先删最旧的。
 */
public class ACache {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final File cacheDir;
    private final long maxSize;
    private final int maxCount;

    private ACache(File cacheDir, long maxSize, int maxCount) {
        this.cacheDir = cacheDir;
        this.maxSize = maxSize;
        this.maxCount = maxCount;
        cacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        // Default limits are 50 * 1024 * 1024 = 52,428,800 bytes and a file count of
        // Integer.MAX_VALUE.
        return get(context, 50 * 1024 * 1024, Integer.MAX_VALUE);
    }

    public static ACache get(Context context, long max_size, int max_count) {
        return new ACache(new File(context.getCacheDir(), "ACache"), max_size, max_count);
    }

    public void put(String key, String value) {
        // Plain strings never expire, and put(String, JSONArray) also ends here with a deadline of
        // 0.
        putBytes(key, value.getBytes(UTF8), 0);
    }

    public void put(String key, JSONArray value) {
        put(key, value.toString());
    }

    public void put(String key, JSONArray value, int saveTime) {
        putBytes(key, value.toString().getBytes(UTF8), saveTime);
    }

    public void put(String key, Serializable value) {
        put(key, value, 0);
    }

    public void put(String key, Serializable value, int saveTime) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            putBytes(key, bytes.toByteArray(), saveTime);
        } catch (IOException e) {
            // If serialization fails, nothing is written and any earlier file for the key stays.
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        byte[] data = getBytes(key);
        return data == null ? null : new String(data, UTF8);
    }

    public JSONArray getAsJSONArray(String key) {
        String s = getAsString(key);
        try {
            return s == null ? null : new JSONArray(s);
        } catch (JSONException e) {
            return null;
        }
    }

    public Object getAsObject(String key) {
        byte[] data = getBytes(key);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, such as a class that no longer matches the stored bytes or a truncated
            // file, reads as a miss.
            return null;
        }
    }

    public boolean remove(String key) {
        return newFile(key).delete();
    }

    private File newFile(String key) {
        // The file name is the key's String.hashCode written in decimal.
        return new File(cacheDir, key.hashCode() + "");
    }

    private void putBytes(String key, byte[] data, int saveTime) {
        File file = newFile(key);
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            try {
                // saveTime is in seconds: a saveTime of 60 writes now + 60,000 ms, while 0 or a
                // negative value writes 0, meaning no expiry. The 1000L keeps the product in long
                // arithmetic.
                out.writeLong(saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0);
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Trimming runs only after a successful write, and it spares the new file.
        trim(file);
    }

    private byte[] getBytes(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                long deadline = in.readLong();
                // A deadline of 0 never expires; otherwise the file is deleted on the first read
                // past the deadline.
                if (deadline != 0 && System.currentTimeMillis() > deadline) {
                    in.close();
                    file.delete();
                    return null;
                }
                // The body is everything after the 8-byte deadline; a file shorter than 8 bytes
                // fails readLong and reads as null.
                byte[] data = new byte[(int) file.length() - 8];
                in.readFully(data);
                return data;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** 超出大小或个数时删除最旧的文件（刚写的keep除外） */
    private void trim(File keep) {
        while (true) {
            // The folder is listed again on each round, so the total reflects the previous
            // deletion.
            File[] files = cacheDir.listFiles();
            if (files == null) {
                return;
            }
            long size = 0;
            File oldest = null;
            for (File f : files) {
                size += f.length();
                if (!f.equals(keep) && (oldest == null || f.lastModified() < oldest.lastModified())) {
                    oldest = f;
                }
            }
            // Stops when both limits hold, or when the only file left is the one just written;
            // that file is kept even if it alone exceeds maxSize.
            if ((size <= maxSize && files.length <= maxCount) || oldest == null) {
                return;
            }
            oldest.delete();
        }
    }
}

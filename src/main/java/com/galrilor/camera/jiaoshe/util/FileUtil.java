package com.galrilor.camera.jiaoshe.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.galrilor.camera.jiaoshe.app.MyApplication;
import com.galrilor.camera.jiaoshe.base.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the album: the storage root, the album folder under it named after the app, and
 * reading and writing pictures.
 */
public final class FileUtil {

    private FileUtil() {
    }

    public static File getRootPath() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Writes the picture as a JPEG into the album folder, tells the gallery, and returns its path;
     * "" when there is no picture (no file is made) or it cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return "";
        }
        File dir = new File(getRootPath(), context.getString(R.string.app_name));
        dir.mkdirs();
        long name = System.currentTimeMillis();
        File file;
        // Pictures saved within one millisecond (the nine-grid's tiles) each get a name of their own.
        while ((file = new File(dir, name + ".jpg")).exists()) {
            name++;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return "";
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return file.getAbsolutePath();
    }

    public static File getFileByPath(String path) {
        return path == null || path.isEmpty() ? null : new File(path);
    }

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] readFileByBytes(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            byte[] data = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the video bytes into the app's cache as an .mp4 file; null when there are none. */
    public static File bytes2Video(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        File file = new File(MyApplication.Companion.getCONTEXT().getCacheDir(), System.currentTimeMillis() + ".mp4");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /** Copies the video into the album folder and tells the gallery; false when it cannot. */
    public static boolean saveVideoToAlbum(Context context, String path) {
        byte[] bytes = readFileByBytes(path);
        if (bytes == null) {
            return false;
        }
        File dir = new File(getRootPath(), context.getString(R.string.app_name));
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".mp4");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return true;
    }

    public static Bitmap bytes2Bitmap(byte[] bytes) {
        return bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The file path behind a file:// or content:// address, or null when it has none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}

// Stand-in for the Advanced Luban image compressor (me.shaohui.advancedluban.Luban). It really
// compresses: the image is decoded with an inSampleSize that brings its long side to at most
// 1280 px (scaled down further if the decoder did not), then written as a quality-60 JPEG into the
// app's cache directory. The work runs on a worker thread; the listener is called on the main
// thread.
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private final Context context;
    private final File file;
    private int gear;

    private Luban(Context context, File file) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.file = file;
    }

    /** Prepares compression of one image file (null is reported as an error on launch). */
    public static Luban compress(Context context, File file) {
        return new Luban(context, file);
    }

    /** The compression level the caller asks for. The stand-in applies one policy for every gear. */
    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    /** Compresses in the background: onStart, then onSuccess(compressed file) or onError. */
    public void launch(final OnCompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onStart();
        } else {
            main.post(listener::onStart);
        }
        Thread worker = new Thread(() -> {
            try {
                final File out = compressToCache();
                main.post(() -> listener.onSuccess(out));
            } catch (final Throwable t) {
                main.post(() -> listener.onError(t));
            }
        }, "Luban-compress");
        worker.setDaemon(true);
        worker.start();
    }

    private File compressToCache() throws IOException {
        if (file == null) {
            throw new FileNotFoundException("no image file given");
        }
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a decodable image: " + file.getPath());
        }
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        while (longSide / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), decode);
        if (bitmap == null) {
            throw new IOException("could not decode image: " + file.getPath());
        }
        int decodedLong = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (decodedLong > MAX_SIDE) {
            float scale = (float) MAX_SIDE / decodedLong;
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        File dir = context.getCacheDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("no cache directory: " + dir);
        }
        File out = new File(dir, "luban_" + System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os)) {
                throw new IOException("JPEG encoding failed for " + file.getPath());
            }
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}

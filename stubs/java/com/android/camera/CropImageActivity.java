// Local stand-in for com.android.camera.CropImageActivity (the "android-crop-image" library, not
// served). No crop UI: in onCreate it decodes the source image, scales and center-crops it to
// exactly outputX x outputY, writes it to the output Uri in the requested format and finishes with
// RESULT_OK (RESULT_CANCELED when anything fails). Needs an <activity> entry in the manifest.
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final String TAG = "CropImageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getData();
        Uri output = (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        int outputX = intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_X, 0);
        int outputY = intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_Y, 0);
        String format = intent.getStringExtra(CropImageIntentBuilder.EXTRA_OUTPUT_FORMAT);
        try {
            crop(source, output, outputX, outputY, format);
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (Exception e) {
            Log.e(TAG, "crop failed", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void crop(Uri source, Uri output, int outputX, int outputY, String format)
            throws IOException {
        if (source == null || output == null || outputX <= 0 || outputY <= 0) {
            throw new IOException("missing source, output or size");
        }

        // read the size first, then decode no larger than needed
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(source);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= outputX
                && bounds.outHeight / (options.inSampleSize * 2) >= outputY) {
            options.inSampleSize *= 2;
        }
        Bitmap original;
        in = open(source);
        try {
            original = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (original == null) {
            throw new IOException("cannot decode " + source);
        }

        // scale to cover the output, keep the center
        int w = original.getWidth();
        int h = original.getHeight();
        float scale = Math.max((float) outputX / w, (float) outputY / h);
        int cropW = Math.min(w, Math.round(outputX / scale));
        int cropH = Math.min(h, Math.round(outputY / scale));
        // The kept region is always the centered one, while the library's activity lets the user
        // move and resize a highlight box before saving.
        int left = (w - cropW) / 2;
        int top = (h - cropH) / 2;
        Bitmap result = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(original, new Rect(left, top, left + cropW, top + cropH),
                new Rect(0, 0, outputX, outputY), new Paint(Paint.FILTER_BITMAP_FLAG));
        original.recycle();

        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        if (format != null) {
            compressFormat = Bitmap.CompressFormat.valueOf(format);
        }
        OutputStream out;
        if ("file".equals(output.getScheme())) {
            out = new FileOutputStream(output.getPath());
        } else {
            out = getContentResolver().openOutputStream(output);
        }
        if (out == null) {
            throw new IOException("cannot write " + output);
        }
        try {
            if (!result.compress(compressFormat, 90, out)) {
                throw new IOException("cannot compress to " + compressFormat);
            }
        } finally {
            out.close();
        }
        result.recycle();
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in;
        if ("file".equals(uri.getScheme())) {
            in = new FileInputStream(uri.getPath());
        } else {
            in = getContentResolver().openInputStream(uri);
        }
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }
}

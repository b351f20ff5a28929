// Local stand-in for com.android.camera.CropImageIntentBuilder (the "android-crop-image" library,
// not served). Builds an explicit intent for the local CropImageActivity, which does the crop.
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {

    static final String EXTRA_OUTPUT_X = "outputX";
    static final String EXTRA_OUTPUT_Y = "outputY";
    static final String EXTRA_OUTPUT_FORMAT = "outputFormat";

    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private Uri sourceImage;
    private String outputFormat;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    public CropImageIntentBuilder setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
        return this;
    }

    /**
     * Only the source, size, output Uri and format reach the intent; the library's builder offers
     * further crop settings that this stub has no setters for.
     */
    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.setData(sourceImage);
        intent.putExtra(EXTRA_OUTPUT_X, outputX);
        intent.putExtra(EXTRA_OUTPUT_Y, outputY);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
        if (outputFormat != null) {
            intent.putExtra(EXTRA_OUTPUT_FORMAT, outputFormat);
        }
        return intent;
    }
}

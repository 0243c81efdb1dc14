/*
 * Lets the user crop an image file whose path arrives as an extra, and returns the crop as a
 * cached JPEG path. Callers launch it through start with REQUEST_CODE_CROP and read
 * EXTRA_CROP_FILE_PATH from the RESULT_OK intent. Cancelling finishes without setting a result, so
 * the caller receives RESULT_CANCELED.
 */
package com.welriza.app.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.BaseActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends BaseActivity {

    public final static String EXTRA_SRC_FILE_PATH = "srcFilePath";
    public final static String EXTRA_CROP_FILE_PATH = "crop_image";

    public final static int REQUEST_CODE_CROP = 666;

    private CropImageView cropImageView;

    public static void start(Activity baseActivity, String srcFile) {
        Intent intent = new Intent(baseActivity, CropActivity.class);
        intent.putExtra(EXTRA_SRC_FILE_PATH, srcFile);
        baseActivity.startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * Always writes to the same cache file, deleting any earlier one first, so each crop replaces
     * the last. Saves as JPEG at quality 60 and returns null if the file can't be opened or
     * written.
     */
    private String saveBitmapToCache(Bitmap bitmap) {
        File file = new File(getCacheDir(), "temp.jpg");
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Intent intent = getIntent();
        // Without the source path extra, the screen stays open with the layout only and no button
        // listeners.
        if (!intent.hasExtra(EXTRA_SRC_FILE_PATH)) {
            return;
        }

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropImageView.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra(EXTRA_SRC_FILE_PATH)));
        cropImageView.setAspectRatio(1, 1);
        cropImageView.setMinCropResultSize(20, 20);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The crop is saved and its path is returned with RESULT_OK. Without a crop (the
                // image could not be decoded) or a saved file, the screen closes like cancel.
                Bitmap cropped = cropImageView.getCroppedImage(200, 200);
                String cropFilePath = cropped == null ? null : saveBitmapToCache(cropped);
                if (cropFilePath != null) {
                    Intent result = new Intent();
                    result.putExtra(EXTRA_CROP_FILE_PATH, cropFilePath);
                    setResult(RESULT_OK, result);
                }
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}

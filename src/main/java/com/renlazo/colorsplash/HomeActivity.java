package com.renlazo.colorsplash;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.renlazo.colorsplash.utils.AppUtils;

import java.io.File;

/**
 * Launcher: offers camera and gallery, opens the editor with the picked image, asks for a rating
 * when due, and shows the exit screen on back.
 */
public class HomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_image_options_layout);
        RateAppHelper.rateIfDue(this);
    }

    // The same intents and request codes as ImageEditActivity's camera() and gallery().
    public void camera(View v) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile()));
        startActivityForResult(intent, 1);
    }

    public void gallery(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Image"), 2);
    }

    private File cameraFile() {
        return new File(Environment.getExternalStorageDirectory() + File.separator + ".jpg");
    }

    @Override
    public void onBackPressed() {
        // Request code 5 is the exit screen.
        startActivityForResult(new Intent(this, ExitActivity.class), 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && resultCode == ExitActivity.exitResultCode) {
            finish();
        } else if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == 2)) {
            String filePath = requestCode == 2 ? AppUtils.getPathFromUri(data.getData(), getApplicationContext())
                    : cameraFile().getAbsolutePath();
            Intent intent = new Intent(getApplicationContext(), ImageEditActivity.class);
            intent.putExtra("image", filePath);
            startActivity(intent);
        }
    }
}

// Replacement for the vendored image picker's ImageSelectActivity (in.mayanknagwanshi:imagepicker
// is not served): offers the camera and/or the gallery as the flags say, copies the picked image
// into the app's cache and returns its path as "result_file_path" (JPEG-compressed when
// flag_compress is set).
package com.obnovia.external.galllery_imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageSelectActivity extends Activity {

    private static final int CAMERA = 1;
    private static final int GALLERY = 2;

    private boolean compress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        compress = intent.getBooleanExtra("flag_compress", true);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (intent.getBooleanExtra("flag_camera", true)) {
            Button camera = new Button(this);
            camera.setText("Cámara");
            camera.setOnClickListener(v -> startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA));
            layout.addView(camera);
        }
        if (intent.getBooleanExtra("flag_gallery", true)) {
            Button gallery = new Button(this);
            gallery.setText("Galería");
            gallery.setOnClickListener(v -> startActivityForResult(
                    new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY));
            layout.addView(gallery);
        }
        setContentView(layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            File out = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            if (requestCode == CAMERA) {
                // The camera app hands back a thumbnail in "data".
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                try (OutputStream os = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? 70 : 100, os);
                }
            } else {
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream os = new FileOutputStream(out)) {
                    if (compress) {
                        BitmapFactory.decodeStream(in).compress(Bitmap.CompressFormat.JPEG, 70, os);
                    } else {
                        byte[] buf = new byte[16384];
                        for (int n; (n = in.read(buf)) > 0; )
                            os.write(buf, 0, n);
                    }
                }
            }
            setResult(RESULT_OK, new Intent().putExtra("result_file_path", out.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

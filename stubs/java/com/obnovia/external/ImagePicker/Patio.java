// Replacement for the vendored Patio image picker view (com.github.asantibanez:Patio is not served):
// a row of "Cámara" and "Galería" buttons that ask the callbacks listener to open the camera or the
// gallery, and the thumbnails of the pictures taken or attached. Each picture is kept as a file in
// the app's files dir ("patio/"), whose path the thumbnail holds. A tap on a thumbnail selects or
// unselects it; removeSelectedThumbnails drops the selected ones.
package com.obnovia.external.ImagePicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Patio extends LinearLayout {

    public interface PatioCallbacks {
        void onTakePictureClick();

        void onAddPictureClick();
    }

    private final LinearLayout thumbnails;
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private PatioCallbacks callbacks;

    public Patio(Context context) {
        this(context, null);
    }

    public Patio(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout buttons = new LinearLayout(context);
        Button take = new Button(context);
        take.setText("Cámara");
        take.setOnClickListener(v -> {
            if (callbacks != null)
                callbacks.onTakePictureClick();
        });
        Button attach = new Button(context);
        attach.setText("Galería");
        attach.setOnClickListener(v -> {
            if (callbacks != null)
                callbacks.onAddPictureClick();
        });
        buttons.addView(take);
        buttons.addView(attach);
        addView(buttons);
        thumbnails = new LinearLayout(context);
        addView(thumbnails);
    }

    public void setCallbacksListener(PatioCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public Intent getTakePictureIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    public Intent getAttachPictureIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    // The camera app hands back a thumbnail in "data".
    public void handleTakePictureResult(Intent data) {
        if (data == null || data.getExtras() == null || !(data.getExtras().get("data") instanceof Bitmap))
            return;
        File out = newFile();
        try (OutputStream os = new FileOutputStream(out)) {
            ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, os);
            addThumbnail(out.getAbsolutePath());
        } catch (Exception e) {
            Log.e("Patio", "take picture: " + e);
        }
    }

    public void handleAttachPictureResult(Intent data) {
        if (data == null || data.getData() == null)
            return;
        Uri uri = data.getData();
        File out = newFile();
        try (InputStream in = getContext().getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[16384];
            for (int n; (n = in.read(buf)) > 0; )
                os.write(buf, 0, n);
            addThumbnail(out.getAbsolutePath());
        } catch (Exception e) {
            Log.e("Patio", "attach picture: " + e);
        }
    }

    public void addThumbnail(final String path) {
        paths.add(path);
        final ImageView image = new ImageView(getContext());
        image.setTag(path);
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        image.setBackgroundColor(Color.LTGRAY);
        image.setLayoutParams(new LinearLayout.LayoutParams(160, 160));
        image.setOnClickListener(v -> {
            if (selected.remove(path)) {
                image.setBackgroundColor(Color.LTGRAY);
            } else {
                selected.add(path);
                image.setBackgroundColor(Color.rgb(255, 152, 0));
            }
        });
        thumbnails.addView(image);
    }

    public ArrayList<String> getThumbnailsPaths() {
        return new ArrayList<>(paths);
    }

    public void removeSelectedThumbnails() {
        for (String path : selected) {
            paths.remove(path);
            thumbnails.removeView(thumbnails.findViewWithTag(path));
        }
        selected.clear();
    }

    private File newFile() {
        File dir = new File(getContext().getFilesDir(), "patio");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + "_" + paths.size() + ".jpg");
    }
}

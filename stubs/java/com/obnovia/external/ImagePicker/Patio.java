// Replacement for the vendored Patio image picker (com.github.asantibanez:Patio is not served): a
// row of photo thumbnails with buttons to take or attach a photo.
package com.obnovia.external.ImagePicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The two buttons call the listener, which starts the intents this view gives; the results come
 * back through handleTakePictureResult and handleAttachPictureResult, which keep the photo as a
 * file in the app's cache and show its thumbnail. A tap on a thumbnail selects it (or unselects
 * it) for removeSelectedThumbnails.
 */
public class Patio extends LinearLayout {

    public interface PatioCallbacks {
        void onTakePictureClick();

        void onAddPictureClick();
    }

    private final LinearLayout thumbnails;
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private PatioCallbacks listener;

    public Patio(Context context) {
        this(context, null);
    }

    public Patio(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Button take = new Button(context);
        take.setText("Foto");
        take.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onTakePictureClick();
            }
        });
        Button attach = new Button(context);
        attach.setText("Galería");
        attach.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onAddPictureClick();
            }
        });
        thumbnails = new LinearLayout(context);
        addView(take);
        addView(attach);
        addView(thumbnails);
    }

    public void setCallbacksListener(PatioCallbacks listener) {
        this.listener = listener;
    }

    public Intent getTakePictureIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    public Intent getAttachPictureIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    // The camera hands back its picture as the "data" bitmap.
    public void handleTakePictureResult(Intent data) {
        if (data == null || data.getExtras() == null)
            return;
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        if (bitmap == null)
            return;
        File file = newFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            addThumbnail(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void handleAttachPictureResult(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null)
            return;
        File file = newFile();
        try (InputStream in = getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            addThumbnail(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addThumbnail(final String path) {
        paths.add(path);
        final ImageView thumbnail = new ImageView(getContext());
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        thumbnail.setImageBitmap(BitmapFactory.decodeFile(path));
        thumbnail.setTag(path);
        thumbnail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.remove(path)) {
                    thumbnail.setAlpha(1f);
                } else {
                    selected.add(path);
                    thumbnail.setAlpha(0.4f);
                }
            }
        });
        thumbnails.addView(thumbnail, new LayoutParams(size, size));
    }

    public ArrayList<String> getThumbnailsPaths() {
        return paths;
    }

    public void removeSelectedThumbnails() {
        for (String path : selected) {
            paths.remove(path);
            thumbnails.removeView(thumbnails.findViewWithTag(path));
        }
        selected.clear();
    }

    private File newFile() {
        return new File(getContext().getCacheDir(), "patio_" + System.currentTimeMillis() + "_" + paths.size() + ".jpg");
    }
}

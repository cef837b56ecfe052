// Replacement for the vendored tutorial screen (za.co.riggaroo:materialhelptutorial is not served):
// shows the pages of "tutorial_items" one by one; "Hecho" on the last one, or "Saltar", ends it with
// RESULT_OK.
package com.obnovia.external.startTutorial.tutorial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obnovia.external.startTutorial.TutorialItem;

import java.util.ArrayList;

public class MaterialTutorialActivity extends Activity {

    private ArrayList<TutorialItem> items;
    private int page;
    private LinearLayout root;
    private FrameLayout images;
    private TextView title, subtitle;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = getIntent().getParcelableArrayListExtra("tutorial_items");

        // Pages change only through the two buttons here; the library's tutorial screen also lets
        // the user swipe between pages.
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        images = new FrameLayout(this);
        root.addView(images, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        title = new TextView(this);
        title.setTextSize(24);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        subtitle = new TextView(this);
        subtitle.setTextSize(16);
        subtitle.setTextColor(Color.WHITE);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setPadding(32, 16, 32, 16);
        root.addView(subtitle);
        LinearLayout buttons = new LinearLayout(this);
        Button skip = new Button(this);
        skip.setText("Saltar");
        skip.setOnClickListener(v -> done());
        buttons.addView(skip);
        next = new Button(this);
        next.setOnClickListener(v -> {
            if (page < items.size() - 1)
                show(page + 1);
            else
                done();
        });
        buttons.addView(next);
        root.addView(buttons);
        setContentView(root);
        show(0);
    }

    private void show(int page) {
        this.page = page;
        TutorialItem item = items.get(page);
        root.setBackgroundColor(ContextCompat.getColor(this, item.getBackgroundColor()));
        images.removeAllViews();
        ImageView background = new ImageView(this);
        background.setImageResource(item.getBackgroundImageRes());
        images.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView foreground = new ImageView(this);
        foreground.setImageResource(item.getForegroundImageRes());
        images.addView(foreground, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        title.setText(item.getTitleText());
        subtitle.setText(item.getSubTitleText());
        next.setText(page < items.size() - 1 ? "Siguiente" : "Hecho");
    }

    private void done() {
        setResult(RESULT_OK);
        finish();
    }
}

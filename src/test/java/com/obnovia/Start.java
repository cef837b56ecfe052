package com.obnovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnovia.backend.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start command (README): launches the manifest's launcher activity under Robolectric with the
 * backend stand-in running and follows the app's own start, starting each screen the app starts.
 * For every screen reached it prints the texts shown (dialogs included) and writes a screenshot,
 * target/start-N-Screen.png; the last one is the screen the app stays on. Runs only when asked:
 * mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * Static and kept across screens, so a dialog that is still showing after the activity changes
     * is printed only under the first screen that saw it.
     */
    private static final Set<Dialog> PRINTED = new HashSet<>();

    @Test
    public void start() throws Exception {
        BackendStandIn.start();
        Application app = RuntimeEnvironment.getApplication();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, PackageManager.MATCH_ALL);
        // found.get(0) needs at least one launcher activity in the manifest, or this throws;
        // setClassName changes launcher itself, so next is that same intent.
        Intent next = launcher.setClassName(app, found.get(0).activityInfo.name);

        // The cap of eight ends the run if screens keep starting one another.
        for (int screen = 1; next != null && screen <= 8; screen++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            settle();
            show(screen, activity);
            // Read only after settling, so starts made from callbacks posted back to the looper
            // are seen too.
            next = nextOwnScreen(app);
        }
    }

    // The next screen the app started that is its own; the system's screens it asks for (settings,
    // prompts) are only named.
    private static Intent nextOwnScreen(Application app) {
        // Consumes the recorded starts in order; the first one whose component is in this package
        // is returned and any later ones stay queued for the next screen.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName()))
                return intent;
            System.out.println("  (opens a system screen: " + intent.getAction() + ")");
        }
        return null;
    }

    // The main looper runs what the background threads (Volley, tasks) post back, for 3 s.
    private static void settle() throws InterruptedException {
        // Idling alone would not wait for other threads, so each 50 ms sleep gives them time to
        // post and the following idle runs what arrived.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + screen + ". " + name + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        texts(root);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // add returns false for a dialog already printed, so each dialog appears once.
            if (dialog.isShowing() && PRINTED.add(dialog)) {
                System.out.println("  [dialog]");
                texts(dialog.getWindow().getDecorView());
            }
        }

        // The qualifiers give 360x640 dp at xhdpi, so this is 720x1280 px.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measured and laid out explicitly at the display size so the decor view has that size
        // before it is drawn into the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filled white first so areas the views leave transparent show as white in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // The target directory must exist or the stream throws; the screen number keeps a repeated
        // activity from overwriting its earlier shot.
        File png = new File("target", "start-" + screen + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + png.getPath());
    }

    private static void texts(View view) {
        // isShown also checks the ancestors, so a hidden subtree is skipped as a whole.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " / "));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                texts(group.getChildAt(i));
        }
    }
}

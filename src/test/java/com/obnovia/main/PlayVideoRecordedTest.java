/*
 * Robolectric tests for the recorded-video player screen. Each test fills a folder of empty files
 * under the app's external files directory, then starts the screen with that folder in the
 * intent's "Path" extra. The helper reads back which file the VideoView was last given, taken from
 * the shadow's recorded URI, so playback is checked without any real video. The folder is always
 * filled before the activity is set up.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import com.obnovia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoRecordedTest {

    /**
     * Keeps only the file name of the VideoView's last URI, so the assertions compare plain names
     * such as "Trip_2.mp4".
     */
    static String playing(PlayVideoRecorded screen) {
        return new File(shadowOf((VideoView) screen.findViewById(R.id.videoView)).getVideoURIString()).getName();
    }

    // The recording card opens the app's video folder: only the mp4 files play, "next" goes through
    // them and back to the first; a file deleted meanwhile is reported.
    @Test
    public void playsTheRecordedVideosOneAfterAnother() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getExternalFilesDir(null), "ObnoVia");
        folder.mkdirs();
        for (String name : new String[]{"Trip_1.mp4", "Trip_2.mp4", "notas.txt"})
            new File(folder, name).createNewFile();
        PlayVideoRecorded screen = Robolectric.buildActivity(PlayVideoRecorded.class,
                new Intent(app, PlayVideoRecorded.class).putExtra("Path", folder.getAbsolutePath())).setup().get();
        TextView label = screen.findViewById(R.id.fileName);
        assertEquals("Vídeo 1", label.getText().toString());

        // The order in which the folder lists its files is not fixed, so the two names played are
        // gathered into a set rather than expected as a sequence.
        Set<String> played = new HashSet<>();
        String first = playing(screen);
        played.add(first);
        screen.findViewById(R.id.videoSiguiente).performClick();
        played.add(playing(screen));
        assertEquals(Set.of("Trip_1.mp4", "Trip_2.mp4"), played);
        // The label follows whichever file now plays: "Vídeo 1" for Trip_1.mp4, "Vídeo 2"
        // otherwise.
        assertEquals(playing(screen).equals("Trip_1.mp4") ? "Vídeo 1" : "Vídeo 2", label.getText().toString());

        // With two videos, a second "next" wraps round to the first one played, which is removed
        // here so the player meets a missing file.
        new File(folder, first).delete();
        screen.findViewById(R.id.videoSiguiente).performClick();
        assertTrue(ShadowToast.showedToast("No existe el video"));
        assertEquals("No Video", label.getText().toString());
    }

    // A folder without mp4 files: "next" stays where it is and the screen stays open.
    @Test
    public void nextStaysPutWhenTheFolderHasNoVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getExternalFilesDir(null), "SinVideos");
        folder.mkdirs();
        new File(folder, "notas.txt").createNewFile();
        PlayVideoRecorded screen = Robolectric.buildActivity(PlayVideoRecorded.class,
                new Intent(app, PlayVideoRecorded.class).putExtra("Path", folder.getAbsolutePath())).setup().get();
        TextView label = screen.findViewById(R.id.fileName);
        // Captured before the click, so the test needs no knowledge of what the screen shows for a
        // folder without videos.
        String before = label.getText().toString();

        screen.findViewById(R.id.videoSiguiente).performClick();

        assertEquals(before, label.getText().toString());
        assertFalse(screen.isFinishing());
    }
}

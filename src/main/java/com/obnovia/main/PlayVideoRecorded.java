/*
 * Plays the .mp4 files found in the folder named by the Intent extra "Path", one at a time, inside
 * a VideoView with standard media controls. onCreate lists the folder with listVideoFiles, which
 * also sets videoCount, and starts the first file; the next button then steps currentIndex through
 * videoFiles, wrapping back to the start, and sets the label from the "Trip_N" part of the file
 * name. videoFiles, videoCount, currentIndex and folderPath are shared between onCreate and the
 * button listener, so the listing must be in place before the next button can move anywhere.
 */
package com.obnovia.main;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obnovia.R;
import com.obnovia.utils.Views.Toast_Dynamic;

import java.io.File;
import java.util.ArrayList;

public class PlayVideoRecorded extends AppCompatActivity {
    private VideoView videoView;

    private MediaController mediaController;

    ArrayList videoFiles;

    private Button closeButton;
    private Button nextButton;

    private TextView fileNameText;

    private String folderPath;

    /**
     * Offset in milliseconds applied once a video is prepared; 0 means play from the start,
     * anything else means show that frame paused.
     */
    private int seekPosition = 0;

    /**
     * Position in videoFiles of the video on screen; it stays 0 until the next button is pressed.
     */
    private int currentIndex = 0;
    private int videoCount = 0;

    /**
     * Attaches the shared controller and the URI to the VideoView; playback itself begins
     * asynchronously in onPrepared, not when this method returns.
     */
    private void playVideo(String filePath) {
        //set the media controller in the VideoView
        Uri videoUri = Uri.parse(filePath);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(videoUri);
        videoView.requestFocus();

        //we also set an setOnPreparedListener in order to know when the video file is ready for playback
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The VideoView can only seek once the media is prepared, which is why the offset
                // is applied here and not in playVideo.
                videoView.seekTo(seekPosition);
                if (seekPosition == 0) {
                    videoView.start();
                } else {
                    videoView.pause();
                }
            }
        });
    }

    private boolean fileExists(String filePath){
        return new File(filePath).exists();
    }

    /**
     * Returns the bare names, not full paths, of files ending in ".mp4" (case-sensitive, so ".MP4"
     * is skipped), in the order File.listFiles gives them, which is not guaranteed to be sorted;
     * videoCount is set to the size of the result as a side effect.
     */
    private ArrayList<String> listVideoFiles (String dirPath){
        ArrayList<String> video = new ArrayList<>();
        int i = 0;
        File f = new File(dirPath);
        File[] files = f.listFiles();
        // the folder may not exist or may not be readable
        if (files == null) {
            videoCount = 0;
            return video;
        }
        for (File inFile : files) {
            String name = inFile.getName();
            if (name.endsWith(".mp4")) {
                video.add(name);
                i++;
            }
        }
        videoCount = i;
        return video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.play_video_recorded);
        initializeUI();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.toolbar_title_videos);
        toolbar.setSubtitle(R.string.toolbar_subtitle_videos);

        videoCount = 5;
        //Controllers
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);



        //set clickListener for the close buttons
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //close the current activity
                PlayVideoRecorded.this.finish();
            }
        });

        //set clickListener for the next button
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying())
                    videoView.stopPlayback();
                // With no video in the folder there is nothing to move to.
                if (videoCount == 0)
                    return;
                // Wraps around: with 3 videos, index 2 goes back to 0, otherwise it advances by
                // one.
                currentIndex = currentIndex == (videoCount - 1) ? 0 : currentIndex + 1;
                String videoPATH = folderPath + "/" + videoFiles.get(currentIndex).toString();
                // Each marker is tested in turn, so a name containing several of them gets the
                // last one's label, and a name with none keeps the previous label.
                if (videoFiles.get(currentIndex).toString().contains("Trip_1"))
                    fileNameText.setText(R.string.txt_video1);
                if (videoFiles.get(currentIndex).toString().contains("Trip_2"))
                    fileNameText.setText(R.string.txt_video2);
                if (videoFiles.get(currentIndex).toString().contains("Trip_3"))
                    fileNameText.setText(R.string.txt_video3);
                if (videoFiles.get(currentIndex).toString().contains("Trip_4"))
                    fileNameText.setText(R.string.txt_video4);
                if (videoFiles.get(currentIndex).toString().contains("Trip_5"))
                    fileNameText.setText(R.string.txt_video5);
                // The file can disappear between listing and playback, so existence is checked
                // again before playing.
                if (fileExists(videoPATH)){
                    playVideo(videoPATH);
                }else{
                    Toast_Dynamic.informationMessage(PlayVideoRecorded.this, "No existe el video");
                    fileNameText.setText("No Video");
                }

            }
        });

        folderPath = getIntent().getExtras().getString("Path");

        videoFiles = listVideoFiles(folderPath);
        //Reproducir el primer video solamente
        if (videoFiles.size() > 0){
            String videoPATH = videoFiles.get(0).toString();
            fileNameText.setText(R.string.txt_video1);
            videoPATH = folderPath + "/" + videoPATH;
            playVideo(videoPATH);
            currentIndex = 0;
        }

    }

    private void initializeUI() {
        videoView = (VideoView)findViewById(R.id.videoView);

        closeButton = (Button) findViewById(R.id.talleres_aceptar);
        nextButton = (Button) findViewById(R.id.videoSiguiente);

        fileNameText = (TextView) findViewById(R.id.fileName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //stop playback before we exit the Activity
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }
}

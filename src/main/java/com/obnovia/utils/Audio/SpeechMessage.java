/*
 * Speaks one message aloud through Android TextToSpeech, preceded by a short sound clip. The main
 * constructor sets up notification and in-call audio routing, then creates the engine. The
 * engine's asynchronous init callback picks the app language and, if that language is usable,
 * calls speak. The clip and the message are queued in order. When the message utterance finishes,
 * the progress listener calls stopAudio, which stops and shuts down the engine and silences
 * notifications again if they were turned on.
 */
package com.obnovia.utils.Audio;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.obnovia.R;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.commonFunctions;

import java.util.Locale;

public final class  SpeechMessage {
    public String message;
    public TextToSpeech tts;
    public Context context;
    public boolean lowLimitAlert;
    public boolean notificationsActive;

    public SpeechMessage(Context context, String message, boolean notificationsActive, boolean lowLimitAlert) {

        this.notificationsActive = notificationsActive;
        this.message = message;
        this.context = context;
        this.lowLimitAlert = lowLimitAlert;
        if (notificationsActive) {
            commonFunctions.activateAllNotifications(context);
        }
        commonFunctions.routeModeInCall(context);
        this.tts= new TextToSpeech(this.context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                int result;
                if (status == TextToSpeech.SUCCESS) {
                    Locale language = new Locale(LocaleHelper.getLanguage(context), "", "");
                    result = getTts(SpeechMessage.this).isLanguageAvailable(language);
                    // isLanguageAvailable returns 0 to 2 when the language is usable, with or
                    // without country or variant, and a negative code otherwise. A negative result
                    // means nothing is spoken and nothing is logged.
                    if (result >= 0) {
                        result = getTts(SpeechMessage.this).setLanguage(language);
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.e("obnovia", "SPEECH NOT AVAILALBE");
                        } else {
                            triggerSpeech(SpeechMessage.this);
                        }
                    }
                } else {
                    Log.e("obnovia", "SPEECH Initilization Failed!");
                }

            }
        });
        // progressListener is a field initializer, so it is already assigned when the constructor
        // body runs. Each instance built by this constructor registers its own listener.
        this.tts.setOnUtteranceProgressListener(progressListener);
    }

    public UtteranceProgressListener progressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {

            // Only the message utterance ends the session. The earcon, whose id is "earconText",
            // finishes first and must not shut the engine down before the message plays.
            if ("toastText".equals(utteranceId)) {
                stopAudio();
            }
        }

        @Override
        public void onError(String utteranceId) {
        }
    };

    public SpeechMessage(Context context) {
        this.context = context;
    }

    public static TextToSpeech getTts(SpeechMessage speechMessage) {
        return speechMessage.tts;
    }

    public static void triggerSpeech(SpeechMessage speechMessage) {
        speechMessage.speak();
    }

    public final void speak() {
        try {

            // Both branches register under the same earcon name, so each call replaces the sound
            // mapped to "Attention" before queuing it. QUEUE_ADD keeps the earcon ahead of the
            // message.
            if (lowLimitAlert) {
                tts.addEarcon("Attention", "com.obnovia", R.raw.radar_bajo_limite);
                tts.playEarcon("Attention", TextToSpeech.QUEUE_ADD, null, "earconText");
            } else {
                tts.addEarcon("Attention", "com.obnovia", R.raw.audio_initiate);
                tts.playEarcon("Attention", TextToSpeech.QUEUE_ADD, null, "earconText");
            }

            if (this.message != null) {
                tts.speak(this.message, TextToSpeech.QUEUE_ADD, null, "toastText");
            } else {
                // A null message still queues a blank utterance with the id "toastText", so the
                // listener has an utterance to end the session on.
                tts.speak("  ", TextToSpeech.QUEUE_ADD, null, "toastText");
            }
        } catch (Exception e) {

        }
    }

    public void stopAudio() {
        try {
            tts.stop();
            // After shutdown this engine cannot be reused, so another message needs a new
            // SpeechMessage.
            tts.shutdown();
            if (notificationsActive) {
                commonFunctions.silentNotifications(context);
            }
        } catch (Exception e) {
        }
    }
}

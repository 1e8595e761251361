/*
 * Plays temp2.wav from the app's files directory through the shared MediaPlayer on its own thread.
 * start sets the status to SPEAKING before the thread runs. Any setup error returns the status to
 * IDLE, and TtsManager's completion listener does the same when playback ends.
 */
package org.dalteza.android.a.b.a;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class SpeechThread extends Thread {
    private final Context context;
    private final MediaPlayer player;
    private final SpeechState state;

    public SpeechThread(Context context, MediaPlayer player, SpeechState state) {
        this.context = context;
        this.player = player;
        this.state = state;
    }

    @Override
    public void run() {
        if (player != null) {
            try {
                // reset returns the player to its idle state, so a new data source can be set
                // after earlier playback or a stop.
                player.reset();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(context.getFilesDir() + "/temp2.wav");
                player.prepare();
                player.start();
            } catch (IllegalArgumentException e) {
                state.setStatus(TtsManager.PlaybackState.IDLE);
            } catch (IllegalStateException e) {
                state.setStatus(TtsManager.PlaybackState.IDLE);
            } catch (IOException e) {
                state.setStatus(TtsManager.PlaybackState.IDLE);
            }
        }
    }

    @Override
    public void start() {
        state.setStatus(TtsManager.PlaybackState.SPEAKING);
        super.start();
    }
}

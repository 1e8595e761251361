package org.dalteza.android.a.b.a;

import android.content.Context;
import android.os.Handler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches the speech audio into temp2.wav, sets ready, then posts the callback to the handler in
 * every outcome but a cancel (interrupt).
 */
public class DownloadThread extends Thread {

    private final Context context;
    private final Handler handler;
    private final Runnable callback;
    private final SpeechState state;
    private final HttpClient client;
    private FileOutputStream output;

    public DownloadThread(Context context, Handler handler, Runnable callback, SpeechState state) {
        this.context = context;
        this.handler = handler;
        this.callback = callback;
        this.state = state;
        client = new DefaultHttpClient();
        try {
            // Deleted and reopened on the constructing thread, so the file is empty before run
            // starts.
            context.deleteFile("temp2.wav");
            output = context.openFileOutput("temp2.wav",
                    Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            state.setReady(false);
        }
    }

    @Override
    public void run() {
        boolean valid = true;

        String url = state.buildUrl();
        if (url.equals("")) {
            valid = false;
        }

        if (valid) {
            // Cleared before the request so an earlier success is not replayed if this fetch
            // fails.
            state.setReady(false);
            HttpGet httpGet = new HttpGet(url);
            try {
                HttpResponse response = client.execute(httpGet);
                // Only status 200 sets ready. Any other status leaves ready false.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream stream = response.getEntity().getContent();
                    int bytesRead = 0;
                    byte[] buffer = new byte[4096];
                    while ((bytesRead = stream.read(buffer)) > 0) {
                        output.write(buffer, 0, bytesRead);
                    }
                    // Closed before ready is set, so playback never opens a file that is still
                    // being written.
                    output.close();
                    stream.close();
                    state.setReady(true);
                }
            } catch (IOException e) {
                state.setReady(false);
            } finally {
                // Closing again after a success does nothing; after a failure this releases the
                // file and the connection.
                try {
                    output.close();
                } catch (IOException e) {
                }
                client.getConnectionManager().shutdown();
            }
        } else {
            state.setReady(false);
        }

        // Posted even on failure so TtsManager.run always checks ready, on the handler's thread. A
        // cancelled download posts nothing, so only the latest request plays.
        if (!isInterrupted()) {
            handler.post(callback);
        }
    }

    @Override
    public void interrupt() {
        super.interrupt();
        // Closes the connection, so a blocking request or read ends at once.
        client.getConnectionManager().shutdown();
    }

    @Override
    public void start() {
        // Set on the calling thread before run begins, so isSpeaking is true as soon as start
        // returns.
        state.setStatus(TtsManager.PlaybackState.LOADING);
        super.start();
    }
}

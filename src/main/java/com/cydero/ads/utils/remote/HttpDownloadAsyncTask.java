/*
 * doInBackground returns either the body string or an IOException as one Object result.
 * onPostExecute then picks the listener callback by that result's type, so a failure never
 * surfaces as a thrown exception.
 */
package com.cydero.ads.utils.remote;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * GETs a URL off the main thread and hands the body, or the exception, to the listener on the
 * main thread. A status outside 2xx is an error.
 */
public class HttpDownloadAsyncTask extends AsyncTask<URL, Void, Object> {
    private final HttpDownloadAsyncListener listener;

    public HttpDownloadAsyncTask(HttpDownloadAsyncListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(URL... urls) {
        HttpURLConnection connection = null;
        try {
            // Only the first URL given to execute is fetched; any further ones are ignored.
            connection = (HttpURLConnection) urls[0].openConnection();
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                // Returned, not thrown, so it reaches onPostExecute like a body; a 404 gives "HTTP
                // 404 from <url>".
                return new IOException("HTTP " + status + " from " + urls[0]);
            }
            try (InputStream in = connection.getInputStream()) {
                // The \A delimiter makes the whole stream one token. An empty body has no token,
                // so the result is "" rather than an error.
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (IOException e) {
            // Connection and read failures travel the same path as bad statuses.
            return e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Exception) {
            listener.onRemoteError((Exception) result);
        } else {
            listener.onRemoteSuccess((String) result);
        }
    }
}

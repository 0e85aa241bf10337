/*
 * Sends requests over HttpURLConnection from a lazily created singleton. post and get resolve the
 * address with resolve, keep the open connection in a shared synchronized set for the length of
 * the request, and remove it in finally. That shared set is what lets cancel disconnect requests
 * running on other threads. post turns each reply into a JSONObject or one of the nested
 * exceptions; get returns raw bytes; both read through readBytes.
 */
package com.allator.conn;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's connection to its server: every request is a POST of a JSON object to BASE_URL + path,
 * every reply a JSON object ("error" holds the text of a refused request, HTTP 401 a refused sign-in).
 * Requests run on the client's worker threads; cancel() breaks the ones in flight.
 */
public class ConnectionManager {
    private static final String TAG = ConnectionManager.class.getName();

    /** The host the app ships with. */
    public static final String PLACEHOLDER_URL = "https://api.shop.example/";
    /** The server's base address; the system property "allator.server" points it elsewhere. */
    public static String BASE_URL = System.getProperty("allator.server", PLACEHOLDER_URL);

    /**
     * Milliseconds, applied separately to connecting and to each read, so a stalled request fails
     * after 30 s in either phase.
     */
    private static final int TIMEOUT = 30000;
    private static ConnectionManager client;

    /**
     * The cached pool starts threads on demand and reuses idle ones; daemon threads do not keep
     * the JVM alive on their own.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ConnectionManager");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Shared by every request thread and cancel(); a connection enters before its setup and leaves
     * in finally.
     */
    private final Set<HttpURLConnection> connections = Collections.synchronizedSet(new HashSet<HttpURLConnection>());

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized ConnectionManager getClient() {
        if (client == null) {
            client = new ConnectionManager();
        }
        return client;
    }

    /**
     * Does nothing if no client exists yet, and does not stop requests started afterwards. The set
     * is copied under its own lock and disconnected outside it, so request threads removing
     * themselves in finally neither block on nor disturb the iteration.
     */
    public static synchronized void cancel() {
        if (client != null) {
            List<HttpURLConnection> open;
            synchronized (client.connections) {
                open = new ArrayList<>(client.connections);
            }
            for (HttpURLConnection connection : open) {
                connection.disconnect();
            }
        }
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * A full URL on the placeholder host or a path: the same place on BASE_URL.
     */
    public static String resolve(String url) {
        if (url.startsWith(PLACEHOLDER_URL)) {
            url = url.substring(PLACEHOLDER_URL.length());
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // Removes one leading slash, so resolve("/user/login") and resolve("user/login") give the
        // same address with a single slash.
        if (url.startsWith("/")) {
            url = url.substring(1);
        }
        return BASE_URL.endsWith("/") ? BASE_URL + url : BASE_URL + "/" + url;
    }

    public JSONObject post(String path, JSONObject params) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(path)).openConnection();
        connections.add(connection);
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // Bytes are UTF-8 to match the charset in the Content-Type header; closing the stream
            // completes the request body.
            out.write(params.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // getInputStream throws for error statuses, so codes of 400 and up are read from the
            // error stream. That stream may be null, which read turns into "".
            String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            // A blank body becomes an empty object so the checks below still run. A body that is
            // not a JSON object throws JSONException here, before the status is examined.
            JSONObject reply = body.trim().length() > 0 ? new JSONObject(body) : new JSONObject();
            // 401 is tested before the general status check, so it surfaces as AuthException with
            // the server's "error" text, or "unauthorized" if there is none.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new AuthException(reply.optString("error", "unauthorized"));
            }
            // Every status but 200 fails, including other 2xx codes; e.g. 500 for "offers/list"
            // gives "HTTP 500 for offers/list".
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + path);
            }
            // A 200 reply whose "error" is present and not null is a refusal; an explicit "error":
            // null passes.
            if (reply.has("error") && !reply.isNull("error")) {
                throw new ServerException(reply.getString("error"));
            }
            return reply;
        } finally {
            connections.remove(connection);
            connection.disconnect();
        }
    }

    /** The bytes behind a URL (images the server names). */
    public byte[] get(String url) throws IOException {
        // No request method is set, so this is a GET; only status 200 is accepted, and the body is
        // read whole into memory.
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
        connections.add(connection);
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            return readBytes(connection.getInputStream());
        } finally {
            connections.remove(connection);
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        return in == null ? "" : new String(readBytes(in), "UTF-8");
    }

    /**
     * Reads in 8 KB chunks until end of stream and always closes it. A failure in close is only
     * logged, so it replaces neither the result nor an earlier read exception.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Log.w(TAG, e.getMessage());
            }
        }
        return out.toByteArray();
    }

    /** The server refused the request; the message is its text for the user. */
    public static class ServerException extends IOException {
        public ServerException(String message) {
            super(message);
        }
    }

    /** The server refused the sign-in the request carried. */
    public static class AuthException extends ServerException {
        public AuthException(String message) {
            super(message);
        }
    }
}

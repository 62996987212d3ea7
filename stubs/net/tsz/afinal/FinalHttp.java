// Stand-in for afinal's FinalHttp (not served here): form posts (multipart/form-data, text fields
// then files) and downloads to a file, each on its own background thread through the JDK's
// HttpURLConnection, with progress and the result handed to the callback on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {

    private static final String CRLF = "\r\n";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Posts params to url; onSuccess gets the reply body as a String. */
    public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
        start(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    String boundary = "----FinalHttp" + System.nanoTime();
                    // Each part is a byte[] (part headers and text) or a File (sent as it is).
                    List<Object> parts = new ArrayList<Object>();
                    // Text fields always go as multipart/form-data parts in this stub, even when
                    // the form has no files, while afinal sends a form without files URL-encoded.
                    for (Map.Entry<String, String> entry : params.getUrlParams().entrySet()) {
                        parts.add(("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + entry.getKey()
                                + "\"" + CRLF + CRLF + entry.getValue() + CRLF).getBytes("UTF-8"));
                    }
                    for (Map.Entry<String, File> entry : params.getFileParams().entrySet()) {
                        parts.add(("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + entry.getKey()
                                + "\"; filename=\"" + entry.getValue().getName() + "\"" + CRLF
                                + "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes("UTF-8"));
                        parts.add(entry.getValue());
                        parts.add(CRLF.getBytes("UTF-8"));
                    }
                    parts.add(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
                    long count = 0;
                    for (Object part : parts) {
                        count += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
                    }

                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(count);
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream out = connection.getOutputStream();
                    long current = 0;
                    for (Object part : parts) {
                        InputStream in = part instanceof File ? new FileInputStream((File) part)
                                : new ByteArrayInputStream((byte[]) part);
                        try {
                            current = copy(in, out, count, current, callBack);
                        } finally {
                            in.close();
                        }
                    }
                    out.close();

                    int code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) {
                        copy(in, body, -1, 0, null);
                        in.close();
                    }
                    String reply = body.toString("UTF-8");
                    if (code / 100 == 2) {
                        @SuppressWarnings("unchecked")
                        T result = (T) reply;
                        success(callBack, result);
                    } else {
                        failure(callBack, new IOException("HTTP " + code), code, reply);
                    }
                } catch (IOException e) {
                    failure(callBack, e, 0, String.valueOf(e));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private static void start(Runnable request) {
        Thread thread = new Thread(request, "FinalHttp");
        thread.setDaemon(true);
        thread.start();
    }

    /** Copies in to out, reporting progress to callBack (when given) on the main thread. */
    private long copy(InputStream in, OutputStream out, final long count, long current,
            final AjaxCallBack<?> callBack) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            current += read;
            if (callBack != null) {
                final long done = current;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(count, done);
                    }
                });
            }
        }
        return current;
    }

    private <T> void success(final AjaxCallBack<T> callBack, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(result);
            }
        });
    }

    private void failure(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo, final String strMsg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, strMsg);
            }
        });
    }
}

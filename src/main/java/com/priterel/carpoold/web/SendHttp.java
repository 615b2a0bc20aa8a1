/*
 * Each call opens one connection, writes either a URL-encoded or a multipart body, and checks for
 * a 2xx status before reading the whole reply as UTF-8. The two-argument form just passes no
 * files. Null parameter values are sent as empty strings. The finally block disconnects the
 * connection on every path, including the early returns.
 */
package com.priterel.carpoold.web;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Posts a form and returns the reply's body. With files it sends multipart/form-data, each file as a part named by its key
 * and read from the local path in its value. Any failure returns "", never null.
 */
public class SendHttp {
    private static final String TAG = "SendHttp";
    /**
     * In milliseconds, used for both connecting and reading, so a silent server fails each phase
     * after 15 s.
     */
    private static final int TIMEOUT = 15000;

    public String postHttpClientToString(String url, HashMap<String, String> params) {
        return postHttpClientToString(url, params, null);
    }

    public String postHttpClientToString(String url, HashMap<String, String> params, HashMap<String, String> files) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // An empty files map takes the URL-encoded path, the same as null.
            if (files == null || files.isEmpty()) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                StringBuilder body = new StringBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        // A separator goes before every pair but the first. Key and value are
                        // percent-encoded as UTF-8, e.g. {a: "x y"} becomes a=x+y. HashMap order
                        // means the order of the pairs is not fixed.
                        if (body.length() > 0) body.append('&');
                        body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(value(e.getValue()), "UTF-8"));
                    }
                }
                conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
            } else {
                // A random UUID boundary, with its dashes removed, makes it unlikely that the file
                // bytes contain the delimiter.
                String boundary = "----carpoold" + UUID.randomUUID().toString().replace("-", "");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        // Each text field becomes one part: a delimiter line, a
                        // Content-Disposition header, a blank line, then the value and CRLF.
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                                + "\"\r\n\r\n" + value(e.getValue()) + "\r\n").getBytes("UTF-8"));
                    }
                }
                for (Map.Entry<String, String> e : files.entrySet()) {
                    // The value is a local path; a missing file throws FileNotFoundException,
                    // which the catch below turns into "".
                    File file = new File(e.getValue());
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                            + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(file);
                    copy(in, out);
                    in.close();
                    // The CRLF ends the file's bytes before the next delimiter.
                    out.write("\r\n".getBytes("UTF-8"));
                }
                // The closing delimiter adds "--" after the boundary; without it the server cannot
                // tell the body has ended.
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                out.flush();
            }
            // Integer division groups statuses: 200–299 give 2, while e.g. 404/100 = 4, so the
            // body is skipped and "" comes back.
            if (conn.getResponseCode() / 100 != 2) {
                Log.e(TAG, url + " answered " + conn.getResponseCode());
                return "";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            copy(in, body);
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, url, e);
            return "";
        } finally {
            // Also runs after each return above, so the connection is released on success and on
            // failure.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Null becomes "" in both body formats, so a null value is sent as an empty field.
     */
    private static String value(String v) {
        return v == null ? "" : v;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // Loops until read returns -1 at end of stream; with a non-empty buffer read never returns
        // 0, so > 0 only stops there.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
}

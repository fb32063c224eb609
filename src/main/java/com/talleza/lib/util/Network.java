/*
 * Wraps HttpURLConnection for four jobs: GET with optional headers, form-encoded POST, a
 * HEAD-based URL check, and reading a response body into UTF-8 text. GET hands back the open
 * response stream, and the caller must read and close it. convertStreamToString and
 * readInputStream both close it.
 */
package com.talleza.lib.util;

import android.text.TextUtils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one HTTP helper (HttpURLConnection). A failed GET gives null (no checked exception), which
 * convertStreamToString turns into "" and readInputStream into an exception for the caller's catch.
 */
public class Network {

    public static InputStream Get(String url) {
        return Get(url, null);
    }

    /** referer: sent as the Referer header when non-null. */
    public static InputStream Get(String url, String referer) {
        HashMap<String, String> headers = new HashMap<String, String>();
        // With no referer the map stays empty, so GetWithHeaders adds no request header at all.
        if (referer != null) {
            headers.put("Referer", referer);
        }
        return GetWithHeaders(url, headers);
    }

    public static InputStream GetWithHeaders(String url, HashMap<String, String> headers) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            for (Map.Entry<String, String> h : headers.entrySet()) {
                // Entries with a null value are skipped, so mapping a header to null leaves it
                // out.
                if (h.getValue() != null) {
                    con.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            // getInputStream throws an IOException for an HTTP error status (4xx or 5xx) as well
            // as for a connection failure. Both end up as the null return below.
            return con.getInputStream();
        } catch (IOException e) {
            Utilities.log("Network Get failed " + url + " " + e);
            return null;
        }
    }

    /**
     * Form POST. referer / cookie are sent only when non-empty. Returns the body when
     * readResponse, else ""; "" on failure.
     */
    public static String Post(String url, List<NameValuePair> params, String referer, String cookie, boolean readResponse) {
        try {
            StringBuilder body = new StringBuilder();
            for (NameValuePair p : params) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Each name and value is form-encoded in UTF-8, and pairs are joined with "&". For
                // example, ("q","a b") and ("n","1&2") give q=a+b&n=1%262. Names and values must
                // be non-null.
                body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (!TextUtils.isEmpty(referer)) {
                con.setRequestProperty("Referer", referer);
            }
            if (!TextUtils.isEmpty(cookie)) {
                con.setRequestProperty("Cookie", cookie);
            }
            // Writing the body sends the request. The response is then always read and its stream
            // closed by readInputStream, even when readResponse is false and the text is thrown
            // away.
            OutputStream out = con.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            String result = readInputStream(con.getInputStream());
            return readResponse ? result : "";
        } catch (IOException e) {
            Utilities.log("Network Post failed " + url + " " + e);
            return "";
        }
    }

    /** The stream as UTF-8 text; "" for null or a read error. */
    public static String convertStreamToString(InputStream is) {
        if (is == null) {
            return "";
        }
        try {
            return readInputStream(is);
        } catch (IOException e) {
            return "";
        }
    }

    public static String readInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes are collected first and decoded only once at the end. That way a multi-byte UTF-8
        // character split across two 8 KB reads still decodes correctly.
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The stream is closed even when a read fails, and that IOException still reaches the
            // caller.
            is.close();
        }
        return out.toString("UTF-8");
    }

    /** True when a HEAD request answers 2xx. */
    public static boolean checkUrl(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("HEAD");
            int code = con.getResponseCode();
            // Only the status code is needed, so the connection is dropped as soon as it is read.
            // Any code outside 200–299 returns false, the same as a failure to connect.
            con.disconnect();
            return code >= 200 && code < 300;
        } catch (IOException e) {
            return false;
        }
    }
}

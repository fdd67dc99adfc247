// Stand-in for the SSL VPN SDK's HTTP helper (com.garsadex.ssl.service.utils.network.HttpConnect,
// not served): a plain HTTP(S) form POST with java.net.HttpURLConnection.
package com.garsadex.ssl.service.utils.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpConnect {

    private static final int TIMEOUT_MS = 10000;
    private static final String CHARSET = "UTF-8";

    /**
     * POSTs params as application/x-www-form-urlencoded (a null value is sent empty) to url and
     * returns the body as UTF-8 text. Throws on a malformed URL, a network error or an HTTP status
     * other than 2xx.
     */
    public String requestStringWithURL(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=');
                if (e.getValue() != null) {
                    form.append(URLEncoder.encode(e.getValue(), CHARSET));
                }
            }
        }
        byte[] body = form.toString().getBytes(CHARSET);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buf.write(chunk, 0, n);
                }
                return new String(buf.toByteArray(), CHARSET);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}

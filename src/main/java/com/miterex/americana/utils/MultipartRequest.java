/*
 * Builds a multipart/form-data body in memory for a Volley request and hands the raw
 * NetworkResponse to a listener. Subclass constructors fill the text fields through addTextPart
 * and the optional file through setFilePart. Volley then calls getBodyContentType and getBody,
 * which must both use the same boundary. getBody writes the text parts in insertion order, then
 * the file part, then the closing delimiter. cancel and deliverResponse share the listener under
 * mLock, so a request cancelled before delivery calls nothing.
 */
package com.miterex.americana.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Volley request that posts a multipart/form-data body: text fields (UTF-8) and at most one file.
 * The listener gets the raw NetworkResponse. Subclasses add their fields in their constructors.
 */
public abstract class MultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final String DEFAULT_FILE_TYPE = "application/octet-stream";

    private final Object mLock = new Object();
    private Response.Listener<NetworkResponse> mListener;

    /**
     * A random boundary per request makes it unlikely to appear inside a field value or the file
     * bytes; getBodyContentType and getBody both read this one field.
     */
    private final String boundary = "AmericanaBoundary" + UUID.randomUUID().toString().replace("-", "");
    /**
     * LinkedHashMap keeps the fields in the order the subclass added them; adding the same name
     * twice keeps its first position but the last value.
     */
    private final Map<String, String> textParts = new LinkedHashMap<>();
    private String fileFieldName;
    private File file;

    protected MultipartRequest(int method, String url, Response.ErrorListener errorListener,
                               Response.Listener<NetworkResponse> listener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * Adds a text field; null is sent as an empty value.
     */
    protected void addTextPart(String name, String value) {
        textParts.put(name, value == null ? "" : value);
    }

    /**
     * Sets the file field; a null file sends no file part.
     */
    protected void setFilePart(String name, File file) {
        this.fileFieldName = name;
        this.file = file;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> part : textParts.entrySet()) {
                // Each text part is a delimiter line, a header, a blank line, the value and CRLF;
                // e.g. title "Hi" gives --boundary, CRLF, Content-Disposition: form-data;
                // name="title", CRLF, CRLF, Hi, CRLF.
                write(body, TWO_HYPHENS + boundary + LINE_END);
                write(body, "Content-Disposition: form-data; name=\"" + escape(part.getKey()) + "\"" + LINE_END);
                write(body, LINE_END);
                write(body, part.getValue());
                write(body, LINE_END);
            }
            // A file part needs both a name and a file; when either is null only the text parts
            // are sent.
            if (file != null && fileFieldName != null) {
                String fileName = file.getName();
                write(body, TWO_HYPHENS + boundary + LINE_END);
                write(body, "Content-Disposition: form-data; name=\"" + escape(fileFieldName)
                        + "\"; filename=\"" + escape(fileName) + "\"" + LINE_END);
                write(body, "Content-Type: " + guessContentType(fileName) + LINE_END);
                write(body, LINE_END);
                // The whole file is copied into memory, so the body grows with the file size.
                copyFile(file, body);
                write(body, LINE_END);
            }
            // The closing delimiter is the boundary followed by two hyphens; it is written even
            // when there are no parts.
            write(body, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // Volley turns this into a VolleyError for the error listener.
            throw new IllegalStateException("cannot read " + file, e);
        }
        return body.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        Response.Listener<NetworkResponse> listener;
        // The listener is read under the lock, so a concurrent cancel either clears it before the
        // read (nothing is delivered) or after it.
        synchronized (mLock) {
            listener = mListener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // With the listener cleared, a response that arrives after cancel is dropped in
        // deliverResponse.
        synchronized (mLock) {
            mListener = null;
        }
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    private static void copyFile(File file, ByteArrayOutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }

    /** Quotes and line breaks would end the header value early. */
    private static String escape(String value) {
        // A file name such as a"b.jpg goes into the header as a%22b.jpg.
        return value.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
    }

    private static String guessContentType(String fileName) {
        // The platform table is tried first; the extension checks cover names it may not know,
        // e.g. "photo.WEBP" gives image/webp, and a name such as "notes.xyz" falls back to
        // application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(fileName);
        if (type == null) {
            String lower = fileName.toLowerCase(java.util.Locale.US);
            if (lower.endsWith(".webp")) {
                type = "image/webp";
            } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                type = "image/jpeg";
            } else if (lower.endsWith(".png")) {
                type = "image/png";
            }
        }
        return type == null ? DEFAULT_FILE_TYPE : type;
    }
}

/*
 * Builds a multipart/form-data body in memory and sends it as a Volley request. getBodyContentType
 * and getBody share one boundary string. Each non-null file becomes one part, and a closing
 * delimiter always ends the body. On success the unparsed NetworkResponse reaches the listener;
 * errors go to Volley's error listener given to the constructor.
 */
package com.welvalia.m7trf.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Posts an image and a voice file as multipart/form-data, under the part names "image" and
 * "voice"; a null file is left out. The raw answer goes to the listener.
 */
public class MakeOrderMultiPart extends Request<NetworkResponse> {

    /**
     * Fixed when the instance is created, so the Content-Type header and the body always carry the
     * same boundary. The delimiter must not occur inside the file bytes.
     */
    private final String boundary = "m7trf-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;
    private final File image;
    private final File voice;

    public MakeOrderMultiPart(int method, String url, Response.Listener<NetworkResponse> listener,
                              Response.ErrorListener errorListener, File image, File voice) {
        super(method, url, errorListener);
        this.listener = listener;
        this.image = image;
        this.voice = voice;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            addFilePart(body, "image", image, "image/png");
            addFilePart(body, "voice", voice, "audio/mpeg");
            // Written even when both files are null, so the body is then just "--boundary--"
            // followed by CRLF.
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    private void addFilePart(ByteArrayOutputStream body, String name, File file, String type) throws IOException {
        if (file == null)
            return;
        // Each part opens with the boundary line and its headers. The blank line produced by the
        // double CRLF separates the headers from the raw bytes.
        body.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of file, which ends the loop. The buffer is never empty, so 0
            // does not occur.
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
        } finally {
            in.close();
        }
        // This CRLF separates the file bytes from the next delimiter or from the closing one.
        body.write("\r\n".getBytes("UTF-8"));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response's cache headers are passed along so Volley can decide whether to cache it.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}

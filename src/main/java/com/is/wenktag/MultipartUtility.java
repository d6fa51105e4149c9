/*
 * Builds and sends one multipart/form-data POST over HttpURLConnection. The constructor opens the
 * connection and its output stream. addFormField and addFilePart each append one part framed by
 * the shared boundary, in call order. finish() writes the closing boundary, waits for the status
 * and reads the reply, so every add has to come before it.
 */
package com.is.wenktag;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends one multipart/form-data POST: form fields and files are written as they are added, and
 * finish() ends the request and returns the server's answer line by line.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    private final String boundary = "----WenkTag" + System.currentTimeMillis();
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream connects, so every request property has to be set above this
        // line.
        outputStream = httpConn.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        // Each part opens with two dashes and the boundary, then its headers, a blank line and the
        // value; the charset named in the header is the one write() encodes with.
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + charset + LINE_FEED + LINE_FEED
                + value + LINE_FEED);
    }

    /**
     * Sends the file's bytes under fieldName; guessContentType names its type from the file name,
     * otherwise it goes as application/octet-stream.
     */
    public void addFilePart(String fieldName, File uploadFile, boolean guessContentType) throws IOException {
        // guessContentTypeFromName gives null for a name it does not know, such as one without an
        // extension, which then falls back to application/octet-stream.
        String type = guessContentType ? URLConnection.guessContentTypeFromName(uploadFile.getName()) : null;
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE_FEED
                + "Content-Type: " + (type != null ? type : "application/octet-stream") + LINE_FEED + LINE_FEED);
        InputStream in = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            // File bytes go to the stream as they are, not through the charset, 4096 at a time
            // until read returns -1; the finally closes the file even when a write throws.
            for (int n; (n = in.read(buffer)) != -1; ) {
                outputStream.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        write(LINE_FEED);
    }

    public List<String> finish() throws IOException {
        write("--" + boundary + "--" + LINE_FEED);
        outputStream.close();
        int status = httpConn.getResponseCode();
        // Only 200 counts as success; any other code, 201 included, disconnects and throws without
        // reading the body.
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("Server returned status " + status);
        }
        List<String> response = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
        // readLine drops the line endings, so an empty body gives an empty list.
        for (String line; (line = reader.readLine()) != null; ) {
            response.add(line);
        }
        reader.close();
        httpConn.disconnect();
        return response;
    }

    private void write(String text) throws IOException {
        outputStream.write(text.getBytes(charset));
    }
}

/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.fourthline.cling.model.message.StreamRequestMessage;
import org.fourthline.cling.model.message.StreamResponseMessage;
import org.fourthline.cling.model.message.UpnpHeaders;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.message.header.ContentTypeHeader;
import org.fourthline.cling.model.message.header.UpnpHeader;

/**
 * Sends HTTP requests for real (HttpURLConnection) and returns what came back.
 */
public class Router {

    private static final int CONNECT_TIMEOUT_MILLIS = 5000;
    private static final int READ_TIMEOUT_MILLIS = 10000;

    /**
     * Any HTTP status is returned as a response (isFailed() tells an error status); a connection
     * that can't be made or read throws RouterException.
     */
    public StreamResponseMessage send(StreamRequestMessage message) throws RouterException {
        URL url = message.getOperation().getURL();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(message.getOperation().getMethod().name());
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            connection.setInstanceFollowRedirects(true);
            int status = connection.getResponseCode();
            String statusMessage = connection.getResponseMessage();
            UpnpHeaders headers = new UpnpHeaders();
            String contentType = connection.getContentType();
            if (contentType != null) {
                try {
                    headers.add(UpnpHeader.Type.CONTENT_TYPE, new ContentTypeHeader(contentType));
                } catch (IllegalArgumentException e) {
                    // an unreadable Content-Type is left out
                }
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = null;
            if (in != null) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    body = out.size() > 0 ? out.toByteArray() : null;
                } finally {
                    in.close();
                }
            }
            return new StreamResponseMessage(new UpnpResponse(status, statusMessage), headers, body);
        } catch (IOException e) {
            throw new RouterException("Sending " + message + " failed: " + e, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

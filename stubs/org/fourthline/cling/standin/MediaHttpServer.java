/*
 * Part of the stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry
 * serves: not a Cling API, but the in-process network of stand-in devices that its control point
 * talks to. Written for this replacement.
 */
package org.fourthline.cling.standin;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A small HTTP server on 127.0.0.1 (an ephemeral port) for the stand-in devices: GET and HEAD of
 * the files of the media folder under /media/..., and of fixed resources (device icons). One
 * request per connection.
 */
final class MediaHttpServer {

    private static final Logger log = Logger.getLogger(MediaHttpServer.class.getName());

    private static final String MEDIA_PREFIX = "/media/";

    private final File root;
    private final ServerSocket serverSocket;
    private final ExecutorService workers;
    private final Map<String, byte[]> resources = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, String> resourceTypes = new ConcurrentHashMap<String, String>();

    MediaHttpServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        this.serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        this.workers = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "stand-in-http");
                thread.setDaemon(true);
                return thread;
            }
        });
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "stand-in-http-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        log.info("Stand-in HTTP server on " + url("/") + " serving " + this.root);
    }

    File getRoot() {
        return root;
    }

    URL url(String path) {
        try {
            return new URL("http", "127.0.0.1", serverSocket.getLocalPort(), path);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * URL of a file of the media folder, by its path relative to the folder ('/' separated).
     */
    String mediaUrl(String relativePath) {
        StringBuilder path = new StringBuilder(MEDIA_PREFIX);
        String[] segments = relativePath.split("/");
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) path.append('/');
            try {
                path.append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return url(path.toString()).toString();
    }

    void addResource(String path, String contentType, byte[] bytes) {
        resources.put(path, bytes);
        resourceTypes.put(path, contentType);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                workers.execute(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log.log(Level.WARNING, "Accept failed", e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(10000);
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            // the headers are read and not used
            for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in)) {
            }
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2) {
                respond(out, 400, "Bad Request", "text/plain", "Bad request".getBytes(StandardCharsets.UTF_8), true);
            } else if (!parts[0].equals("GET") && !parts[0].equals("HEAD")) {
                respond(out, 405, "Method Not Allowed", "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8), true);
            } else {
                boolean withBody = parts[0].equals("GET");
                String path = parts[1];
                int query = path.indexOf('?');
                if (query >= 0) path = path.substring(0, query);
                if (resources.containsKey(path)) {
                    respond(out, 200, "OK", resourceTypes.get(path), resources.get(path), withBody);
                } else {
                    File file = path.startsWith(MEDIA_PREFIX) ? fileOf(path.substring(MEDIA_PREFIX.length())) : null;
                    if (file == null) {
                        respond(out, 404, "Not Found", "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8), withBody);
                    } else {
                        // Whatever the request headers asked, the whole file is read into memory
                        // and sent with status 200. A Range request therefore gets the full body,
                        // not the 206 Partial Content answer that HTTP servers commonly give.
                        respond(out, 200, "OK", MediaTypes.mimeTypeOf(file.getName()), readFile(file), withBody);
                    }
                }
            }
            out.flush();
        } catch (IOException e) {
            log.log(Level.FINE, "Request failed", e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }

    /**
     * The media file of this URL path, or null when there is none (or it is hidden or outside the
     * folder).
     */
    private File fileOf(String encodedPath) throws UnsupportedEncodingException {
        String relative = URLDecoder.decode(encodedPath, "UTF-8");
        for (String segment : relative.split("/")) {
            if (segment.startsWith(".")) {
                // hidden files, like the listing, and no way out of the folder
                return null;
            }
        }
        File file = new File(root, relative);
        try {
            File canonical = file.getCanonicalFile();
            if (!canonical.getPath().startsWith(root.getPath() + File.separator) || !canonical.isFile()
                    || MediaTypes.mimeTypeOf(canonical.getName()) == null) {
                return null;
            }
            return canonical;
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readFile(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream((int) file.length());
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }

    private static void respond(OutputStream out, int status, String message, String contentType, byte[] body,
                                boolean withBody) throws IOException {
        // Keep-alive is not supported: each answer announces Connection: close, and the socket is
        // closed after one request.
        String head = "HTTP/1.1 " + status + " " + message + "\r\n"
                + "Content-Type: " + contentType + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (withBody) {
            out.write(body);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') sb.append((char) c);
        }
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }
}

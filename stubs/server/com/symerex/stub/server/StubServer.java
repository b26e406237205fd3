/*
 * Stands in for the network path from the app to its vendor backend: a small HTTP/1.1 server on
 * the loopback address that the host JVM uses as its HTTP and HTTPS proxy. The app keeps its own
 * hosts (data.service.example, auth.service.example); plain requests arrive in absolute form and
 * HTTPS ones as CONNECT tunnels, inside which TLS ends with a certificate made at start (by the
 * JDK's keytool) for those hosts and trusted through the JVM's trust store properties. Every
 * request goes to the Backend stand-in. The Facebook SDK's Graph host is served the same way.
 *
 * Use: StubServer server = new StubServer(); server.start(); server.useAsProxy(); ... server.stop();
 */
package com.symerex.stub.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class StubServer {

    /**
     * The hosts that the certificate names: the app's two hosts and the media hosts beside them,
     * and Facebook's Graph host.
     */
    public static final String CERTIFICATE_HOSTS = "dns:data.service.example,dns:auth.service.example,dns:*.service.example"
            + ",dns:graph.facebook.com";
    private static final String PASSWORD = "stub-server";

    private final Backend mBackend;
    private final Set<Socket> mSockets = Collections.synchronizedSet(new HashSet<Socket>());
    private ServerSocket mServerSocket;
    private KeyManagerFactory mKeys;
    private SSLSocketFactory mTlsSockets;
    private File mTrustStore;
    private PrintStream mLog;
    /** The path texts whose answers wait (a test's own hold), and how many requests wait now. */
    private final List<String> mHeld = new ArrayList<String>();
    private int mWaiting;
    /** The texts whose next request fails once (a test's own failOnce). */
    private final List<String> mFailing = new ArrayList<String>();

    /** Serves the data files of stubs/server/data, relative to the working directory (the project root). */
    public StubServer() throws IOException {
        this(new File("stubs/server/data"));
    }

    public StubServer(File dataDir) throws IOException {
        mBackend = new Backend(dataDir);
    }

    public Backend getBackend() {
        return mBackend;
    }

    /** Writes one line per request to the given stream (null for none). */
    public void setLog(PrintStream log) {
        mLog = log;
    }

    /**
     * A test's own call, as over a slow network: the answer to each request whose path holds the
     * text waits until release.
     */
    public void hold(String pathText) {
        synchronized (mHeld) {
            mHeld.add(pathText);
        }
    }

    /** Sends the held answers, and holds no more. */
    public void release() {
        synchronized (mHeld) {
            mHeld.clear();
            mHeld.notifyAll();
        }
    }

    /**
     * A test's own call, as a brief server failure: the next request whose path and query hold the
     * text is answered 503, and later ones as usual.
     */
    public void failOnce(String text) {
        synchronized (mFailing) {
            mFailing.add(text);
        }
    }

    private boolean failing(String target) {
        synchronized (mFailing) {
            for (String text : mFailing) {
                if (target.contains(text)) {
                    return mFailing.remove(text);
                }
            }
            return false;
        }
    }

    /** A test's wait condition: a request waits for a held answer now. */
    public Callable<Boolean> asked() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return waiting() > 0;
            }
        };
    }

    /** How many requests wait for a held answer now. */
    private int waiting() {
        synchronized (mHeld) {
            return mWaiting;
        }
    }

    private void waitIfHeld(String path) throws IOException {
        synchronized (mHeld) {
            mWaiting++;
            try {
                while (held(path)) {
                    mHeld.wait();
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            } finally {
                mWaiting--;
            }
        }
    }

    private boolean held(String path) {
        for (String text : mHeld) {
            if (path.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the certificate and starts listening on a free loopback port.
     *
     * @return the port
     */
    public synchronized int start() throws IOException, GeneralSecurityException, InterruptedException {
        makeCertificate();
        mServerSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mServerSocket.isClosed()) {
                    try {
                        final Socket socket = mServerSocket.accept();
                        mSockets.add(socket);
                        Thread connection = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket, null);
                            }
                        }, "stub-server-connection");
                        connection.setDaemon(true);
                        connection.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "stub-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return getPort();
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    /** The trust store (PKCS12) that holds the server's certificate. */
    public File getTrustStore() {
        return mTrustStore;
    }

    /**
     * Points this JVM's HTTP and HTTPS proxy at the server and makes it trust the server's
     * certificate: http.proxyHost/Port, https.proxyHost/Port, javax.net.ssl.trustStore,
     * trustStorePassword and trustStoreType.
     */
    public void useAsProxy() {
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        String port = String.valueOf(getPort());
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", mTrustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public synchronized void stop() throws IOException {
        mServerSocket.close();
        synchronized (mSockets) {
            for (Socket socket : mSockets) {
                socket.close();
            }
        }
    }

    /**
     * A key pair for the hosts by the JDK's keytool, and a trust store holding its certificate. A
     * JVM makes them once: its TLS keeps trusting the first trust store it read, so a server started
     * later (by the next test class) takes the key pair of the trust store already in use.
     */
    private void makeCertificate() throws IOException, GeneralSecurityException, InterruptedException {
        String inUse = System.getProperty("javax.net.ssl.trustStore");
        if (inUse != null && new File(new File(inUse).getParentFile(), "server.p12").isFile()) {
            mTrustStore = new File(inUse);
            loadKeys(new File(mTrustStore.getParentFile(), "server.p12"));
            return;
        }
        File dir = Files.createTempDirectory("stub-server").toFile();
        dir.deleteOnExit();
        File keyStoreFile = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=data.service.example", "-ext", "san=" + CERTIFICATE_HOSTS,
                "-keystore", keyStoreFile.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keyStore = loadKeys(keyStoreFile);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stub-server", keyStore.getCertificate("server"));
        mTrustStore = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(mTrustStore)) {
            trust.store(out, PASSWORD.toCharArray());
        }
        keyStoreFile.deleteOnExit();
        mTrustStore.deleteOnExit();
    }

    private KeyStore loadKeys(File keyStoreFile) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        mKeys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        mKeys.init(keyStore, PASSWORD.toCharArray());
        return keyStore;
    }

    /**
     * The server side of TLS, made at the first tunnel with the provider first in line then (under
     * Robolectric that is the Conscrypt it installs, whose EC parameters the JDK's own TLS can't use).
     */
    private synchronized SSLSocketFactory tlsSockets() throws IOException {
        if (mTlsSockets == null) {
            try {
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(mKeys.getKeyManagers(), null, null);
                mTlsSockets = tls.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return mTlsSockets;
    }

    /**
     * Serves the requests of one connection until it closes. A CONNECT turns the connection into a
     * TLS tunnel whose requests name the tunnel's host.
     */
    private void serve(Socket socket, String tunnelHost) {
        try {
            socket.setSoTimeout(120000);
            HeadStream in = new HeadStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            String line;
            while ((line = readLine(in)) != null) {
                String[] parts = line.split(" ");
                if (parts.length < 3) {
                    continue;
                }
                Backend.Request r = new Backend.Request();
                r.method = parts[0];
                String header;
                while ((header = readLine(in)) != null && !header.isEmpty()) {
                    int colon = header.indexOf(':');
                    if (colon > 0) {
                        r.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.US), header.substring(colon + 1).trim());
                    }
                }
                if ("CONNECT".equals(r.method)) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    // The client waits for the reply before its TLS hello, so nothing is buffered yet;
                    // should it be, it goes to the TLS socket first. A hello that has reached the
                    // socket since the reply stays there for the TLS socket to read.
                    byte[] early = new byte[in.buffered()];
                    readFully(in, early);
                    SSLSocket tunnel = (SSLSocket) (early.length == 0 ? tlsSockets().createSocket(socket, hostOf(parts[1]), socket.getPort(), true)
                            : tlsSockets().createSocket(socket, new ByteArrayInputStream(early), true));
                    tunnel.setUseClientMode(false);
                    serve(tunnel, hostOf(parts[1]));
                    return;
                }
                r.body = new String(readBody(in, r.headers), StandardCharsets.UTF_8);
                readTarget(r, parts[1], tunnelHost);
                waitIfHeld(r.path);
                Backend.Response response = failing(parts[1]) ? new Backend.Response(503, "text/plain", new byte[0])
                        : mBackend.handle(r);
                if (mLog != null) {
                    mLog.println("stub-server: " + r.method + " " + (tunnelHost != null ? "https://" : "http://") + r.host + parts[1]
                            .replaceFirst("^https?://[^/]*", "") + " -> " + response.status);
                }
                boolean close = "close".equalsIgnoreCase(r.headers.get("connection")) || "HTTP/1.0".equals(parts[2]);
                writeResponse(out, response, close);
                if (close) {
                    break;
                }
            }
        } catch (IOException e) {
            // the client closed the connection
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            mSockets.remove(socket);
        }
    }

    /**
     * Sets the request's host, decoded path and query.
     */
    private static void readTarget(Backend.Request r, String target, String tunnelHost) throws IOException {
        String rawPath = target;
        r.host = tunnelHost != null ? tunnelHost : r.headers.containsKey("host") ? hostOf(r.headers.get("host")) : "";
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int start = target.indexOf("//") + 2;
            int slash = target.indexOf('/', start);
            r.host = hostOf(target.substring(start, slash < 0 ? target.length() : slash));
            rawPath = slash < 0 ? "/" : target.substring(slash);
        }
        int q = rawPath.indexOf('?');
        String path = URLDecoder.decode((q < 0 ? rawPath : rawPath.substring(0, q)).replace("+", "%2B"), "UTF-8");
        if (q >= 0) {
            parseQuery(rawPath.substring(q + 1), r.query);
        }
        r.path = path;
    }

    static void parseQuery(String query, Map<String, String> into) throws IOException {
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String hostOf(String authority) {
        int colon = authority.lastIndexOf(':');
        return colon > 0 && authority.indexOf(']') < colon ? authority.substring(0, colon) : authority;
    }

    private static void writeResponse(OutputStream out, Backend.Response response, boolean close) throws IOException {
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        String head = "HTTP/1.1 " + response.status + " " + reason(response.status) + "\r\n"
                + "Content-Type: " + response.contentType + "\r\n"
                + "Content-Length: " + response.body.length + "\r\n"
                + "Cache-Control: no-store\r\n"
                + "Date: " + date.format(new Date()) + "\r\n"
                + "Connection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(response.body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 402: return "Payment Required";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 412: return "Precondition Failed";
            default: return "Status";
        }
    }

    /** The connection's input, which tells how much of it has been read ahead from the socket. */
    private static final class HeadStream extends BufferedInputStream {
        HeadStream(InputStream in) {
            super(in);
        }

        synchronized int buffered() {
            return count - pos;
        }
    }

    /** A line without its CR LF, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                byte[] chunk = new byte[size];
                readFully(in, chunk);
                body.write(chunk);
                readLine(in);
            }
            String trailer;
            while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                // trailers are not used
            }
            return body.toByteArray();
        }
        byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
        readFully(in, body);
        return body;
    }

    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        for (int n = 0; n < buffer.length; ) {
            int read = in.read(buffer, n, buffer.length - n);
            if (read < 0) {
                throw new IOException("end of stream");
            }
            n += read;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

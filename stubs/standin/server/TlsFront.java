/*
 * Part of the stand-in server (see StandInServer): the app sends most requests over plain HTTP and
 * a few (HttpProtocol.setHttps) over HTTPS to the same host and port. When a keystore is
 * configured, this front listens on that port, tells a TLS handshake from plain HTTP by the first
 * byte, and passes the connection on unchanged: TLS to an HTTPS server with the keystore's
 * certificate, the rest to the plain HTTP server. Both answer with the same handler.
 */
package standin.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class TlsFront {
    private static final int HANDSHAKE = 0x16;

    private final ServerSocket listener;
    private final HttpsServer https;
    private final int httpPort;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    /** Keystore file (PKCS12) and its password: system properties standin.keystore, standin.keystore.password. */
    TlsFront(int port, int httpPort, String keystore, HttpHandler handler) throws IOException {
        char[] password = System.getProperty("standin.keystore.password", "standin").toCharArray();
        SSLContext tls;
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException("keystore " + keystore, e);
        }
        https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(Executors.newCachedThreadPool());
        https.createContext("/", handler);
        this.httpPort = httpPort;
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress("localhost", port));
    }

    void start() {
        https.start();
        daemon(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket client = listener.accept();
                    daemon(() -> serve(client));
                } catch (IOException closed) {
                    return;
                }
            }
        });
    }

    void stop() {
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : open) close(socket);
        https.stop(0);
    }

    /** Reads the first byte, then joins the connection to the server that speaks its protocol. */
    private void serve(Socket client) {
        open.add(client);
        try {
            int first = client.getInputStream().read();
            if (first < 0) {
                close(client);
                return;
            }
            Socket backend = new Socket("localhost", first == HANDSHAKE ? https.getAddress().getPort() : httpPort);
            open.add(backend);
            backend.getOutputStream().write(first);
            daemon(() -> pipe(client, backend));
            pipe(backend, client);
        } catch (IOException e) {
            close(client);
        }
    }

    /** Copies until the source ends, then closes both. */
    private void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            close(from);
            close(to);
        }
    }

    private void close(Socket socket) {
        open.remove(socket);
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run, "standin-front");
        thread.setDaemon(true);
        thread.start();
    }
}

/*
 * Stand-in for the app's own server (the "office" API that HttpProtocol, ApiRequest and the ad
 * library call). A small HTTP server on this machine, built on the JDK's com.sun.net.httpserver:
 * it reads requests as the app sends them, dispatches on the "method" field to the methods that
 * the *Methods classes register, and answers one line of JSON computed from its in-memory state.
 * GET requests fetch the images it holds.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    /** The port the app's configuration (MyApplication) names. */
    public static final int DEFAULT_PORT = 18080;

    /** A server method: computes the reply from the request and the state. */
    public interface Method {
        JSONObject call(Request request, ServerState state) throws Exception;
    }

    private final HttpServer http;
    /** With a keystore (standin.keystore), the port's listener that also speaks TLS (TlsFront). */
    private final TlsFront front;
    private final ServerState state;
    private final Map<String, Method> methods = new HashMap<String, Method>();

    public StandInServer(int port) throws IOException {
        state = new ServerState(port);
        LibsMethods.register(this);
        AdMethods.register(this);
        StartMethods.register(this);
        MeetingMethods.register(this);
        ManagerMethods.register(this);
        BookingMethods.register(this);
        PaymentMethods.register(this);
        MainMethods.register(this);
        AccountMethods.register(this);
        String keystore = System.getProperty("standin.keystore");
        http = HttpServer.create(new InetSocketAddress("localhost", keystore == null ? port : 0), 0);
        front = keystore == null ? null : new TlsFront(port, http.getAddress().getPort(), keystore, this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
    }

    /** The port setting: system property standin.port, else STANDIN_PORT, else DEFAULT_PORT. */
    public static int configuredPort() {
        String port = System.getProperty("standin.port", System.getenv("STANDIN_PORT"));
        return port == null ? DEFAULT_PORT : Integer.parseInt(port);
    }

    public StandInServer start() {
        http.start();
        if (front != null) front.start();
        return this;
    }

    public void stop() {
        if (front != null) front.stop();
        http.stop(0);
    }

    public ServerState state() {
        return state;
    }

    public void register(String name, Method method) {
        methods.put(name, method);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                String page = state.payments.page(exchange.getRequestURI().getPath());
                if (page == null) page = ManagerMethods.terms(exchange.getRequestURI().getPath());
                if (page != null) {
                    send(exchange, 200, page.getBytes("UTF-8"), "text/html; charset=utf-8");
                    return;
                }
                byte[] image = state.image(exchange.getRequestURI().getPath());
                send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image, "image/png");
                return;
            }
            Request request = Request.read(exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
            String reply = dispatch(request).toString() + "\n";
            send(exchange, 200, reply.getBytes("UTF-8"), "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0], "text/plain");
        }
    }

    /** Runs the request's method; a refused request or an unknown method gives result=false. */
    public JSONObject dispatch(Request request) throws Exception {
        Method method = methods.get(request.param("method"));
        JSONObject reply;
        if (method == null) {
            reply = Replies.fail("알 수 없는 요청입니다: " + request.param("method"));
        } else {
            synchronized (state) {
                state.log(request);
                try {
                    reply = method.call(request, state);
                } catch (Replies.Refused refused) {
                    reply = Replies.fail(refused.getMessage());
                }
            }
        }
        return reply;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        int port = configuredPort();
        new StandInServer(port).start();
        System.out.println("stand-in server on http://localhost:" + port);
    }
}

package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the servers the app calls, on this machine: the app's own API server (api/ApiConstants),
 * the image service of camera/PictureBaseActivity and the visual service of tools/utils/VolcengineUtil,
 * each under its own paths of one loopback HTTP server. The app is pointed at it by the system
 * property "stub.server" (for example http://127.0.0.1:18080), read by api/ServerRedirectInterceptor.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.classpathScope=test -Dexec.args=18080
 */
public final class StubServer {

    private StubServer() {
    }

    /** Starts the server on the loopback address; port 0 picks a free port. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // the app's API server: update info, agreements, feedback, and the files it hands out
        server.createContext("/ntyyap/", new AppApiHandler());
        // the image service
        server.createContext("/rest/", new ImageServiceHandler());
        // the visual service
        server.createContext("/", new VisualServiceHandler());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stub server on http://127.0.0.1:" + server.getAddress().getPort());
    }
}

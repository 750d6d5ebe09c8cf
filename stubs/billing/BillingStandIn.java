// A stand-in for the operator's activation/billing server that OrderClient posts its orders to; it is not a rebuild of it.
// A plain HTTP server on loopback: it takes any order and answers "not paid" (status 115), in the form OrderClient
// parses ("status=NNN" ended by a carriage return). Only a test's own call to setPaid(true) makes it answer paid (1300).
// By hand: java -cp target/classes billing.BillingStandIn [port]   (port 8080 when none is given)
package billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class BillingStandIn implements HttpHandler {

    public static final String PATH = "/bizcontrol/OrderSingleGame";

    private final HttpServer server;

    private volatile boolean paid;

    /** Listens on the loopback address; port 0 takes a free one. */
    public BillingStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this);
        server.start();
    }

    /** The order URL to give the game: -Dorder.url=... */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        while (in.read() >= 0) {
        }
        byte[] answer = ("status=" + (paid ? "1300" : "115") + "\r\n").getBytes("UTF-8");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        BillingStandIn standIn = new BillingStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Billing stand-in (every order: not paid, status 115); start the game with -Dorder.url="
                + standIn.url());
    }
}

// Stand-in for the app's API server, which is not in this code and can't be had here: java stubs/ApiServer.java PORT
// POST /users/logout answers 200 naming the uid it signed out when the request carries access-token, client and uid,
// else 401. It prints the status and body of each request.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class ApiServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/users/logout", exchange -> {
            var headers = exchange.getRequestHeaders();
            String uid = headers.getFirst("uid");
            int status = uid != null && headers.containsKey("access-token") && headers.containsKey("client") ? 200 : 401;
            byte[] answer = (status == 200 ? "signed out " + uid : "refused").getBytes();
            System.out.println(status + " " + new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.out.println("listening");
    }
}

// Stand-in for the account (statistics) server, which can't be had here: it takes the rows
// posted to it on 127.0.0.1, prints each one and keeps them.
package server;

import com.eclipsesource.json.Json;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountServer {

    public final List<String> rows = new CopyOnWriteArrayList<>();
    private final HttpServer http;

    public AccountServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String row = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("account row: " + row);
                rows.add(row);
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Serves at the port of the config's s_sdk_account_url. */
    public static void main(String[] args) throws IOException {
        try (Reader config = new FileReader("src/main/assets/ulconfig.json")) {
            String url = Json.parse(config).asObject().getString("s_sdk_account_url", "");
            new AccountServer(new URL(url).getPort());
            System.out.println("account server stand-in at " + url);
        }
    }
}

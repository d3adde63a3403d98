// Stand-in for the people-in-space web service (astros.json), which no machine here reaches.
// Run: java stubs/AstrosService.java PORT ROSTER. It answers GET /astros.json with the service's
// JSON, built from the roster file as it reads at that request: one person a line, name,craft.
// The app reaches it through the JVM's proxy: -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AstrosService {

    public static void main(String[] args) throws IOException {
        Path roster = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/astros.json", exchange -> {
            StringBuilder people = new StringBuilder();
            int number = 0;
            for (String line : Files.readAllLines(roster, StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] person = line.split(",", 2);
                people.append(number++ == 0 ? "" : ", ")
                        .append("{\"name\": ").append(quote(person[0]))
                        .append(", \"craft\": ").append(quote(person.length > 1 ? person[1] : ""))
                        .append('}');
            }
            byte[] body = ("{\"message\": \"success\", \"number\": " + number + ", \"people\": [" + people + "]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("astros.json on localhost:" + args[0] + ", people from " + roster);
    }

    //a JSON string of the text, with quotes and backslashes escaped
    private static String quote(String text) {
        return '"' + text.trim().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}

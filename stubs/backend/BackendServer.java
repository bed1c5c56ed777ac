// Stand-in for the app's backend, which can't be had here: a small HTTP server on this machine
// that answers the app's calls (LoginView, version, User_shet_list, Single_Sheets/...) from a JSON
// data file (users, the app's current version, each user's sheets), read anew on every request.
// Start: mvn -B -q compile exec:java -Dexec.mainClass=backend.BackendServer [-Dexec.args="PORT DATA_FILE"]
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 47311;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/backend/backend-data.json");
        start(port, data);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/ serving " + data);
    }

    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject());
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, new JsonObject());
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange, JsonObject data) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.equals("LoginView") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] keyValue = pair.split("=", 2);
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            JsonObject user = findUser(data, form.get("email"), form.get("password"));
            if (user == null) {
                send(exchange, 401, new JsonObject());
                return;
            }
            JsonObject answer = new JsonObject();
            answer.add("is_superuser", user.get("is_superuser"));
            answer.add("user_type", user.get("user_type"));
            send(exchange, 200, answer);
            return;
        }

        // Every other call carries HTTP Basic credentials: email:password
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject user = null;
        if (authorization != null && authorization.startsWith("Basic ")) {
            String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                    StandardCharsets.UTF_8).split(":", 2);
            user = findUser(data, credentials[0], credentials.length > 1 ? credentials[1] : "");
        }
        if (user == null) {
            send(exchange, 401, new JsonObject());
            return;
        }
        JsonObject answer = new JsonObject();
        if (path.equals("version")) {
            answer.add("version", data.get("version"));
        } else if (path.equals("User_shet_list")) {
            JsonArray list = new JsonArray();
            for (JsonElement sheet : user.getAsJsonArray("sheets")) {
                JsonObject settings = sheet.getAsJsonObject().deepCopy();
                settings.remove("cells");
                list.add(settings);
            }
            answer.add("data", list);
        } else if (path.startsWith("Single_Sheets/") && path.contains("!")) {
            // Single_Sheets/<spreadsheet_id>/<sheet_name>!<first column>:<last column>, as A:C
            String rest = path.substring("Single_Sheets/".length());
            int slash = rest.indexOf('/');
            int bang = rest.lastIndexOf('!');
            JsonObject sheet = slash < 0 || bang < slash ? null
                    : findSheet(user, rest.substring(0, slash), rest.substring(slash + 1, bang));
            if (sheet == null) {
                send(exchange, 404, new JsonObject());
                return;
            }
            String[] range = rest.substring(bang + 1).split(":");
            int first = column(range[0]);
            int last = column(range[range.length - 1]);
            JsonArray rows = new JsonArray();
            for (JsonElement row : sheet.getAsJsonArray("cells")) {
                JsonArray cut = new JsonArray();
                JsonArray cells = row.getAsJsonArray();
                for (int i = first; i <= last && i < cells.size(); i++) {
                    cut.add(cells.get(i));
                }
                rows.add(cut);
            }
            answer.add("data", rows);
        } else {
            send(exchange, 404, answer);
            return;
        }
        send(exchange, 200, answer);
    }

    static JsonObject findUser(JsonObject data, String email, String password) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("email").getAsString().equals(email) && user.get("password").getAsString().equals(password)) {
                return user;
            }
        }
        return null;
    }

    static JsonObject findSheet(JsonObject user, String spreadsheetId, String sheetName) {
        for (JsonElement element : user.getAsJsonArray("sheets")) {
            JsonObject sheet = element.getAsJsonObject();
            if (sheet.get("spreadsheet_id").getAsString().equals(spreadsheetId)
                    && sheet.get("sheet_name").getAsString().equals(sheetName)) {
                return sheet;
            }
        }
        return null;
    }

    /** The 0-based index of a column's letters, as A is 0 and AA is 26; row numbers (A1) are left out. */
    static int column(String reference) {
        int index = 0;
        for (char c : reference.toUpperCase().toCharArray()) {
            if (c >= 'A' && c <= 'Z') {
                index = index * 26 + (c - 'A' + 1);
            }
        }
        return index - 1;
    }

    static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

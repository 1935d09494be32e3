// Stand-in for the mod's web API and its forge alert relay: not the real service.
package standin.webapi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A small HTTP server on 127.0.0.1. GET requests are answered from JSON files under the data
 * folder ({@code /data/steve} -> {@code data/steve.json}); inferno actions, resets and forge
 * alerts and syncs are kept in memory and answer later requests; the shards plan is worked out
 * from {@code shards/<class>.json}. Every request is printed as an {@code [api]} line.
 */
public final class ApiServer {
    private static final String HYPERGOLIC_FUEL = "INFERNO_HYPERGOLIC_CRUDE_GABAGOOL";

    private final Path dataDir;
    private final HttpServer server;
    private final Map<String, List<JsonObject>> infernoActions = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> forgeSyncs = new ConcurrentHashMap<>();

    private ApiServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static ApiServer start(Path dataDir, int port) throws IOException {
        ApiServer api = new ApiServer(dataDir, port);
        api.server.start();
        System.out.println("[api] serving " + dataDir + " on http://127.0.0.1:" + api.server.getAddress().getPort());
        return api;
    }

    /** Runs on its own, so that what it keeps outlives a game restart: {@code <data dir> [port]}. */
    public static void main(String[] args) throws IOException {
        start(Path.of(args[0]).toAbsolutePath(), args.length > 1 ? Integer.parseInt(args[1]) : 25590);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status;
        String answer;
        try {
            if (method.equals("POST") && path.equals("/api/inferno/action")) {
                JsonObject action = JsonParser.parseString(body).getAsJsonObject();
                action.addProperty("timestamp", System.currentTimeMillis());
                String key = action.has("passkey") ? action.get("passkey").getAsString() : "default";
                infernoActions.computeIfAbsent(key, k -> new ArrayList<>()).add(0, action);
                status = 200;
                answer = "{\"success\":true}";
            } else if (method.equals("POST") && path.equals("/api/inferno/reset")) {
                infernoActions.remove(query.getOrDefault("key", "default"));
                status = 200;
                answer = "{\"success\":true}";
            } else if (method.equals("GET") && path.equals("/api/inferno/data")) {
                status = 200;
                answer = infernoData(query.getOrDefault("key", "default")).toString();
            } else if (method.equals("POST") && path.equals("/api/bot/forge-alert")) {
                JsonObject alert = JsonParser.parseString(body).getAsJsonObject();
                System.out.println("[api] forge alert for " + alert.get("user").getAsString() + ": " + alert.get("message").getAsString());
                status = 200;
                answer = "{\"success\":true}";
            } else if (method.equals("POST") && (path.equals("/api/forge/sync") || path.equals("/api/bot/forge/sync"))) {
                JsonObject sync = JsonParser.parseString(body).getAsJsonObject();
                forgeSyncs.put(sync.get("user").getAsString().toLowerCase(Locale.ROOT), sync);
                status = 200;
                answer = "{\"success\":true}";
            } else if (method.equals("GET") && path.equals("/mod/shards/plan")) {
                JsonObject plan = shardsPlan(query.getOrDefault("class", "archer"), Long.parseLong(query.getOrDefault("budget", "0")));
                status = plan != null ? 200 : 404;
                answer = plan != null ? plan.toString() : "{\"error\":\"unknown class\"}";
            } else if (method.equals("GET")) {
                Path file = fileFor(path);
                status = file != null && Files.isRegularFile(file) ? 200 : 404;
                answer = status == 200 ? Files.readString(file, StandardCharsets.UTF_8) : "{\"error\":\"not found\"}";
            } else {
                status = 404;
                answer = "{\"error\":\"not found\"}";
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = "{\"error\":\"bad request\"}";
        }
        System.out.println("[api] " + method + " " + path + (query.isEmpty() ? "" : " " + query) + " -> " + status);
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** {@code /a/b/Name} -> {@code <data>/a/b/name.json}; null for a path that leaves the data folder. */
    private Path fileFor(String path) {
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        if (parts.length == 0 || parts[0].isEmpty()) return null;
        parts[parts.length - 1] = parts[parts.length - 1].toLowerCase(Locale.ROOT);
        Path file = dataDir.resolve(String.join("/", parts) + ".json").normalize();
        return file.startsWith(dataDir.normalize()) ? file : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The passkey's totals, drops, fuels, actions and minions, from the actions kept for it. */
    private JsonObject infernoData(String key) {
        long revenue = 0;
        long cost = 0;
        JsonObject drops = new JsonObject();
        JsonObject minions = new JsonObject();
        JsonArray actions = new JsonArray();
        JsonArray seenFuels = new JsonArray();
        long fuels = 0;
        for (JsonObject a : infernoActions.getOrDefault(key, List.of())) {
            actions.add(a);
            revenue += a.has("revenue") ? a.get("revenue").getAsLong() : 0;
            cost += a.has("cost") ? a.get("cost").getAsLong() : 0;
            boolean fuel = "FUEL".equalsIgnoreCase(a.get("type").getAsString());
            if (fuel) fuels++;
            if (a.has("fuelUuid")) seenFuels.add(a.get("fuelUuid"));
            long dropCount = 0;
            if (a.has("drops")) {
                for (Map.Entry<String, JsonElement> d : a.getAsJsonObject("drops").entrySet()) {
                    long n = d.getValue().getAsLong();
                    dropCount += n;
                    drops.addProperty(d.getKey(), (drops.has(d.getKey()) ? drops.get(d.getKey()).getAsLong() : 0) + n);
                }
            }
            String uuid = a.has("minionUuid") ? a.get("minionUuid").getAsString() : "unknown";
            JsonObject m = minions.has(uuid) ? minions.getAsJsonObject(uuid) : newMinion(a, uuid);
            minions.add(uuid, m);
            m.addProperty("totalDrops", m.get("totalDrops").getAsLong() + dropCount);
            m.addProperty("totalFuels", m.get("totalFuels").getAsLong() + (fuel ? 1 : 0));
            m.addProperty("lastActionTime", Math.max(m.get("lastActionTime").getAsLong(), a.get("timestamp").getAsLong()));
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalRevenue", revenue);
        data.addProperty("totalCost", cost);
        data.addProperty("netProfit", revenue - cost);
        data.add("drops", drops);
        JsonObject fuelCounts = new JsonObject();
        if (fuels > 0) fuelCounts.addProperty(HYPERGOLIC_FUEL, fuels);
        data.add("fuels", fuelCounts);
        data.add("seenFuelUuids", seenFuels);
        data.add("actions", actions);
        data.add("minions", minions);
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.add("data", data);
        return out;
    }

    private static JsonObject newMinion(JsonObject action, String uuid) {
        JsonObject m = new JsonObject();
        m.addProperty("uuid", uuid);
        m.addProperty("entityId", action.has("minionEntityId") ? action.get("minionEntityId").getAsInt() : 0);
        String[] pos = (action.has("minionPos") ? action.get("minionPos").getAsString() : "0, 0, 0").split(",\\s*");
        m.addProperty("x", Integer.parseInt(pos[0].trim()));
        m.addProperty("y", pos.length > 1 ? Integer.parseInt(pos[1].trim()) : 0);
        m.addProperty("z", pos.length > 2 ? Integer.parseInt(pos[2].trim()) : 0);
        m.addProperty("totalDrops", 0L);
        m.addProperty("totalFuels", 0L);
        m.addProperty("lastActionTime", 0L);
        return m;
    }

    /**
     * The plan for a class within a budget. {@code shards/<class>.json} lists the candidate
     * upgrades ({"upgrades":[{name, attrName, fromTier, toTier, shardsNeeded, cost, priority}],
     * "directBuys":[..], "fusions":[..]}); upgrades are taken by priority while the budget lasts, and
     * only the purchases those upgrades use are listed.
     */
    private JsonObject shardsPlan(String cls, long budget) {
        Path file = dataDir.resolve("shards").resolve(cls.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "") + ".json");
        if (!Files.isRegularFile(file)) return null;
        JsonObject all;
        try {
            all = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            return null;
        }
        List<JsonObject> upgrades = new ArrayList<>();
        all.getAsJsonArray("upgrades").forEach(e -> upgrades.add(e.getAsJsonObject()));
        upgrades.sort((a, b) -> Integer.compare(b.get("priority").getAsInt(), a.get("priority").getAsInt()));
        long spent = 0;
        JsonArray chosen = new JsonArray();
        List<String> chosenNames = new ArrayList<>();
        for (JsonObject u : upgrades) {
            long c = u.get("cost").getAsLong();
            if (spent + c > budget) continue;
            spent += c;
            chosen.add(u);
            chosenNames.add(u.get("name").getAsString());
        }
        JsonArray buys = new JsonArray();
        if (all.has("directBuys")) {
            for (JsonElement e : all.getAsJsonArray("directBuys")) {
                JsonObject b = e.getAsJsonObject();
                String forUpgrade = b.has("forUpgrade") ? b.get("forUpgrade").getAsString() : null;
                if (forUpgrade == null || chosenNames.contains(forUpgrade)) buys.add(b);
            }
        }
        JsonObject plan = new JsonObject();
        plan.addProperty("budget", budget);
        plan.addProperty("spent", spent);
        plan.addProperty("remaining", budget - spent);
        plan.add("upgrades", chosen);
        plan.add("directBuys", buys);
        plan.add("fusions", all.has("fusions") ? all.getAsJsonArray("fusions") : new JsonArray());
        return plan;
    }
}

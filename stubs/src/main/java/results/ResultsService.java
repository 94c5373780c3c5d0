// Stand-in for the results service: takes signed SnowStorm results on loopback and prints them.
package results;

import com.eu.habbo.ConfigurationManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ResultsService {
    /** POST /internal/snowstorm-results: 200 when X-Game-Signature is the HMAC-SHA256 of the body, Base64url without padding; else 401. */
    public static HttpServer serve(int port, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256"); mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/internal/snowstorm-results", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes(), expected;
            synchronized (mac) { expected = Base64.getUrlEncoder().withoutPadding().encode(mac.doFinal(body)); }
            String given = exchange.getRequestHeaders().getFirst("X-Game-Signature");
            boolean ok = exchange.getRequestMethod().equals("POST") && given != null && MessageDigest.isEqual(expected, given.getBytes(StandardCharsets.UTF_8));
            System.out.println(ok ? summary(body) : "reddedildi: imza geçersiz");
            exchange.sendResponseHeaders(ok ? 200 : 401, -1); exchange.close();
        });
        server.start();
        return server;
    }

    static String summary(byte[] body) {
        JsonObject record = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        StringBuilder out = new StringBuilder("kabul: " + record.get("id").getAsString() + " mode=" + record.get("mode").getAsString() + " ranked=" + record.get("ranked").getAsBoolean());
        for (JsonElement e : record.getAsJsonArray("results")) { JsonObject r = e.getAsJsonObject(); out.append("\n  oyuncu ").append(r.get("userId")).append(" sıra=").append(r.get("place")).append(" ödül=").append(r.get("reward")); }
        return out.toString();
    }

    /** Reads gamecenter.results.url (for its port) and gamecenter.secret from config.ini, or from the file given. */
    public static void main(String[] args) throws Exception {
        ConfigurationManager config = new ConfigurationManager(Paths.get(args.length > 0 ? args[0] : "config.ini"));
        int port = URI.create(config.getValue("gamecenter.results.url", "http://localhost:3040/")).getPort();
        serve(port, config.getValue("gamecenter.secret", ""));
        System.out.println("Sonuç servisi dinliyor: 127.0.0.1:" + port);
    }
}

// Stand-in for the app's voice token service, a server that can't be reached here: HTTP on
// 127.0.0.1, GET /token?identity=X answers {"token": "..."} made for that identity (signed with
// this run's own key); without an identity it answers 400.
// Run: java stubs/tokenservice/TokenService.java [port]
package tokenservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class TokenService {
    private final HttpServer server;
    private final byte[] key = new byte[32];

    public TokenService(int port) throws IOException {
        new SecureRandom().nextBytes(key);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/token", this::answer);
        server.start();
    }

    /** The address to store as "Token_Url" in the app's "Settings" preferences. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/token";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String identity = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("identity=")) {
                identity = URLDecoder.decode(pair.substring("identity=".length()), StandardCharsets.UTF_8);
            }
        }
        boolean known = identity != null && !identity.isEmpty();
        byte[] body = (known ? "{\"token\": \"" + token(identity) + "\"}" : "{\"error\": \"identity is required\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(known ? 200 : 400, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String token(String identity) {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String claims = base64.encodeToString((identity + ":" + System.currentTimeMillis() / 1000)
                .getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return claims + "." + base64.encodeToString(mac.doFinal(claims.getBytes(StandardCharsets.US_ASCII)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        TokenService service = new TokenService(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("token service at " + service.url());
    }
}

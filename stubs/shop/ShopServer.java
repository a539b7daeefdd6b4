// Stand-in for the shop's server, which can't be had here: answers Paytm payment requests
// for the orders that it holds, on 127.0.0.1.
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ShopServer {

    private final HttpServer server;
    private final String merchantId;
    private final Map<String, String> orders;

    // What it last got and answered
    public volatile String lastRequest, lastAnswer;

    public ShopServer(int port, String merchantId, Map<String, String> orders) throws IOException {
        this.merchantId = merchantId;
        this.orders = orders;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/payment/paytm/rest_payment_request_v2.json", this::paymentRequest);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void paymentRequest(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String field : body.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) {
                form.put(pair[0], URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
        }
        String orderId = form.getOrDefault("order_id", "");
        Map<String, Object> response = new HashMap<>();
        if (!orders.containsKey(orderId)) {
            response.put("success", false);
            response.put("message", "Order " + orderId + " not found");
        } else {
            response.put("success", true);
            response.put("data", Map.of("ORDER_ID", orderId, "MID", merchantId,
                    "TXN_TOKEN", UUID.randomUUID().toString(), "TXN_AMOUNT", orders.get(orderId),
                    "CALLBACK_URL", getUrl() + "payment/paytm/callback?ORDER_ID=" + orderId));
        }
        String answer = new JSONObject(Map.of("response", response)).toString();
        lastRequest = body;
        lastAnswer = answer;
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

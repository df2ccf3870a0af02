// Stand-in for the market's backend (a server that can't be had here): a small HTTP server at the
// service_url address that answers ActionClient's three GoOut calls from a JSON file of go-outs,
// keeping which ones were printed in memory. failingCalls makes the next requests of a call answer
// that they timed out (event CONNECT_TIME_OUT), as a backend whose own request timed out would;
// only a test sets it.
package com.fruit1956.server;

import com.fruit1956.api.ApiResponse;
import com.fruit1956.model.GoOutAndOrderListModel;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
    public final Map<String, Integer> failingCalls = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private final Map<String, GoOutAndOrderListModel> goOuts = new LinkedHashMap<>();
    private final Set<String> printed = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public BackendServer(String serviceUrl, File goOutsFile) throws IOException {
        String json = new String(Files.readAllBytes(goOutsFile.toPath()), StandardCharsets.UTF_8);
        for (GoOutAndOrderListModel goOut : gson.fromJson(json, GoOutAndOrderListModel[].class))
            goOuts.put(goOut.getCode(), goOut);
        URI uri = URI.create(serviceUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> answer(exchange, exchange.getRequestURI().getPath().substring(uri.getPath().length())));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, String call) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String code = query == null ? "" : URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
        ApiResponse<?> response;
        if (failingCalls.getOrDefault(call, 0) > 0) {
            failingCalls.merge(call, -1, Integer::sum);
            response = new ApiResponse<>(false, null, "CONNECT_TIME_OUT");
        } else if (call.equals("GoOut/FindUnPrintF2FOrders")) {
            List<String> codes = new ArrayList<>(goOuts.keySet());
            codes.removeAll(printed);
            response = new ApiResponse<>(true, codes, null);
        } else if (!goOuts.containsKey(code)) {
            response = new ApiResponse<>(false, null, "NOT_FOUND");
        } else if (call.equals("GoOut/FindByOrderCode")) {
            response = new ApiResponse<>(true, goOuts.get(code), null);
        } else if (call.equals("GoOut/PrintByGoOutCode") && exchange.getRequestMethod().equals("POST")) {
            printed.add(code);
            response = new ApiResponse<>(true, null, null);
        } else {
            response = new ApiResponse<>(false, null, "NOT_FOUND");
        }
        byte[] body = gson.toJson(response).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

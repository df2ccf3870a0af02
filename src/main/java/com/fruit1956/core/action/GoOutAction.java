/*
 * Calls the backend's GoOut endpoints over HttpURLConnection and parses each JSON reply with Gson
 * into an ApiResponse. Each public method builds a relative path with its query and passes it to
 * request, together with the HTTP method and the generic type Gson must build. Paths are appended
 * to serviceUrl with no separator, so serviceUrl has to end with a slash.
 */
package com.fruit1956.core.action;

import com.fruit1956.api.ApiResponse;
import com.fruit1956.model.GoOutAndOrderListModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 出门单接口，请求失败时不抛异常：超时返回event为CONNECT_TIME_OUT，其他失败为UNKNOUW
 */
public class GoOutAction {

    /**
     * In milliseconds; applied separately to connecting and to reading, so one call can take up to
     * about 30 seconds.
     */
    private static final int TIME_OUT = 15000;

    private String serviceUrl;
    private Gson gson = new Gson();

    public GoOutAction(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    // 未打印的当面交易出门单号
    public ApiResponse<List<String>> findUnPrintF2FOrders() {
        // The anonymous TypeToken subclass keeps the List<String> type argument at runtime, so
        // Gson builds a list of strings for obj.
        return request("GET", "GoOut/FindUnPrintF2FOrders", new TypeToken<ApiResponse<List<String>>>() {}.getType());
    }

    public ApiResponse<GoOutAndOrderListModel> findByOrderCode(String orderCode) {
        // The code is form-encoded so characters such as & or spaces cannot break the query
        // string.
        return request("GET", "GoOut/FindByOrderCode?orderCode=" + URLEncoder.encode(orderCode),
                new TypeToken<ApiResponse<GoOutAndOrderListModel>>() {}.getType());
    }

    // 将出门单改为已打印
    public ApiResponse printByGoOutCode(String goOutCode) {
        // With the raw class, Gson fills obj with whatever JSON shape arrives, such as maps or
        // lists, rather than a model type.
        return request("POST", "GoOut/PrintByGoOutCode?goOutCode=" + URLEncoder.encode(goOutCode), ApiResponse.class);
    }

    private <T> ApiResponse<T> request(String method, String path, Type type) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(serviceUrl + path).openConnection();
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            // An HTTP error status makes getInputStream throw, which ends in the UNKNOUW branch;
            // try-with-resources closes the reader on every path.
            try (Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                return gson.fromJson(reader, type);
            }
        } catch (SocketTimeoutException e) {
            return new ApiResponse<>(false, null, "CONNECT_TIME_OUT");
        } catch (Exception e) {
            return new ApiResponse<>(false, null, "UNKNOUW");
        }
    }
}

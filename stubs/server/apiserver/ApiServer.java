/*
 * Stand-in for the app's API server (Urls.BASE_URL, http://api.example, not reachable here): a small working
 * server on this machine. The app's hosts stay as written: start() points the http proxy properties at it.
 * It answers in the {code, msg, content} shape from what each request carries:
 *   /version/android          the latest version, force flag and APK given at its start (appPath serves the APK)
 *   /lianlian/pay/sdk/param   the pay parameters, built from the order sent
 *   /lianlian/pay/sign/check  200 when the payment result string says paid, else 500 and a msg
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {

    private final HttpServer server;
    private final String version;
    private final String forceUpdate;
    private final File apk;

    private ApiServer(String version, String forceUpdate, File apk) throws IOException {
        this.version = version;
        this.forceUpdate = forceUpdate;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version/android", ex -> reply(ex, 200, checkUpdate(params(ex), ex.getRequestHeaders().getFirst("Host"))));
        server.createContext("/lianlian/pay/sdk/param", ex -> reply(ex, 200, payParam(params(ex))));
        server.createContext("/lianlian/pay/sign/check", ex -> reply(ex, 200, check(params(ex))));
        server.createContext("/apk/", ex -> {
            boolean found = apk != null && ex.getRequestURI().getPath().equals("/apk/" + apk.getName());
            reply(ex, found ? 200 : 404, found ? Files.readAllBytes(apk.toPath()) : new byte[0]);
        });
        server.start();
    }

    /** Starts the server with its latest release (version null: none) and sends the app's http requests to it. */
    public static ApiServer start(String version, String forceUpdate, File apk) throws IOException {
        ApiServer api = new ApiServer(version, forceUpdate, apk);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.server.getAddress().getPort()));
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject checkUpdate(Map<String, String> params, String host) {
        if (!"com.lornelio.xclife".equals(params.get("appUid"))) {
            return result(500, "未知应用: " + params.get("appUid"), null);
        }
        if (version == null) {
            return result(500, "暂无版本信息", null);
        }
        JSONObject content = new JSONObject();
        content.put("version", version);
        content.put("forceUpdate", forceUpdate);
        content.put("appPath", "http://" + host + "/apk/" + apk.getName());
        return result(200, "操作成功", content);
    }

    private JSONObject payParam(Map<String, String> params) {
        if (params.get("orderId") == null || params.get("orderId").isEmpty()) {
            return result(500, "订单号不能为空", null);
        }
        return result(200, "操作成功", new JSONObject(new HashMap<>(params)));
    }

    private JSONObject check(Map<String, String> params) {
        JSONObject resp;
        try {
            resp = JSON.parseObject(params.get("resp"));
        } catch (Exception e) {
            resp = null;
        }
        if (resp == null || !"PAID".equals(resp.getString("status"))) {
            return result(500, "支付未完成", null);
        }
        return result(200, "支付成功", resp);
    }

    private static JSONObject result(int code, String msg, Object content) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        result.put("content", content);
        return result;
    }

    private static Map<String, String> params(HttpExchange ex) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void reply(HttpExchange ex, int status, JSONObject body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        reply(ex, status, body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

/*
 * post starts a new thread for each request. request POSTs the params to sServerUrl plus the path,
 * form-encoded by encodeParams, and reads the body whatever the HTTP status. The body is then
 * parsed as JSON. Anything thrown along the way, including a body that is not JSON, becomes the
 * failure text. SdkOnlineEventLog is one such post carrying the user and, when given, the role.
 * encodeParams also builds the query strings that Module puts on H5 links.
 */
package cc.sylerel.framework.util;

import android.os.Handler;
import android.os.Looper;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Requests to the SDK's server at AkSDKConfig.sServerUrl. Each runs off the main thread and its
 * answer comes back on the main thread: an answer with status 1 hands its data to onSuccess, any
 * other answer goes whole to onFail, a request that fails itself hands a text to onMessage, and
 * onComplete follows each.
 */
public class dkmHttp {

    public interface HttpCallback {
        void onMessage(String message);

        void onSuccess(JSONObject data);

        void onFail(JSONObject data);

        void onComplete();
    }

    /**
     * Logs the user online with the entered role; the server answers which menu entries have news.
     */
    public static void SdkOnlineEventLog(String uid, String userName, AkRoleParam role, HttpCallback callback) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", uid);
        params.put("user_name", userName);
        if (role != null) {
            params.put("role_id", role.getRoleId());
            params.put("role_name", role.getRoleName());
            params.put("server_id", role.getServerId());
            params.put("server_name", role.getServerName());
        }
        post("/event/online", params, callback);
    }

    public static void post(final String path, final Map<String, String> params, final HttpCallback callback) {
        // Each call gets its own thread, with no queue, so answers to separate calls may arrive in
        // any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                String message = null;
                try {
                    // The body must be a JSON object. An empty or non-JSON body throws here and is
                    // reported the same way as a failed connection.
                    answer = new JSONObject(request(path, params));
                } catch (Exception e) {
                    // The text is a fixed prefix followed by the exception's message.
                    message = "网络请求失败：" + e.getMessage();
                }
                final JSONObject result = answer;
                final String failure = message;
                // Callbacks run on the main looper so they may touch views. The results are first
                // copied into finals so the inner Runnable can read them.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onMessage(failure);
                        } else if (result.optInt("status") == 1) {
                            JSONObject data = result.optJSONObject("data");
                            // A missing data object becomes an empty one, so onSuccess never
                            // receives null.
                            callback.onSuccess(data != null ? data : new JSONObject());
                        } else {
                            callback.onFail(result);
                        }
                        // Runs after whichever branch ran, so every request ends with this call.
                        callback.onComplete();
                    }
                });
            }
        }).start();
    }

    /**
     * The params as a form or query string, each key and value URL-encoded.
     */
    public static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value goes out as an empty one: {uid=10001, role_id=null} gives
                // uid=10001&role_id=.
                String value = e.getValue() == null ? "" : e.getValue();
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (IOException e) {
            // Reached only if the platform lacks UTF-8, which URLEncoder reports with a subclass
            // of IOException.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String request(String path, Map<String, String> params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(AkSDKConfig.sServerUrl + path).openConnection();
        try {
            // Ten seconds each for connecting and for reading. Going over either throws, and post
            // turns that into onMessage.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // With output enabled, HttpURLConnection sends the request as a POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(encodeParams(params).getBytes("UTF-8"));
            out.close();
            // A status of 400 or above reads the error stream, so a refusal body still reaches the
            // JSON parse. A null error stream leaves the body empty.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            // Runs both on return and when an exception is thrown, so no connection is left open.
            conn.disconnect();
        }
    }
}

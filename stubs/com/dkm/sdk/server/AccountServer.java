package com.dkm.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's account server, the DKM sign-in and the SMS gateway behind them (a game's
 * server, not rebuilt): a small HTTP server on this machine's loopback address, its accounts seeded
 * from a data file (stubs/accounts.tsv). Requests are forms; each answer is worked out from the
 * accounts' state: {"status":1,"data":{...}} when accepted, {"status":0,"msg":"..."} when refused.
 * The SMS gateway writes each code to the log, and lastCode gives it to whoever holds the phone.
 */
public class AccountServer implements HttpHandler {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Random random = new Random();
    private final HttpServer server;
    private String servicePhone;

    private static class Account {
        String id, name, password, token, phone;
        int userType, idCheck, unreadMail, unclaimedGift;
    }

    /**
     * Seeds the accounts from the tab-separated file and serves on the port (0 for a free one).
     */
    public AccountServer(String seedFile, int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            } else if (f[0].equals("service_phone")) {
                servicePhone = f[1];
                continue;
            }
            Account a = new Account();
            a.id = f[0];
            a.name = f[1];
            a.password = f[2];
            a.token = f[3];
            a.userType = Integer.parseInt(f[4]);
            a.phone = f[5].equals("-") ? "" : f[5];
            a.idCheck = Integer.parseInt(f[6]);
            a.unreadMail = Integer.parseInt(f[7]);
            a.unclaimedGift = Integer.parseInt(f[8]);
            accounts.put(a.id, a);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The address to point the SDK's setting at. */
    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code the SMS gateway sent to this phone. */
    public synchronized String lastCode(String mobile) {
        String code = codes.get("bind:" + mobile);
        return code != null ? code : codes.get("editpwd:" + mobile);
    }

    /** The DKM sign-in: the user's data when name and password match, else null. */
    public synchronized JSONObject login(String name, String password) {
        for (Account a : accounts.values()) {
            if (a.name.equals(name) && a.password.equals(password)) {
                try {
                    return new JSONObject().put("uid", a.id).put("user_name", a.name).put("token", a.token)
                            .put("user_type", a.userType).put("bind_phone", a.phone.isEmpty() ? 0 : 1)
                            .put("id_check", a.idCheck);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> p = parse((query == null ? "" : query) + "&" + body.toString("UTF-8"));
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        String answer;
        try {
            synchronized (this) {
                Account a = accounts.get(p.get("uid"));
                if (path.startsWith("/h5/") && a != null && a.token.equals(p.get("token"))) {
                    type = "text/html; charset=utf-8";
                    answer = "<html><body><h3>" + path.substring(4) + "</h3><p>" + a.name + "</p></body></html>";
                } else {
                    answer = answer(path, a, p).toString();
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject answer(String path, Account a, Map<String, String> p) throws JSONException {
        if (path.equals("/event/online")) {
            if (a == null) {
                return refuse("用户不存在");
            }
            System.out.println("[server] online: " + a.name + " role " + p.get("role_name") + "@" + p.get("server_name"));
            return accept(new JSONObject().put("is_email", a.unreadMail).put("is_gift", a.unclaimedGift));
        }
        if (a == null || !a.token.equals(p.get("token"))) {
            return refuse("登录已失效，请重新登录");
        }
        String mobile = value(p, "mobile");
        String password = value(p, "password");
        switch (path) {
            case "/sms/send":
                String kind = value(p, "type");
                if (!mobile.matches("\\d{11}")) {
                    return refuse("手机号码格式不正确");
                } else if (kind.equals("editpwd") ? !mobile.equals(a.phone) : !kind.equals("bind")) {
                    return refuse("该手机号码不能接收此验证码");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(kind + ":" + mobile, code);
                System.out.println("[sms] " + mobile + " <- " + code);
                return accept(new JSONObject());
            case "/user/bind_phone":
                if (!a.phone.isEmpty() || !takeCode("bind", mobile, p.get("code"))) {
                    return refuse("验证码不正确");
                } else if (a.userType == 5) {
                    if (password.length() < 6) {
                        return refuse("密码的长度不能少于6位");
                    }
                    a.password = password;
                    a.userType = 2;
                    a.name = mobile;
                }
                a.phone = mobile;
                return accept(new JSONObject().put("user_type", a.userType).put("user_name", a.name));
            case "/user/edit_pwd":
            case "/user/edit_pwd_phone":
                boolean byOld = path.equals("/user/edit_pwd");
                if (byOld ? !a.password.equals(p.get("old_password"))
                        : !mobile.equals(a.phone) || !takeCode("editpwd", mobile, p.get("code"))) {
                    return refuse(byOld ? "原密码不正确" : "验证码不正确");
                } else if (password.length() < 6) {
                    return refuse("密码的长度不能少于6位");
                }
                a.password = password;
                return accept(new JSONObject());
            case "/user/real_name":
                if (value(p, "real_name").trim().isEmpty() || !validIdNumber(value(p, "id_card"))) {
                    return refuse("身份证输入有误");
                }
                a.idCheck = 1;
                return accept(new JSONObject());
            case "/service/phone":
                return accept(new JSONObject().put("phone", servicePhone));
            default:
                return refuse("未知的请求");
        }
    }

    /** A code matches once, for the kind and phone it was sent for. */
    private boolean takeCode(String kind, String mobile, String code) {
        return code != null && code.equals(codes.get(kind + ":" + mobile)) && codes.remove(kind + ":" + mobile) != null;
    }

    /** 18 characters, the last a check digit over the first 17 (0-9 or X). */
    private static boolean validIdNumber(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static JSONObject accept(JSONObject data) throws JSONException {
        return new JSONObject().put("status", 1).put("data", data);
    }

    private static JSONObject refuse(String msg) throws JSONException {
        return new JSONObject().put("status", 0).put("msg", msg);
    }

    private static String value(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }
}

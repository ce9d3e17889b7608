/*
 * Stand-in for the game portal at www.gameportal.example (a server that can't be had here): a
 * small HTTPS server on 127.0.0.1:443 that keeps its accounts, payment records, Facebook app ids
 * and announcements while it runs, and takes the plugin's posts under /Mobile/:
 *   GetFBAppID (GameCode) -> the Facebook app id kept for that game, or "";
 *   Register, VBLogin (UserName, Password), LoginByFacebook (FacebookId, Email), LoginByGoogle
 *     (GoogleId, Email), each signed with SecurityCode = MD5(name_password_token) -> "Success:<id>"
 *     or "Error:<reason>"; a Facebook or Google id gets an account on first use;
 *   ValidateUser (UserId, SecurityCode = MD5(id_token)) -> "SUCCESS" or "FAILURE";
 *   GetAnnouncement (ServerCode, DeviceType, Language) -> the text kept for that server code and
 *     language, or "";
 *   CreateNewAndroidPayment (the record as JSON, SecurityCode = MD5(VBID_Server_Amount_token)) ->
 *     {"Id":n}, or {"ErrorMessage":...} for a bad SecurityCode or an amount that is not a number.
 * A run starts it with PortalServer.start(); the build's hosts file and certificate point the
 * code's fixed host names at it (see the README).
 */
package standin;

import com.lanterix.plugin.PluginService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PortalServer {
    private static HttpsServer server;

    private static final Map<String, Integer> accountIds = new HashMap<String, Integer>();
    private static final Map<String, String> passwords = new HashMap<String, String>();
    private static final Map<String, String> facebookAppIds = new HashMap<String, String>();
    private static final Map<String, String> announcements = new HashMap<String, String>();
    private static final List<JSONObject> payments = new ArrayList<JSONObject>();
    private static int lastId = 1000;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("portal.storepass").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("portal.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/Mobile/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String call = exchange.getRequestURI().getPath().substring("/Mobile/".length());
                String answer = answer(call, body);
                byte[] bytes = (answer == null ? "Not found" : answer).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized int addAccount(String userName, String password) {
        return newAccount("VB:" + userName, password);
    }

    public static synchronized void setFacebookAppId(String gameCode, String appId) {
        facebookAppIds.put(gameCode, appId);
    }

    public static synchronized void setAnnouncement(String serverCode, String language, String text) {
        announcements.put(serverCode + "|" + language, text);
    }

    public static synchronized List<JSONObject> getPayments() {
        return new ArrayList<JSONObject>(payments);
    }

    private static synchronized String answer(String call, String body) {
        if (call.equals("CreateNewAndroidPayment")) {
            return createPayment(body);
        }
        Map<String, String> form = parseForm(body);
        switch (call) {
            case "GetFBAppID":
                return orEmpty(facebookAppIds.get(form.get("GameCode")));
            case "GetAnnouncement":
                return orEmpty(announcements.get(form.get("ServerCode") + "|" + form.get("Language")));
            case "ValidateUser": {
                String userId = orEmpty(form.get("UserId"));
                boolean known = accountIds.containsValue(parseId(userId));
                return known && md5(userId + "_" + PluginService.token).equals(form.get("SecurityCode")) ? "SUCCESS" : "FAILURE";
            }
            case "Register":
            case "VBLogin":
                return signIn(call, "VB:", form.get("UserName"), form.get("Password"), form.get("SecurityCode"));
            case "LoginByFacebook":
                return signIn(call, "FB:", form.get("FacebookId"), form.get("Email"), form.get("SecurityCode"));
            case "LoginByGoogle":
                return signIn(call, "GG:", form.get("GoogleId"), form.get("Email"), form.get("SecurityCode"));
            default:
                return null;
        }
    }

    private static String signIn(String call, String kind, String name, String password, String securityCode) {
        if (name == null || password == null || !md5(name + "_" + password + "_" + PluginService.token).equals(securityCode)) {
            return "Error:Invalid SecurityCode";
        }
        String account = kind + name;
        Integer id = accountIds.get(account);
        if (call.equals("Register")) {
            if (id != null) {
                return "Error:Username already exists";
            }
            id = newAccount(account, password);
        } else if (call.equals("VBLogin")) {
            if (id == null) {
                return "Error:Username not found";
            }
            if (!passwords.get(account).equals(password)) {
                return "Error:Wrong password";
            }
        } else if (id == null) {
            id = newAccount(account, password);
        }
        return "Success:" + id;
    }

    private static int newAccount(String account, String password) {
        int id = ++lastId;
        accountIds.put(account, id);
        passwords.put(account, password);
        return id;
    }

    private static String createPayment(String body) {
        JSONObject answer = new JSONObject();
        try {
            JSONObject record = new JSONObject(body);
            String expected = md5(record.optString("VBID") + "_" + record.optString("Server") + "_" + record.optString("Amount") + "_" + PluginService.token);
            if (!expected.equals(record.optString("SecurityCode"))) {
                answer.put("ErrorMessage", "Invalid SecurityCode");
            } else if (!isNumber(record.optString("Amount"))) {
                answer.put("ErrorMessage", "Invalid Amount");
            } else {
                payments.add(record);
                answer.put("Id", payments.size());
            }
        } catch (JSONException e) {
            return "{\"ErrorMessage\":\"Invalid record\"}";
        }
        return answer.toString();
    }

    private static boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Integer parseId(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

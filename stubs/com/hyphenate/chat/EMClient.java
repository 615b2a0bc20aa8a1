// Stand-in for the Hyphenate chat SDK's EMClient. It logs in, sends and fetches text messages through the stub server's chat
// relay (http://chat.example/chat/..., reached through the http.proxyHost setting like the app's own requests).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class EMClient {
    private static final String RELAY = "http://chat.example/chat/";
    private static final EMClient instance = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMPushManager pushManager = new EMPushManager();
    private volatile String currentUser;
    private String password;

    public static EMClient getInstance() {
        return instance;
    }

    public void login(final String username, final String pwd, final EMCallBack callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String flag = relay("login", username, pwd, "", "").getString("flag");
                    if (!"true".equals(flag)) {
                        callback.onError(202, flag);
                        return;
                    }
                    password = pwd;
                    currentUser = username;
                    chatManager.startFetching(username);
                    callback.onSuccess();
                } catch (Exception e) {
                    callback.onError(2, e.toString());
                }
            }
        }.start();
    }

    /**
     * True only after a login in this process, since nothing is saved; the Hyphenate SDK also
     * answers true for a login kept from an earlier run.
     */
    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * Ignores unbindToken and runs the callback at once on the calling thread, whereas the
     * Hyphenate SDK logs out asynchronously.
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        chatManager.clear();
        callback.onSuccess();
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }

    JSONObject relay(String path, String user, String pwd, String to, String text) throws Exception {
        String body = "user=" + URLEncoder.encode(user, "UTF-8") + "&pwd=" + URLEncoder.encode(pwd, "UTF-8")
                + "&to=" + URLEncoder.encode(to, "UTF-8") + "&text=" + URLEncoder.encode(text, "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(RELAY + path).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        } finally {
            conn.disconnect();
        }
        return new JSONObject(buf.toString("UTF-8"));
    }

    String password() {
        return password;
    }
}

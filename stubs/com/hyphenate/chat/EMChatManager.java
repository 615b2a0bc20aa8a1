// Stand-in for the Hyphenate chat SDK's chat manager: the conversations kept in memory, sending through the relay, and,
// while logged in, fetching new messages every second and handing them to the listeners on the main thread.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hyphenate.EMMessageListener;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = Collections.synchronizedMap(new LinkedHashMap<String, EMConversation>());
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }

    /**
     * Does nothing here, because conversations live only in memory, whereas the Hyphenate SDK
     * loads them from its local database.
     */
    public void loadAllConversations() {
    }

    public EMConversation getConversation(String username) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(username);
            if (conversation == null) {
                conversation = new EMConversation(username);
                conversations.put(username, conversation);
            }
            return conversation;
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(final EMMessage message) {
        getConversation(message.getTo()).add(message, false);
        final EMClient client = EMClient.getInstance();
        final String user = client.getCurrentUser();
        new Thread() {
            @Override
            public void run() {
                try {
                    client.relay("send", user, client.password(), message.getTo(), message.getText());
                } catch (Exception e) {
                    Log.e("EMChatManager", "send failed", e);
                }
            }
        }.start();
    }

    void clear() {
        conversations.clear();
    }

    void startFetching(final String user) {
        final EMClient client = EMClient.getInstance();
        Thread fetcher = new Thread() {
            @Override
            public void run() {
                while (user.equals(client.getCurrentUser())) {
                    try {
                        JSONArray items = client.relay("fetch", user, client.password(), "", "").getJSONArray("items");
                        final List<EMMessage> received = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            EMMessage message = new EMMessage(items.getJSONObject(i).getString("from"), user,
                                    items.getJSONObject(i).getString("text"));
                            getConversation(message.getFrom()).add(message, true);
                            received.add(message);
                        }
                        if (!received.isEmpty()) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    for (EMMessageListener listener : listeners) listener.onMessageReceived(received);
                                }
                            });
                        }
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        Log.e("EMChatManager", "fetch failed", e);
                        return;
                    }
                }
            }
        };
        fetcher.setDaemon(true);
        fetcher.start();
    }
}

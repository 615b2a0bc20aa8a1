/*
 * The nicknames live only in an in-memory HashMap, so they are lost when the process ends. Every
 * method synchronizes on the singleton, so concurrent saves and lookups do not interleave.
 */
package com.priterel.imchat.db;

import java.util.HashMap;
import java.util.Map;

/** The current chat user's contacts' nicknames; closeDB drops them when the user changes. */
public class IMChatDBManager {
    private static IMChatDBManager instance;
    private final Map<String, String> nicknames = new HashMap<>();

    public static synchronized IMChatDBManager getInstance() {
        if (instance == null) instance = new IMChatDBManager();
        return instance;
    }

    public synchronized void saveNickname(String username, String nickname) {
        // A second save for the same username overwrites the first; getNickname returns null for
        // any name never saved.
        nicknames.put(username, nickname);
    }

    public synchronized String getNickname(String username) {
        return nicknames.get(username);
    }

    public synchronized void closeDB() {
        nicknames.clear();
    }
}

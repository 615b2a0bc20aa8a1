/*
 * Process-wide singleton that ties Hyphenate's EMClient login state to the nickname table in
 * IMChatDBManager. init keeps the application context rather than the one passed in, so no
 * activity is held. logout clears the current user and every stored nickname before asking
 * EMClient to log out.
 */
package com.priterel.imchat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.priterel.imchat.db.IMChatDBManager;

/** The app's entry to chat: login state, the current chat user, and the nicknames shown as chat titles. */
public class IMChatHelper {
    private static IMChatHelper instance;
    private Context appContext;
    private String currentUserName;

    /**
     * Synchronized lazy creation, so two threads cannot make two instances.
     */
    public static synchronized IMChatHelper getInstance() {
        if (instance == null) instance = new IMChatHelper();
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public void setCurrentUserName(String username) {
        currentUserName = username;
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        currentUserName = null;
        // Nicknames are cleared before the EMClient call, so getNickname returns null afterwards
        // even if that logout fails.
        IMChatDBManager.getInstance().closeDB();
        EMClient.getInstance().logout(unbindDeviceToken, callback);
    }

    /**
     * Takes nickname first, while IMChatDBManager.saveNickname takes username first; the call
     * swaps them.
     */
    public void addNicknameForUsername(String nickname, String username) {
        IMChatDBManager.getInstance().saveNickname(username, nickname);
    }

    public String getNickname(String username) {
        return IMChatDBManager.getInstance().getNickname(username);
    }
}

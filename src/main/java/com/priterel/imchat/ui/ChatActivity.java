/*
 * Shows one conversation, with the user named by the "userId" extra, as plain text lines in a
 * ListView. The whole list is rebuilt from the EMConversation on resume, after each send and on
 * each incoming message. While resumed, the activity listens for messages and records in
 * LocationApplication that a chat is on top and with whom.
 */
package com.priterel.imchat.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.priterel.carpoold.LocationApplication;
import com.priterel.carpoold.R;
import com.priterel.imchat.IMChatHelper;

import java.util.List;

/** A single chat with one passenger: its messages, and an input to send a text. Opening it marks them read. */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener, EMMessageListener {
    String toChatUsername;
    String nickname;
    ArrayAdapter<String> adapter;
    EditText et_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The userId extra must be present: refresh calls toChatUsername.equals and looks up the
        // conversation by it.
        toChatUsername = getIntent().getStringExtra("userId");
        nickname = getIntent().getStringExtra("nickname");
        // Falls back to the stored nickname; if neither exists, the other side's lines begin with
        // "null".
        if (nickname == null) nickname = IMChatHelper.getInstance().getNickname(toChatUsername);
        ((TextView) findViewById(R.id.tv_top)).setText(nickname);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        et_message = (EditText) findViewById(R.id.et_message);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocationApplication.getInstance().isChatActivityTop = true;
        LocationApplication.getInstance().toChatUsername = toChatUsername;
        // Registered in onResume and removed in onPause, so messages that arrive while paused
        // cause no refresh; the next onResume rebuilds the list anyway.
        EMClient.getInstance().chatManager().addMessageListener(this);
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the on-top flag is reset; toChatUsername keeps its last value.
        LocationApplication.getInstance().isChatActivityTop = false;
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
        String text = et_message.getText().toString().trim();
        // Input is trimmed first, so blank or whitespace-only text sends nothing.
        if (text.isEmpty()) return;
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, toChatUsername));
        et_message.setText("");
        refresh();
    }

    private void refresh() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        // Runs on every refresh, so messages that arrive while the screen is open are marked read
        // at once.
        conversation.markAllMessagesAsRead();
        // The adapter holds strings rather than messages, so it is cleared and refilled each time
        // instead of updated.
        adapter.clear();
        for (EMMessage message : conversation.getAllMessages()) {
            // Anything not from the other user, i.e. what this device sent, gets the
            // R.string.chat_me label.
            String who = toChatUsername.equals(message.getFrom()) ? nickname : getString(R.string.chat_me);
            adapter.add(who + ": " + EaseCommonUtils.getMessageDigest(message, this));
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // Rebuilds no matter which conversation the incoming messages belong to.
        refresh();
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
    }
}

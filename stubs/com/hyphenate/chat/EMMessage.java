// Stand-in for the Hyphenate chat SDK's message: a text from one user to another.
package com.hyphenate.chat;

public class EMMessage {
    private final String from;
    private final String to;
    private final String text;

    EMMessage(String from, String to, String text) {
        this.from = from;
        this.to = to;
        this.text = text;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), username, content);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }
}

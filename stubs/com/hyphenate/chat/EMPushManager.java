// Stand-in for the Hyphenate chat SDK's push manager: keeps the nickname that offline pushes would show.
package com.hyphenate.chat;

public class EMPushManager {
    private String nickname;

    public boolean updatePushNickname(String nickname) {
        this.nickname = nickname;
        return nickname != null;
    }
}

// Stand-in for the Hyphenate chat SDK's group manager: the app has single chats only, so there are no groups to load.
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
    }
}

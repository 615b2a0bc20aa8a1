/*
 * Exercises the in-trip chat between a driver and one passenger from end to end. tripWithChat
 * publishes a four-seat trip, books one passenger, opens the current-trip screen and waits for the
 * chat client to log in. The tests then send messages both ways through the stub server's relay.
 * Chat ids are built from a role letter, the account id and a phone or reference id, so the relay
 * log and the injected messages address the same conversations the app uses.
 */
package com.priterel.carpoold;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.priterel.carpoold.services.CarPoolDataManager;
import com.priterel.imchat.ui.ChatActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

public class ChatTest extends AppTest {
    private String passenger;

    private DriverCurrentActivity tripWithChat(String phone) throws Exception {
        trip(phone, 4);
        // The passenger's phone puts 152 in front of the driver's last eight digits, so
        // 13200000001 gives 15200000001 and each test gets its own accounts.
        String[] boarding = board("郑女士:1", "152" + phone.substring(3));
        passenger = "c" + boarding[1] + "152" + phone.substring(3);
        DriverCurrentActivity current = open(phone);
        waitFor("the chat login", new Callable<Boolean>() {
            public Boolean call() {
                return EMClient.getInstance().isLoggedInBefore();
            }
        });
        return current;
    }

    private String driver() {
        return "d" + CarPoolDataManager.getMyid(app) + CarPoolDataManager.getRefID(app);
    }

    @Test
    public void theDriverAndAPassengerWriteToEachOther() throws Exception {
        DriverCurrentActivity current = tripWithChat("13200000001");
        row(current, 0).findViewById(R.id.btn_im).performClick();
        final ChatActivity chat = follow(current, ChatActivity.class);
        assertEquals("郑女士", text(chat, R.id.tv_top));
        ((EditText) chat.findViewById(R.id.et_message)).setText("我十分钟后到");
        click(chat, R.id.btn_send);
        // The relay logs each text as sender>receiver:text, and the wait compares against that
        // form.
        final String sent = driver() + ">" + passenger + ":我十分钟后到";
        waitFor("the text at the relay", new Callable<Boolean>() {
            public Boolean call() {
                return server.chatLog().contains(sent);
            }
        });
        post("/stub/chat", "from", passenger, "to", driver(), "text", "好的");
        final ListView messages = (ListView) chat.findViewById(R.id.list);
        waitFor("the passenger's answer", new Callable<Boolean>() {
            public Boolean call() {
                // Two items are expected: the driver's own text first, then the answer labelled
                // with the passenger's name.
                return messages.getAdapter().getCount() == 2 && "郑女士: 好的".equals(messages.getAdapter().getItem(1));
            }
        });
        // The answer arrived while the chat screen was open, so the conversation must count it as
        // read.
        assertEquals(0, EMClient.getInstance().chatManager().getConversation(passenger).getUnreadMsgCount());
    }

    @Test
    public void unreadMessagesShowAsABadgeInTheListAndOnTheMap() throws Exception {
        final DriverCurrentActivity current = tripWithChat("13200000002");
        // The message arrives before any chat screen is opened, so it stays unread and feeds both
        // badges.
        post("/stub/chat", "from", passenger, "to", driver(), "text", "在吗");
        waitFor("the badge in the list", new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(((TextView) row(current, 0).findViewById(R.id.tv_count)).getText().toString());
            }
        });
        // Tapping the row body rather than its chat button opens the map, which must carry the
        // same unread count.
        row(current, 0).findViewById(R.id.layout).performClick();
        MapActivity map = follow(current, MapActivity.class);
        assertEquals(View.VISIBLE, map.findViewById(R.id.tv_count).getVisibility());
        assertEquals("1", text(map, R.id.tv_count));
    }
}

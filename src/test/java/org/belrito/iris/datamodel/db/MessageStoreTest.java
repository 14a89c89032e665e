/*
 * The default data gains a conversation whose messages carry timestamps 100, 300 and 200. Only
 * message b has a type, "SMS", and b is sent from the account's own address.
 * MessageStore.getMessages is checked for address normalising, ordering, limit and type filter.
 * findContact is checked against contact ID, address and phone digits across the directory and the
 * user's own profile. MessageBean.getWindowId is checked as an explicit value, or else the other
 * party's address lower-cased without its resource.
 */
package org.belrito.iris.datamodel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.AppRunner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local store's reading of conversations and contacts, and the window a message belongs to.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

    private static List<String> ids(List<MessageBean> beans) {
        List<String> ids = new ArrayList<>();
        for (MessageBean bean : beans) {
            ids.add(bean.getMsgId());
        }
        return ids;
    }

    @Test
    public void messagesNewestFirstLimitedAndFilteredByType() throws Exception {
        JSONObject data = AppRunner.defaultData();
        data.getJSONArray("conversations").put(new JSONObject("{windowId:'dan@example.com',jid:'dan@example.com',"
                + "messages:[{id:'a',from:'dan@example.com',timestamp:100},{id:'b',from:'alice@example.com',timestamp:300,type:'SMS'},"
                + "{id:'c',from:'dan@example.com',timestamp:200}]}"));
        AppRunner.useData(data);
        MessageStore store = MessageStore.getInstance();

        // The address is lower-cased and the "/phone" resource dropped before matching. A limit of
        // 0 and a null type mean no limit and no filter. Messages sort newest first by timestamp:
        // 300 (b), 200 (c), 100 (a).
        assertEquals(List.of("b", "c", "a"), ids(store.getMessages("Dan@Example.com/phone", 0, null)));
        // A limit of 2 keeps the two newest, and an empty type string filters nothing.
        assertEquals(List.of("b", "c"), ids(store.getMessages("dan@example.com", 2, "")));
        // "chat" matches the two messages with no type and leaves out the SMS one. A limit of 5
        // over two matches returns both.
        assertEquals(List.of("c", "a"), ids(store.getMessages("dan@example.com", 5, "chat")));
        // "sms" finds the message typed "SMS", so the type comparison ignores case.
        assertEquals(List.of("b"), ids(store.getMessages("dan@example.com", 0, "sms")));
        assertTrue(store.getMessages("nobody@example.com", 0, null).isEmpty());
        // Message b comes from the account's own address, so it is read as sent.
        assertTrue(store.getMessageById("b").isSender());
    }

    @Test
    public void contactFoundByIdAddressOrNumberDigits() throws Exception {
        AppRunner.useData(AppRunner.defaultData());
        MessageStore store = MessageStore.getInstance();

        assertEquals("Carol", store.findContact("c2").getFirstName());
        assertEquals("Bob", store.findContact("BOB@example.com/phone").getFirstName());
        // Only the digits are compared, so "+1 (555) 018-1" matches as 15550181.
        assertEquals("Bob", store.findContact("+1 (555) 018-1").getFirstName());
        // The directory, then the signed-in user's own profile.
        assertEquals("Erin", store.findContact("+1 555 0104").getFirstName());
        assertEquals("Alice", store.findContact("+1 555 0199").getFirstName());
        assertEquals("Alice", store.findContact("alice@example.com").getFirstName());
        // A letter among the digits gives no match, and so does a blank query.
        assertNull(store.findContact("5550104x"));
        assertNull(store.findContact(" "));
    }

    @Test
    public void windowIsExplicitElseTheOtherPartyWithoutResource() {
        MessageBean message = new MessageBean();
        message.setFrom("Bob@Example.com/phone");
        message.setTo("alice@example.com");
        // For a received message the window is the sender, lower-cased with "/phone" cut off.
        assertEquals("bob@example.com", message.getWindowId());
        message.setIsSender(true);
        message.setTo("Carol@Example.com/desk");
        // Once the message is marked as sent, the window comes from the recipient instead.
        assertEquals("carol@example.com", message.getWindowId());
        message.setWindowId("team@rooms.example.com");
        // An explicitly set window ID wins over both derived values.
        assertEquals("team@rooms.example.com", message.getWindowId());
    }
}

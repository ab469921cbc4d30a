/*
 * Checks that DatabaseHandler stores groups and chats and returns them by id, by group, and in
 * pages ordered newest first. Each test starts a new test process and takes the handler instance
 * for the application. It then builds records with the group and chat helpers, stores them through
 * the handler and reads them back.
 */
package com.app.selmeren.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.app.selmeren.TestHost;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.GroupListItems;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The local store of groups and their chats, through DatabaseHandler's own methods. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private DatabaseHandler db;

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    private static GroupListItems group(long id, String name, long latestMessageTime) {
        GroupListItems g = new GroupListItems();
        g.setGroupId(id);
        g.setGroupName(name);
        // The unique name follows the id, so group 42 is "u42".
        g.setGroupUniqueName("u" + id);
        g.setGroupCreatorId(7);
        g.setLatestMessageTime(latestMessageTime);
        return g;
    }

    private static ChatListItems chat(long id, long groupId, long time, String text) {
        ChatData data = new ChatData();
        data.setText(text);
        return new ChatListItems(id, 7, "Asha", groupId, 0, time, data, 1, null, groupId, false, "", 0, null);
    }

    @Test
    public void groupsComeBackByIdAndNewestFirstByPage() {
        List<GroupListItems> groups = new ArrayList<>();
        for (int i = 1; i <= 120; i++) {
            groups.add(group(i, "Group " + i, 1000 + i));
        }
        // 500 is passed as the user's id, and a group carrying that same id is not stored, as the
        // null lookup below asserts.
        db.createGroups(groups, 500);
        db.createGroup(group(500, "Myself", 5000), 500);   // the user's own id is never a group

        assertEquals("Group 42", db.getGroupFromGroupId(42).getGroupName());
        assertNull(db.getGroupFromGroupId(500));

        // Pages hold 100 groups from the given offset, newest message first: of 120 groups, offset
        // 0 starts at id 120 (time 1120), and offset 100 leaves 20 ending at id 1 (time 1001).
        List<GroupListItems> first = db.getAllGroups("", 0);
        assertEquals(100, first.size());
        assertEquals(120, first.get(0).getGroupId());
        List<GroupListItems> rest = db.getAllGroups("", 100);
        assertEquals(20, rest.size());
        assertEquals(1, rest.get(rest.size() - 1).getGroupId());
    }

    @Test
    public void chatsComeBackByGroupNewestFirstAndById() {
        db.createGroup(group(3, "Three", 0), 500);
        db.createGroup(group(4, "Four", 0), 500);
        List<ChatListItems> chats = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            chats.add(chat(i, 3, 2000 + i, "hello " + i));
        }
        chats.add(chat(6, 4, 3000, "other group"));
        // Group 8 is never created, so this chat must not be found.
        chats.add(chat(7, 8, 3001, "no such group"));
        db.addNewChats(chats, false);

        List<ChatListItems> page = db.getFifetyChatsFromGroupId(3, 0);
        assertEquals(5, page.size());
        assertEquals("hello 5", page.get(0).getChatData().getText());
        // Offset 3 skips the three newest of group 3's five chats, leaving two.
        assertEquals(2, db.getFifetyChatsFromGroupId(3, 3).size());
        assertEquals("other group", db.getChatFromChatId(6, 4).getChatData().getText());
        // A chat is found only with its own group id, and chat 6 is under group 4.
        assertNull(db.getChatFromChatId(6, 3));
        assertNull(db.getChatFromChatId(7, 8));   // a chat is kept only under a stored group
        assertEquals("hello 5", db.getGroupFromGroupId(3).getLatestChatForGroup().getChatData().getText());
    }
}

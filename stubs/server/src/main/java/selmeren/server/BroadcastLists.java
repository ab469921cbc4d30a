/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Broadcast lists: a user's list of recipients that one chat goes to, each as a one-to-one chat
 * (CreateBrocastGroup, ShowBroadcastGroups, BroadcastInfoActivity). A list keeps its chats
 * (broadcastChatID to the one-to-one chat ids it was fanned out as).
 */
public final class BroadcastLists {

    /** One list. */
    public static final class BroadcastList {
        public final long id;
        public final long ownerId;
        public final long createTime;
        public String name = "";
        /** Set once the owner renamed it: member changes then keep the name. */
        public boolean nameEdited;
        public boolean deleted;
        public final Set<Long> members = new LinkedHashSet<>();
        /** Each broadcast chat's id to the ids of the one-to-one chats it became. */
        public final Map<Long, List<Long>> chats = new LinkedHashMap<>();

        BroadcastList(long id, long ownerId, long createTime) {
            this.id = id;
            this.ownerId = ownerId;
            this.createTime = createTime;
        }

        /** The list in the keys the app reads (broadcastCreateTime and toUserIDs as text). */
        public JSONObject toAppJson() {
            return new JSONObject()
                    .put("broadcastID", id)
                    .put("fromUserID", ownerId)
                    .put("broadcastListName", name)
                    .put("broadcastCreateTime", String.valueOf(createTime))
                    .put("toUserIDs", new JSONArray(members).toString())
                    .put("isListdeleted", deleted);
        }
    }

    private final Map<Long, BroadcastList> byId = new LinkedHashMap<>();
    private long nextId = 41;
    private long nextChatId = 9001;

    public BroadcastList create(long ownerId, List<Long> members) {
        BroadcastList list = new BroadcastList(nextId++, ownerId, System.currentTimeMillis());
        list.members.addAll(members);
        byId.put(list.id, list);
        return list;
    }

    public BroadcastList byId(long id) {
        return byId.get(id);
    }

    /** The owner's lists, oldest first, deleted ones included. */
    public List<BroadcastList> ofOwner(long ownerId) {
        List<BroadcastList> lists = new ArrayList<>();
        for (BroadcastList list : byId.values()) {
            if (list.ownerId == ownerId) {
                lists.add(list);
            }
        }
        return lists;
    }

    /** A new id for a chat sent to a list. */
    public long nextChatId() {
        return nextChatId++;
    }

    public JSONArray toJson() {
        JSONArray all = new JSONArray();
        for (BroadcastList list : byId.values()) {
            all.put(list.toAppJson().put("nameEdited", list.nameEdited).put("chats", new JSONObject(list.chats)));
        }
        return all;
    }
}

package com.app.selmeren.utils;

import com.app.selmeren.model.ChatListItems;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import selmeren.models.Chat;

/**
 * One shared Gson for the whole app, plus the list types the callers parse with it. A model's
 * field names (or its @SerializedName keys) are the JSON keys.
 */
public class GsonUtils {

    private static Gson gson;

    private GsonUtils() {
    }

    /**
     * The shared instance, with Gson's default settings. Gson is thread-safe, so every thread may
     * use it.
     */
    public static synchronized Gson getInstance() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * ArrayList of Long, e.g. a JSON array of chat ids such as [5,9].
     */
    public static Type getLongListType() {
        return new TypeToken<ArrayList<Long>>() {
        }.getType();
    }

    /**
     * List of server chats (selmeren.models.Chat).
     */
    public static Type getChatListType() {
        return new TypeToken<List<Chat>>() {
        }.getType();
    }

    /**
     * List of local chat rows (ChatListItems).
     */
    public static Type getChatListItemsListType() {
        return new TypeToken<List<ChatListItems>>() {
        }.getType();
    }
}

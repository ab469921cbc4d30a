package com.app.selmeren.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.adapter.StarredMessagesListAdapter;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.MediaPlayerUtils;
import com.google.android.gms.analytics.Tracker;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.ios.IosEmojiProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists the starred messages of all chats, the most recently starred first. The stars are the
 * "groupId_chatId" keys kept in the preferences (CommonUtils.getStarredMessageIds); the messages
 * come from the local chat table. StarredMessagesListAdapter draws them and offers to open a
 * message in its chat or to remove its star; it reads this screen's databaseHandler.
 */
public class StarredMessagesActivity extends AppCompatActivity {

    public DatabaseHandler databaseHandler;

    private SharedPreferences userPreferences;
    private Tracker mTracker;
    private RecyclerView recyclerViewStarredMessages;
    private TextView txtNoStarredMessages;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rows are the chat screen's bubbles, whose emoji text views need the provider; this
        // screen can open before any chat did.
        try {
            EmojiManager.install(new IosEmojiProvider());
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        setContentView(R.layout.activity_starred_messages);
        try {
            databaseHandler = DatabaseHandler.getInstance(this);
            userPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
            mTracker = CommonUtils.obtainTrackerObject(this);

            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(getString(R.string.starred_messages));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            txtNoStarredMessages = findViewById(R.id.txtNoStarredMessages);
            recyclerViewStarredMessages = findViewById(R.id.recyclerViewStarredMessages);
            recyclerViewStarredMessages.setLayoutManager(new LinearLayoutManager(this));
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Reloaded on every return, since a star may have been added or removed in a chat meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.sendDataToAnalytics(mTracker, getClass().getSimpleName());
        try {
            showStarredMessages(getStarredChats());
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * The starred chats still in the database, newest star first. A key names one chat of one
     * group, so the rows the query returns for the key's group and chat ids are matched back to
     * the keys.
     */
    private List<ChatListItems> getStarredChats() {
        List<String> keys = CommonUtils.getStarredMessageIds(userPreferences);
        Set<String> groupIds = new LinkedHashSet<>();
        Set<String> chatIds = new LinkedHashSet<>();
        for (String key : keys) {
            int separator = key.lastIndexOf('_');
            if (separator <= 0 || separator == key.length() - 1) {
                continue;
            }
            groupIds.add(key.substring(0, separator));
            chatIds.add(key.substring(separator + 1));
        }
        List<ChatListItems> starred = new ArrayList<>();
        if (groupIds.isEmpty()) {
            return starred;
        }

        Map<String, ChatListItems> chatsByKey = new LinkedHashMap<>();
        for (ChatListItems chat : databaseHandler.getStarredChats(TextUtils.join(",", groupIds), TextUtils.join(",", chatIds))) {
            chatsByKey.put(chat.getChatMyGroupId() + "_" + chat.getChatId(), chat);
        }
        for (int i = keys.size() - 1; i >= 0; i--) {
            ChatListItems chat = chatsByKey.remove(keys.get(i));
            if (chat != null) {
                starred.add(chat);
            }
        }
        return starred;
    }

    private void showStarredMessages(List<ChatListItems> starred) {
        if (starred.isEmpty()) {
            recyclerViewStarredMessages.setVisibility(View.GONE);
            txtNoStarredMessages.setVisibility(View.VISIBLE);
        } else {
            txtNoStarredMessages.setVisibility(View.GONE);
            recyclerViewStarredMessages.setVisibility(View.VISIBLE);
        }
        recyclerViewStarredMessages.setAdapter(new StarredMessagesListAdapter(this, starred));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (MediaPlayerUtils.isPlaying()) {
                MediaPlayerUtils.pauseMediaPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            MediaPlayerUtils.releaseMediaPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

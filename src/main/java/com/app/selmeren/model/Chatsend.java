/*
 * Wraps a single string so it can be passed through an Android Parcel, for example inside an
 * Intent or Bundle.
 */
package com.app.selmeren.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Chatsend implements Parcelable {
    public Chatsend(String c){
        chat =c;
    }
    String chat;
    /**
     * Reads back the one string that writeToParcel writes; any field added later must be written
     * and read in the same order in both methods.
     */
    protected Chatsend(Parcel in) {
        chat = in.readString();
    }

    public static final Creator<Chatsend> CREATOR = new Creator<Chatsend>() {
        @Override
        public Chatsend createFromParcel(Parcel in) {
            return new Chatsend(in);
        }

        @Override
        public Chatsend[] newArray(int size) {
            return new Chatsend[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chat);
    }

    public String getChat() {
        return chat;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }
}

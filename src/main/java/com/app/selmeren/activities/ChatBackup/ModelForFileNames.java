/*
 * Holds backup file names and ids, backup frequency and size, user profile values, sync flags and
 * latest chat ids. Access is only through matching getters and setters with no logic between them.
 * Each setter overwrites exactly one field and each getter returns that field unchanged, so no
 * call order is required and no field affects another. Nothing is synchronized, so threads sharing
 * one instance get no coordination from this class.
 */
package com.app.selmeren.activities.ChatBackup;

/**
 * Plain holder with no validation. Unset String fields stay null, unset long and int fields stay
 * 0, and unset booleans stay false, so an unset value reads the same as an explicit 0 or false.
 */
public class ModelForFileNames {
    /**
     * Dates and size are kept as Strings, so nothing here parses or checks their format. The
     * upper-case names are ordinary mutable instance fields, not constants.
     */
    private String dbFileName, oldDbFileId, latestDbFileId, fileLastBackedUpOn, backupInfoTextFileId, backupInfoTextFileName, backupFreq, fileSize, userId, GROUP_CHAT_POINTS_CREDITED_DATE, P2P_CHAT_POINTS_CREDITED_DATE;
    /**
     * These are separate from pref_latest_group_chat_id and pref_latest_p2p_chat_id, and setting
     * one pair never changes the other.
     */
    private long latestGroupChatId, latestp2pChatId;
    /**
     * These profile Strings read null until set, and string concatenation of an unset one yields
     * the text null.
     */
    private String pref_user_bio,pref_user_email,pref_user_gender,pref_user_location,pref_user_mobile,pref_user_name,pref_user_pic;
    /**
     * Nothing here derives one flag from another, so first_time, pref_first_login,
     * is_sync_first_time and pref_start_chat_first_time can all hold different values at once.
     */
    private boolean first_time,isFirstTimeCheckedForBroadcastTable, is_grouplist_fetched, is_latest_chats_availble, is_sync_first_time, is_unseen_chat_available, pref_every_five_minutes_scheduler, pref_first_login, pref_start_chat_first_time;
    /**
     * pref_user_id is a long and independent of the String userId. No conversion happens between
     * them.
     */
    private long pref_last_sync_time, pref_latest_group_chat_id, pref_latest_p2p_chat_id, pref_user_birth_date, pref_user_id;
    /**
     * Stored exactly as given, with no format, length or empty check.
     */
    private String pref_my_referral_code;
    /**
     * Reads 0 until set, so callers must decide whether page numbering starts at 0 or 1.
     */
    private int groups_page_number;

    /**
     * Returns the value last passed to setDbFileName, or null if it was never called.
     */
    public String getDbFileName() {
        return dbFileName;
    }

    /**
     * Accepts any String, including null or empty, and overwrites the previous name without
     * keeping it.
     */
    public void setDbFileName(String dbFileName) {
        this.dbFileName = dbFileName;
    }

    /**
     * Returns only what setOldDbFileId stored, since setLatestDbFileId never moves its old value
     * here.
     */
    public String getOldDbFileId() {
        return oldDbFileId;
    }

    /**
     * A caller that replaces the latest backup id must store the previous id here itself, before
     * or after calling setLatestDbFileId.
     */
    public void setOldDbFileId(String oldDbFileId) {
        this.oldDbFileId = oldDbFileId;
    }

    public String getLatestDbFileId() {
        return latestDbFileId;
    }

    public void setLatestDbFileId(String latestDbFileId) {
        this.latestDbFileId = latestDbFileId;
    }

    /**
     * Returned as the stored String, so any date meaning or ordering is left to callers.
     */
    public String getFileLastBackedUpOn() {
        return fileLastBackedUpOn;
    }

    public void setFileLastBackedUpOn(String fileLastBackedUpOn) {
        this.fileLastBackedUpOn = fileLastBackedUpOn;
    }

    public String getBackupInfoTextFileId() {
        return backupInfoTextFileId;
    }

    public void setBackupInfoTextFileId(String backupInfoTextFileId) {
        this.backupInfoTextFileId = backupInfoTextFileId;
    }

    public String getBackupInfoTextFileName() {
        return backupInfoTextFileName;
    }

    public void setBackupInfoTextFileName(String backupInfoTextFileName) {
        this.backupInfoTextFileName = backupInfoTextFileName;
    }

    /**
     * Frequency is free text, and nothing here limits it to a fixed set of values.
     */
    public String getBackupFreq() {
        return backupFreq;
    }

    public void setBackupFreq(String backupFreq) {
        this.backupFreq = backupFreq;
    }

    /**
     * Size is a String, so callers must parse it before any arithmetic, and null or non-numeric
     * text reaches them as stored.
     */
    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Returns 0 until set, which cannot be told apart from a real id of 0.
     */
    public long getLatestGroupChatId() {
        return latestGroupChatId;
    }

    public void setLatestGroupChatId(long latestGroupChatId) {
        this.latestGroupChatId = latestGroupChatId;
    }

    /**
     * The lower-case p in the name follows the field, so callers must use this exact spelling.
     */
    public long getLatestp2pChatId() {
        return latestp2pChatId;
    }

    public void setLatestp2pChatId(long latestp2pChatId) {
        this.latestp2pChatId = latestp2pChatId;
    }

    /**
     * Kept as a String and never compared with or converted to the long pref_user_id.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * With the first two letters upper-case, standard bean introspection keeps the property name
     * as GROUP_CHAT_POINTS_CREDITED_DATE instead of lower-casing its first letter.
     */
    public String getGROUP_CHAT_POINTS_CREDITED_DATE() {
        return GROUP_CHAT_POINTS_CREDITED_DATE;
    }

    public void setGROUP_CHAT_POINTS_CREDITED_DATE(String GROUP_CHAT_POINTS_CREDITED_DATE) {
        this.GROUP_CHAT_POINTS_CREDITED_DATE = GROUP_CHAT_POINTS_CREDITED_DATE;
    }

    public String getP2P_CHAT_POINTS_CREDITED_DATE() {
        return P2P_CHAT_POINTS_CREDITED_DATE;
    }

    /**
     * The parameter's first letter differs in case from the field's, so this assignment reaches
     * the field without this.
     */
    public void setP2P_CHAT_POINTS_CREDITED_DATE(String p2P_CHAT_POINTS_CREDITED_DATE) {
        P2P_CHAT_POINTS_CREDITED_DATE = p2P_CHAT_POINTS_CREDITED_DATE;
    }

    public String getPref_user_bio() {
        return pref_user_bio;
    }

    public void setPref_user_bio(String pref_user_bio) {
        this.pref_user_bio = pref_user_bio;
    }

    public String getPref_user_email() {
        return pref_user_email;
    }

    public void setPref_user_email(String pref_user_email) {
        this.pref_user_email = pref_user_email;
    }

    public String getPref_user_gender() {
        return pref_user_gender;
    }

    public void setPref_user_gender(String pref_user_gender) {
        this.pref_user_gender = pref_user_gender;
    }

    public String getPref_user_location() {
        return pref_user_location;
    }

    public void setPref_user_location(String pref_user_location) {
        this.pref_user_location = pref_user_location;
    }

    public String getPref_user_mobile() {
        return pref_user_mobile;
    }

    public void setPref_user_mobile(String pref_user_mobile) {
        this.pref_user_mobile = pref_user_mobile;
    }

    public String getPref_user_name() {
        return pref_user_name;
    }

    public void setPref_user_name(String pref_user_name) {
        this.pref_user_name = pref_user_name;
    }

    public String getPref_user_pic() {
        return pref_user_pic;
    }

    public void setPref_user_pic(String pref_user_pic) {
        this.pref_user_pic = pref_user_pic;
    }

    /**
     * Reads false until set, the same value as an explicit false.
     */
    public boolean isFirst_time() {
        return first_time;
    }

    public void setFirst_time(boolean first_time) {
        this.first_time = first_time;
    }

    public boolean isFirstTimeCheckedForBroadcastTable() {
        return isFirstTimeCheckedForBroadcastTable;
    }

    /**
     * The parameter name lacks the is prefix, so this assignment reaches the field without this.
     * The bean property name is firstTimeCheckedForBroadcastTable.
     */
    public void setFirstTimeCheckedForBroadcastTable(boolean firstTimeCheckedForBroadcastTable) {
        isFirstTimeCheckedForBroadcastTable = firstTimeCheckedForBroadcastTable;
    }

    /**
     * The getter doubles "is" because the field itself already starts with is_.
     */
    public boolean isIs_grouplist_fetched() {
        return is_grouplist_fetched;
    }

    public void setIs_grouplist_fetched(boolean is_grouplist_fetched) {
        this.is_grouplist_fetched = is_grouplist_fetched;
    }

    /**
     * The getter and setter keep the field's spelling availble, so callers must use that spelling.
     */
    public boolean isIs_latest_chats_availble() {
        return is_latest_chats_availble;
    }

    public void setIs_latest_chats_availble(boolean is_latest_chats_availble) {
        this.is_latest_chats_availble = is_latest_chats_availble;
    }

    public boolean isIs_sync_first_time() {
        return is_sync_first_time;
    }

    public void setIs_sync_first_time(boolean is_sync_first_time) {
        this.is_sync_first_time = is_sync_first_time;
    }

    public boolean isIs_unseen_chat_available() {
        return is_unseen_chat_available;
    }

    public void setIs_unseen_chat_available(boolean is_unseen_chat_available) {
        this.is_unseen_chat_available = is_unseen_chat_available;
    }

    /**
     * Only records the flag, and nothing in this class schedules or runs any work.
     */
    public boolean isPref_every_five_minutes_scheduler() {
        return pref_every_five_minutes_scheduler;
    }

    public void setPref_every_five_minutes_scheduler(boolean pref_every_five_minutes_scheduler) {
        this.pref_every_five_minutes_scheduler = pref_every_five_minutes_scheduler;
    }

    public boolean isPref_first_login() {
        return pref_first_login;
    }

    public void setPref_first_login(boolean pref_first_login) {
        this.pref_first_login = pref_first_login;
    }

    public boolean isPref_start_chat_first_time() {
        return pref_start_chat_first_time;
    }

    public void setPref_start_chat_first_time(boolean pref_start_chat_first_time) {
        this.pref_start_chat_first_time = pref_start_chat_first_time;
    }

    public int getGroups_page_number() {
        return groups_page_number;
    }

    /**
     * No range check, so negative page numbers are stored as given.
     */
    public void setGroups_page_number(int groups_page_number) {
        this.groups_page_number = groups_page_number;
    }

    /**
     * Stored as a raw long with no stated unit, and reads 0 until set.
     */
    public long getPref_last_sync_time() {
        return pref_last_sync_time;
    }

    public void setPref_last_sync_time(long pref_last_sync_time) {
        this.pref_last_sync_time = pref_last_sync_time;
    }

    public long getPref_latest_group_chat_id() {
        return pref_latest_group_chat_id;
    }

    /**
     * Updating this leaves latestGroupChatId unchanged, so a caller using both must set each one.
     */
    public void setPref_latest_group_chat_id(long pref_latest_group_chat_id) {
        this.pref_latest_group_chat_id = pref_latest_group_chat_id;
    }

    public long getPref_latest_p2p_chat_id() {
        return pref_latest_p2p_chat_id;
    }

    public void setPref_latest_p2p_chat_id(long pref_latest_p2p_chat_id) {
        this.pref_latest_p2p_chat_id = pref_latest_p2p_chat_id;
    }

    public String getPref_my_referral_code() {
        return pref_my_referral_code;
    }

    public void setPref_my_referral_code(String pref_my_referral_code) {
        this.pref_my_referral_code = pref_my_referral_code;
    }

    /**
     * Stored as a raw long with no date conversion, so 0 means either unset or a real value of 0.
     */
    public long getPref_user_birth_date() {
        return pref_user_birth_date;
    }

    public void setPref_user_birth_date(long pref_user_birth_date) {
        this.pref_user_birth_date = pref_user_birth_date;
    }

    public long getPref_user_id() {
        return pref_user_id;
    }

    /**
     * Overwrites only this long, and the String userId keeps whatever it held.
     */
    public void setPref_user_id(long pref_user_id) {
        this.pref_user_id = pref_user_id;
    }
}

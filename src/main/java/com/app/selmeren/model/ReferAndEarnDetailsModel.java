/*
 * Holds refer-and-earn data: refer counts per day, week and month, point balances, a referral code
 * and status strings, a list of reward-type settings, and a sync time. Each member is a field with
 * a getter and setter that store and return the value unchanged, with no checks and no copying.
 * The nested ShowRewardType holds the settings of one reward type, and the outer model keeps a
 * list of them. Numbers start at 0, and strings and the list start at null, until they are set.
 */
package com.app.selmeren.model;

import java.util.List;

public class ReferAndEarnDetailsModel {



    /**
     * The three refer counts are independent ints; nothing here checks that the day count is at
     * most the week or month count.
     */
    private int perDayReferCnt;
    /**
     * The fields whose names start with a capital (BalancedPoints, PossibleExpirationpoints,
     * ReferralCode, GetSubscriber, ReferAndEarn) are assigned without "this." because each
     * parameter name differs in case; if a parameter were renamed to match its field exactly, the
     * assignment would write to the parameter instead.
     */
    private int BalancedPoints;
    private int perWeekReferCnt;
    private int PossibleExpirationpoints;
    private int perMonthReferCnt;
    private String ReferralCode;
    private String GetSubscriber;
    private String ReferAndEarn;
    private String status;

    /**
     * The getter returns the same list the setter received, so a caller's changes to it show up in
     * this model. The list is null until set, so callers must check before iterating.
     */
    private List<ShowRewardType> showRewardType;

    /**
     * Unlike the private fields, lastSyncTime has package access, so classes in
     * com.app.selmeren.model can read and write it without the accessors. This code does not fix
     * its unit.
     */
    long lastSyncTime;

    public List<ShowRewardType> getShowRewardType() {
        return showRewardType;
    }

    public void setShowRewardType(List<ShowRewardType> showRewardType) {
        this.showRewardType = showRewardType;
    }

    public int getPerDayReferCnt() {
        return perDayReferCnt;
    }

    public void setPerDayReferCnt(int perDayReferCnt) {
        this.perDayReferCnt = perDayReferCnt;
    }

    public int getBalancedPoints() {
        return BalancedPoints;
    }

    public void setBalancedPoints(int balancedPoints) {
        BalancedPoints = balancedPoints;
    }

    public int getPerWeekReferCnt() {
        return perWeekReferCnt;
    }

    public void setPerWeekReferCnt(int perWeekReferCnt) {
        this.perWeekReferCnt = perWeekReferCnt;
    }

    public int getPossibleExpirationpoints() {
        return PossibleExpirationpoints;
    }

    public void setPossibleExpirationpoints(int possibleExpirationpoints) {
        PossibleExpirationpoints = possibleExpirationpoints;
    }

    public int getPerMonthReferCnt() {
        return perMonthReferCnt;
    }

    public void setPerMonthReferCnt(int perMonthReferCnt) {
        this.perMonthReferCnt = perMonthReferCnt;
    }

    public String getReferralCode() {
        return ReferralCode;
    }

    public void setReferralCode(String referralCode) {
        ReferralCode = referralCode;
    }

    public String getGetSubscriber() {
        return GetSubscriber;
    }

    public void setGetSubscriber(String getSubscriber) {
        GetSubscriber = getSubscriber;
    }

    public String getReferAndEarn() {
        return ReferAndEarn;
    }

    public void setReferAndEarn(String referAndEarn) {
        ReferAndEarn = referAndEarn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    /**
     * Static nested, so an instance needs no outer model and can be built on its own.
     */
    public static class ShowRewardType {


        private long rewardTypeID;
        private long createTime;
        private String name;
        private String details;
        private String pic;
        private String rewardTypeTitle;
        private boolean showClient;
        private String winnerUrl;
        private String buttonUrl;

        /**
         * The recipient and referral sides each have an expire-days value and a points-earned
         * value, spelled "receipient" in both the fields and the accessors, so any name-based
         * mapping must use that spelling.
         */
        private long receipientExpireDays;
        private long receipientPointsEarned;
        private long referralExpireDays;
        private long referralPointsEarned;

        /**
         * maxpoints and maxpointsduration are stored separately; no code here applies the cap or
         * compares it with earned points.
         */
        private long maxpoints;
        private long maxpointsduration;
        /**
         * All three flags (showClient, approvalNeeded, clientInitiated) default to false, so a
         * reward type that is never set reads as not shown, not needing approval and not client
         * initiated.
         */
        private boolean approvalNeeded;
        private boolean clientInitiated;

        public String getWinnerUrl() {
            return winnerUrl;
        }

        public void setWinnerUrl(String winnerUrl) {
            this.winnerUrl = winnerUrl;
        }

        public String getButtonUrl() {
            return buttonUrl;
        }

        public void setButtonUrl(String buttonUrl) {
            this.buttonUrl = buttonUrl;
        }

        public long getReceipientExpireDays() {
            return receipientExpireDays;
        }

        public void setReceipientExpireDays(long receipientExpireDays) {
            this.receipientExpireDays = receipientExpireDays;
        }

        public long getReceipientPointsEarned() {
            return receipientPointsEarned;
        }

        public void setReceipientPointsEarned(long receipientPointsEarned) {
            this.receipientPointsEarned = receipientPointsEarned;
        }

        public long getReferralExpireDays() {
            return referralExpireDays;
        }

        public void setReferralExpireDays(long referralExpireDays) {
            this.referralExpireDays = referralExpireDays;
        }

        public long getMaxpoints() {
            return maxpoints;
        }

        public void setMaxpoints(long maxpoints) {
            this.maxpoints = maxpoints;
        }

        public long getReferralPointsEarned() {
            return referralPointsEarned;
        }

        public void setReferralPointsEarned(long referralPointsEarned) {
            this.referralPointsEarned = referralPointsEarned;
        }

        public long getMaxpointsduration() {
            return maxpointsduration;
        }

        public void setMaxpointsduration(long maxpointsduration) {
            this.maxpointsduration = maxpointsduration;
        }

        public long getRewardTypeID() {
            return rewardTypeID;
        }

        public void setRewardTypeID(long rewardTypeID) {
            this.rewardTypeID = rewardTypeID;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDetails() {
            return details;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getRewardTypeTitle() {
            return rewardTypeTitle;
        }

        public void setRewardTypeTitle(String rewardTypeTitle) {
            this.rewardTypeTitle = rewardTypeTitle;
        }

        public boolean isShowClient() {
            return showClient;
        }

        public void setShowClient(boolean showClient) {
            this.showClient = showClient;
        }

        public boolean isApprovalNeeded() {
            return approvalNeeded;
        }

        public void setApprovalNeeded(boolean approvalNeeded) {
            this.approvalNeeded = approvalNeeded;
        }

        public boolean isClientInitiated() {
            return clientInitiated;
        }

        public void setClientInitiated(boolean clientInitiated) {
            this.clientInitiated = clientInitiated;
        }
    }
}

package com.app.selmeren.model;

/**
 * One row of the reward points history or of a winners list: points earned, redeemed or expired,
 * with the time, the remarks and the user concerned. The earned entries are read with Gson from
 * the server's JSON; redeemed and expired ones are built from their own records.
 */
public class RewardPointsModel {
    private long rewardID;
    private long userID;
    private String name;
    private String pic;
    /**
     * Kept as text; the adapters show it as it is and add it up with Integer.parseInt.
     */
    private String pointsEarned;
    private long pointsUtilized;
    private String remarks;
    private String couponCode;
    /**
     * Epoch milliseconds; the list is sorted on it.
     */
    private long createTime;
    private long expireTime;
    /**
     * Label put before the date, for example "Credited on".
     */
    private String pointsObtainedStatus;

    public void setRewardID(long rewardID) {
        this.rewardID = rewardID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPointsEarned() {
        return pointsEarned;
    }

    public void setPointsEarned(String pointsEarned) {
        this.pointsEarned = pointsEarned;
    }

    public void setPointsUtilized(long pointsUtilized) {
        this.pointsUtilized = pointsUtilized;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getPointsObtainedStatus() {
        return pointsObtainedStatus;
    }

    public void setPointsObtainedStatus(String pointsObtainedStatus) {
        this.pointsObtainedStatus = pointsObtainedStatus;
    }
}

/*
 * Holds one redemption record: points used, award and reward ids, a creation time, a coupon code
 * and remarks, each with a plain getter and setter.
 */
package com.app.selmeren.model;

/**
 * No constructor is declared, so a new instance has 0 in every long field and null in both Strings
 * until the setters fill them.
 */
public class RedeemHistoryModel {

    private long pointsUtilized;
    private long awardID;
    private long rewardID;
    private long createTime;
    private String couponCode;
    private String remarks;

    public long getPointsUtilized() {
        return pointsUtilized;
    }

    public void setPointsUtilized(long pointsUtilized) {
        this.pointsUtilized = pointsUtilized;
    }

    public long getAwardID() {
        return awardID;
    }

    public void setAwardID(long awardID) {
        this.awardID = awardID;
    }

    public long getRewardID() {
        return rewardID;
    }

    public void setRewardID(long rewardID) {
        this.rewardID = rewardID;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}

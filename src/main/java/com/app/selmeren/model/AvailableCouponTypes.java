/*
 * Plain data holder for one coupon option: its point cost, price, type and vendor, the user's
 * point total, and three flags. It has no logic of its own, so callers decide what the points and
 * flags mean.
 */
package com.app.selmeren.model;

public class AvailableCouponTypes {

    /**
     * The int fields start at 0 and the strings at null until a setter runs.
     */
    private int worthPoints;
    private int couponPrice;
    private String couponType;
    /**
     * The user's point total is stored on every coupon instance rather than once.
     */
    private int userHasTotalPoints;
    private String vendorName;
    private String vendorSite;
    /**
     * All three flags default to false, so a new instance is unused, unselected and not disabled.
     */
    private boolean isUsed;
    private boolean isSelected;
    private boolean isDisable;


    public int getWorthPoints() {
        return worthPoints;
    }

    public void setWorthPoints(int worthPoints) {
        this.worthPoints = worthPoints;
    }

    public int getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(int couponPrice) {
        this.couponPrice = couponPrice;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public int getUserHasTotalPoints() {
        return userHasTotalPoints;
    }

    public void setUserHasTotalPoints(int userHasTotalPoints) {
        this.userHasTotalPoints = userHasTotalPoints;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getVendorSite() {
        return vendorSite;
    }

    public void setVendorSite(String vendorSite) {
        this.vendorSite = vendorSite;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setUsed(boolean used) {
        isUsed = used;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isDisable() {
        return isDisable;
    }

    public void setDisable(boolean disable) {
        isDisable = disable;
    }
}

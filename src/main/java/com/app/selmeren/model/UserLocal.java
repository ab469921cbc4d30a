/*
 * Describes one contact user, with Gson names for the JSON fields and extra local fields for
 * selection and contact-version tracking. Equality compares name, phone and the three version
 * strings, while hashing uses only name and phone, so both must be non-null before objects are
 * compared or put in a hash collection. The nested UserExtraDetails wraps a nickname and converts
 * to and from JSON through the shared GsonUtils instance.
 */
package com.app.selmeren.model;

import com.app.selmeren.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class UserLocal {
    @SerializedName("userID")
    private long userID;


    @SerializedName("name")
    private String name;

    @SerializedName("pic")
    private String pic;

    @SerializedName("phone")
    private String phone;

    @SerializedName("email")
    private String email;

    /**
     * userRole is a boxed Integer that starts at 0, but its setter accepts null, so callers that
     * unbox it must check first.
     */
    @SerializedName("userRole")
    private Integer userRole = 0;

    @SerializedName("isMyContact")
    private boolean isMyContact = false;

    @SerializedName("userExtra")
    private UserExtraDetails userExtra;

    private boolean isChecked = false;
    private String contactVersion;
    private String updatedContactVersion;
    private String isContactUpdated;

    public boolean isChecked() {
        return isChecked;
    }

    public String getContactVersion() {
        return contactVersion;
    }

    public void setContactVersion(String contactVersion) {
        this.contactVersion = contactVersion;
    }

    public String getUpdatedContactVersion() {
        return updatedContactVersion;
    }

    public void setUpdatedContactVersion(String updatedContactVersion) {
        this.updatedContactVersion = updatedContactVersion;
    }

    public String getIsContactUpdated() {
        return isContactUpdated;
    }

    public void setIsContactUpdated(String isContactUpdated) {
        this.isContactUpdated = isContactUpdated;
    }

    /**
     * getChecked returns the same field as isChecked.
     */
    public boolean getChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isMyContact() {
        return isMyContact;
    }

    public void setMyContact(boolean myContact) {
        isMyContact = myContact;
    }

    public long getUserID() {
        return userID;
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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getUserRole() {
        return userRole;
    }

    public void setUserRole(Integer userRole) {
        this.userRole = userRole;
    }

    public UserExtraDetails getUserExtra() {
        return userExtra;
    }

    public void setUserExtra(UserExtraDetails userExtra) {
        this.userExtra = userExtra;
    }

    public enum USER_ROLE {SUBSCRIBER, EDITOR, ADMIN}

    /**
     * Two UserLocal objects are equal only when name and phone are equal by value and the three
     * contact-version fields are equal by value or both null. name and phone must be non-null on both
     * objects, or this throws.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof UserLocal) {
            UserLocal toCompare = (UserLocal) obj;
            return toCompare.getName().equals(this.getName())
                    && toCompare.getPhone().equals(this.getPhone())
                    && Objects.equals(toCompare.getContactVersion(), this.getContactVersion())
                    && Objects.equals(toCompare.getUpdatedContactVersion(), this.getUpdatedContactVersion())
                    && Objects.equals(toCompare.getIsContactUpdated(), this.getIsContactUpdated());
        }
        // Null and any object that is not a UserLocal fall through to Object.equals, which
        // compares identity and so returns false.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        int hash = 1;
        // Example: name "a" (hash 97) and phone "b" (hash 98) give 97 + 1*31 = 128, then 98 +
        // 128*31 = 4066. Because equals requires both name and phone to match, hashing only these
        // two keeps equal objects at equal hashes.
        hash = name.hashCode() + hash * 31;
        hash = phone.hashCode() + hash * 31;
        return hash;
    }

    public static class UserExtraDetails {
        @SerializedName("nickName")
        String nickName;

        /**
         * Parses with the shared Gson from GsonUtils; only the nickName key fills a field, and
         * other keys are ignored.
         */
        public static UserExtraDetails fromJson(String json) {
            return GsonUtils.getInstance().fromJson(json, UserExtraDetails.class);
        }

        public static String toJson(UserExtraDetails userExtra) {
            return GsonUtils.getInstance().toJson(userExtra);
        }
    }
}

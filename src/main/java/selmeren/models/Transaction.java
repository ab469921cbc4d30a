/*
 * Maps one row of the "transaction" table to a Java object through JPA, with one column per field
 * whose name matches the field name. The mapping annotations sit on the fields, so the persistence
 * provider reads and writes the fields directly rather than calling the getters and setters, which
 * serve the rest of the program. Ids, type codes and times are stored as primitives, while
 * amounts, gateway responses and most identifiers are stored as text, so no parsing or validation
 * happens in this class.
 */
package selmeren.models;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The entity also implements Serializable, and since no field is marked transient, every column
 * value goes into the serialized form.
 */
@Entity
@Table(name = "transaction")
public class Transaction implements Serializable {
	/**
	 * Fixed at 1; changing it makes earlier serialized Transaction objects fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	@Column(name = "transactionID")
	@Id
	@GeneratedValue
	long transactionID;
	/**
	 * Fields have package access, so classes in selmeren.models can change them without going through
	 * the setters. Primitive columns like this one hold 0, never null, when not set.
	 */
	@Column(name = "userID")
	long userID;
	/**
	 * Stored as a plain int code; nothing in this class limits its range or checks it against a
	 * list of known types.
	 */
	@Column(name = "transactionTypeID")
	int transactionTypeID;
	/**
	 * createTime, amountExpireDate and nextCheckTime are raw long values with no unit or zone
	 * recorded here, so code that writes and compares them has to use the same unit throughout.
	 */
	@Column(name = "createTime")
	long createTime;
	/**
	 * The amount is kept as a String, so arithmetic or comparison needs parsing by the caller, and
	 * an unset amount is null rather than zero.
	 */
	@Column(name = "amount")
	String amount;
	@Column(name = "amountExpireDate")
	long amountExpireDate;
	@Column(name = "nextCheckTime")
	long nextCheckTime;
	@Column(name = "groupID")
	long groupID;
	/**
	 * Like userID, groupID and ppuserID are primitives, so a stored 0 cannot be told apart from a
	 * value that was never set.
	 */
	@Column(name = "ppuserID")
	long ppuserID;
	/**
	 * Free text; no set of allowed status values is enforced by this class.
	 */
	@Column(name = "status")
	String status;
	/**
	 * checksum and checksum2 are opaque strings here; this class neither computes nor verifies
	 * them.
	 */
	@Column(name = "checksum")
	String checksum;
	@Column(name = "checksum2")
	String checksum2;
	@Column(name = "mid")
	String mid;
	@Column(name = "email")
	String email;
	/**
	 * All response fields are Strings, including the amount and date, so they are stored exactly
	 * as passed to their setters, without conversion.
	 */
	@Column(name = "responseTransactionAmount")
	String responseTransactionAmount;
	@Column(name = "responseTransactionId")
	String responseTransactionId;
	@Column(name = "responseTransactionDate")
	String responseTransactionDate;
	@Column(name = "responseMessage")
	String responseMessage;
	@Column(name = "responseCode")
	String responseCode;
	@Column(name = "paymentMode")
	String paymentMode;
	@Column(name = "gatewayName")
	String gatewayName;
	@Column(name = "bankTransactionId")
	String bankTransactionId;
	@Column(name = "currency")
	String currency;
	@Column(name = "bankName")
	String bankName;
	@Column(name = "phone")
	String phone;
	@Column(name = "channelID")
	String channelID;
	/**
	 * Starts at 0 on a new instance; the class never changes it on its own, so any counting
	 * happens through setNextCheckIteration.
	 */
	@Column(name = "nextCheckIteration")
	int nextCheckIteration;
	@Column(name = "website")
	String website;
	@Column(name = "industryTypeID")
	String industryTypeID;
	@Column(name = "orderID")
	String orderID;
	@Column(name = "callbackURL")
	String callbackURL;
	@Column(name = "merchantKey")
	String merchantKey;

	/**
	 * The getters and setters below pass values straight through with no checks, so null Strings
	 * and any int or long value are accepted as given.
	 */
	public long getPpuserID() {
		return ppuserID;
	}

	public void setPpuserID(long ppuserID) {
		this.ppuserID = ppuserID;
	}

	public long getGroupID() {
		return groupID;
	}

	public void setGroupID(long groupID) {
		this.groupID = groupID;
	}

	public String getMerchantKey() {
		return merchantKey;
	}

	public void setMerchantKey(String merchantKey) {
		this.merchantKey = merchantKey;
	}

	public String getChecksum2() {
		return checksum2;
	}

	public void setChecksum2(String checksum2) {
		this.checksum2 = checksum2;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getChannelID() {
		return channelID;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getIndustryTypeID() {
		return industryTypeID;
	}

	public void setIndustryTypeID(String industryTypeID) {
		this.industryTypeID = industryTypeID;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getCallbackURL() {
		return callbackURL;
	}

	public void setCallbackURL(String callbackURL) {
		this.callbackURL = callbackURL;
	}

	public long getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(long transactionID) {
		this.transactionID = transactionID;
	}

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public int getTransactionTypeID() {
		return transactionTypeID;
	}

	public void setTransactionTypeID(int transactionTypeID) {
		this.transactionTypeID = transactionTypeID;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public long getAmountExpireDate() {
		return amountExpireDate;
	}

	public void setAmountExpireDate(long amountExpireDate) {
		this.amountExpireDate = amountExpireDate;
	}

	public long getNextCheckTime() {
		return nextCheckTime;
	}

	public void setNextCheckTime(long nextCheckTime) {
		this.nextCheckTime = nextCheckTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public int getNextCheckIteration() {
		return nextCheckIteration;
	}

	public void setNextCheckIteration(int nextCheckIteration) {
		this.nextCheckIteration = nextCheckIteration;
	}

	public String getResponseTransactionId() {
		return responseTransactionId;
	}

	public void setResponseTransactionId(String responseTransactionId) {
		this.responseTransactionId = responseTransactionId;
	}

	public String getResponseTransactionDate() {
		return responseTransactionDate;
	}

	public void setResponseTransactionDate(String responseTransactionDate) {
		this.responseTransactionDate = responseTransactionDate;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getPaymentMode() {
		return paymentMode;
	}

	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
	}

	public String getGatewayName() {
		return gatewayName;
	}

	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}

	public String getBankTransactionId() {
		return bankTransactionId;
	}

	public void setBankTransactionId(String bankTransactionId) {
		this.bankTransactionId = bankTransactionId;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getResponseTransactionAmount() {
		return responseTransactionAmount;
	}

	public void setResponseTransactionAmount(String responseTransactionAmount) {
		this.responseTransactionAmount = responseTransactionAmount;
	}

	/**
	 * Concatenates every field in declaration order; null Strings print as "null" and unset
	 * primitives as 0, so a fresh object shows transactionID=0 and amount=null.
	 */
	@Override
	public String toString() {
		return "Transaction [transactionID=" + transactionID + ", userID=" + userID + ", transactionTypeID="
				+ transactionTypeID + ", createTime=" + createTime + ", amount=" + amount + ", amountExpireDate="
				+ amountExpireDate + ", nextCheckTime=" + nextCheckTime + ", groupID=" + groupID + ", ppuserID="
				+ ppuserID + ", status=" + status + ", checksum=" + checksum + ", checksum2=" + checksum2 + ", mid="
				+ mid + ", email=" + email + ", responseTransactionAmount=" + responseTransactionAmount
				+ ", responseTransactionId=" + responseTransactionId + ", responseTransactionDate="
				+ responseTransactionDate + ", responseMessage=" + responseMessage + ", responseCode=" + responseCode
				+ ", paymentMode=" + paymentMode + ", gatewayName=" + gatewayName + ", bankTransactionId="
				+ bankTransactionId + ", currency=" + currency + ", bankName=" + bankName + ", phone=" + phone
				+ ", channelID=" + channelID + ", nextCheckIteration=" + nextCheckIteration + ", website=" + website
				+ ", industryTypeID=" + industryTypeID + ", orderID=" + orderID + ", callbackURL=" + callbackURL
				+ ", merchantKey=" + merchantKey + "]";
	}

	/**
	 * Static accessor for the serialization constant; it always returns 1 and touches no instance
	 * state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}

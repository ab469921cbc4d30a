package com.app.selmeren.model;

/**
 * One payment of the payment history, read with Gson from the server's JSON. Every value is kept
 * as text for display.
 */
public class History_Model {
    private String transactionID;
    private String status;
    private String description;
    private String responseTransactionDate;
    private String amount;

    public String getTransactionID() {
        return transactionID;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getResponseTransactionDate() {
        return responseTransactionDate;
    }

    public String getAmount() {
        return amount;
    }
}

/* Stand-in for Paytm's payment SDK com.paytm.pgsdk (not served by any registry): the order a
 * transaction is for. */
package com.paytm.pgsdk;

import java.util.HashMap;

/**
 * The order parameters (MID, ORDER_ID, TXN_AMOUNT, CHECKSUMHASH...) as the merchant server gave them.
 */
public class PaytmOrder {

    private final HashMap<String, String> params;

    public PaytmOrder(HashMap<String, String> params) {
        this.params = new HashMap<>(params);
    }

    String get(String key) {
        return params.get(key);
    }
}

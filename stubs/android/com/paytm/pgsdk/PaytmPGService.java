/* Stand-in for Paytm's payment SDK com.paytm.pgsdk (not served by any registry). Billing is not
 * rebuilt: every transaction is answered as NOT paid, through onTransactionResponse with
 * STATUS=TXN_FAILURE (and no checksum), whatever the order says. Nothing the app does can make it
 * answer paid. */
package com.paytm.pgsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The payment gateway client.
 */
public class PaytmPGService {

    private final boolean production;
    private PaytmOrder order;

    private PaytmPGService(boolean production) {
        this.production = production;
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService(true);
    }

    /**
     * Sets the order of the next transaction. The client certificate (none is given by the app) is
     * not used.
     */
    public void initialize(PaytmOrder order, Object clientCertificate) {
        this.order = order;
    }

    /**
     * Runs the transaction and answers on the main thread: without an order, someUIErrorOccurred;
     * without a network, networkNotAvailable; otherwise a failed transaction response.
     */
    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final PaytmOrder current = order;
        final boolean online = isNetworkConnected(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current == null) {
                    callback.someUIErrorOccurred("The transaction was started without an order.");
                } else if (!online) {
                    callback.networkNotAvailable();
                } else {
                    callback.onTransactionResponse(failedResponse(current));
                }
            }
        });
    }

    /**
     * The gateway's answer for a payment that was not made.
     */
    private Bundle failedResponse(PaytmOrder order) {
        Bundle response = new Bundle();
        response.putString("MID", order.get("MID"));
        response.putString("ORDERID", order.get("ORDER_ID"));
        response.putString("TXNAMOUNT", order.get("TXN_AMOUNT"));
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPCODE", "501");
        response.putString("RESPMSG", "Payment gateway (" + (production ? "production" : "staging")
                + ") is not available here; nothing was paid.");
        return response;
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

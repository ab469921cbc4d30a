package com.app.selmeren.rewards;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Map;

/**
 * Test-only: lets a test's own code make the Paytm gateway answer PAID (TXN_SUCCESS) for the
 * order it was given, as the real gateway does after a payment. Until a test calls
 * {@link #payOrders(boolean)}, every transaction goes to the app's stand-in, which answers unpaid.
 * Tests list this class in their @Config shadows.
 */
@Implements(PaytmPGService.class)
public class PaidGateway {

    private static volatile boolean paying;

    @RealObject
    private PaytmPGService gateway;

    /** From now on the gateway answers paid ({@code true}) or leaves it to the stand-in. */
    public static void payOrders(boolean pay) {
        paying = pay;
    }

    @Implementation
    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        if (!paying) {
            reflector(Gateway.class, gateway).startPaymentTransaction(context, hideHeader, sendAllChecksumResponseParamsToPG, callback);
            return;
        }
        PaytmOrder order = ReflectionHelpers.getField(gateway, "order");
        Map<String, String> params = ReflectionHelpers.getField(order, "params");
        final Bundle response = new Bundle();
        response.putString("MID", params.get("MID"));
        response.putString("ORDERID", params.get("ORDER_ID"));
        response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        response.putString("TXNID", "TXN" + params.get("ORDER_ID"));
        response.putString("STATUS", "TXN_SUCCESS");
        response.putString("RESPCODE", "01");
        response.putString("RESPMSG", "Txn Success");
        response.putString("PAYMENTMODE", "UPI");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }

    /** The stand-in's own code. */
    @ForType(PaytmPGService.class)
    interface Gateway {
        @Direct
        void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                     PaytmPaymentTransactionCallback callback);
    }
}

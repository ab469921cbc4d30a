/* Stand-in for Paytm's payment SDK com.paytm.pgsdk (not served by any registry): the outcome of a
 * transaction. */
package com.paytm.pgsdk;

import android.os.Bundle;

/**
 * Receives how a transaction ended.
 */
public interface PaytmPaymentTransactionCallback {

    /** The gateway answered; the bundle holds its response fields (STATUS, RESPCODE, RESPMSG...). */
    void onTransactionResponse(Bundle inResponse);

    void networkNotAvailable();

    void clientAuthenticationFailed(String inErrorMessage);

    void someUIErrorOccurred(String inErrorMessage);

    void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl);

    void onBackPressedCancelTransaction();

    void onTransactionCancel(String inErrorMessage, Bundle inResponse);
}

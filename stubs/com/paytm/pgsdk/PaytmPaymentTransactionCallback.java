// Stand-in for Paytm's SDK, which no registry here serves: what a transaction reports back.
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {

    void onTransactionResponse(Bundle bundle);

    void networkNotAvailable();

    void onErrorProceed(String error);

    void clientAuthenticationFailed(String error);

    void someUIErrorOccurred(String inErrorMessage);

    void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl);

    void onBackPressedCancelTransaction();

    void onTransactionCancel(String inErrorMessage, Bundle inResponse);
}

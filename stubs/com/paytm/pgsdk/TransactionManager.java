// Stand-in for Paytm's SDK, which no registry here serves. A billing stand-in: it takes no
// payment and answers every transaction unpaid, with a TXN_FAILURE response for its order.
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;

public class TransactionManager {

    private final PaytmOrder order;
    private final PaytmPaymentTransactionCallback callback;

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    /**
     * Calls back at once and ignores both arguments; Paytm's SDK first opens the Paytm app or
     * page.
     */
    public void startTransaction(Activity activity, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("response", new JSONObject(Map.of("STATUS", "TXN_FAILURE",
                "ORDERID", order.orderId, "TXNAMOUNT", order.amount)).toString());
        callback.onTransactionResponse(bundle);
    }
}

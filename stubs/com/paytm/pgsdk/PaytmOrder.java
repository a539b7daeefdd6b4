// Stand-in for Paytm's SDK, which no registry here serves: holds the order that a transaction is for.
package com.paytm.pgsdk;

public class PaytmOrder {

    final String orderId, amount;

    /**
     * Drops mid, txnToken and callbackUrl, which Paytm's SDK uses for the transaction.
     */
    public PaytmOrder(String orderId, String mid, String txnToken, String amount, String callbackUrl) {
        this.orderId = orderId;
        this.amount = amount;
    }
}

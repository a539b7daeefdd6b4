/*
 * Runs the payment screen once against a fresh ShopServer, with orders and cart values taken from
 * system properties. It waits for the first Toast, then prints the request body and answer, every
 * dialog shown, the last Toast, the next started activity and whether the screen closed.
 */
package com.almebex.app.lib.payment.paytm;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import shop.ShopServer;

// The start, not a test (see README): does the home screen's part and prints what a user would see
@RunWith(RobolectricTestRunner.class)
public class PaytmPaymentLaunch {

    @Test
    public void launch() throws Exception {
        Map<String, String> orders = new HashMap<>();
        // Orders come as id=amount pairs joined by commas; the default gives ORD100 at 499.00 and
        // ORD200 at 1250.50. An entry without = fails with ArrayIndexOutOfBoundsException on
        // pair[1].
        for (String order : System.getProperty("orders", "ORD100=499.00,ORD200=1250.50").split(",")) {
            String[] pair = order.split("=");
            orders.put(pair[0], pair[1]);
        }
        ShopServer server = new ShopServer(0, "MERCHANT01", orders);
        PaytmPaymentActivity activity = PaytmPaymentActivityTest.build(server.getUrl(),
                System.getProperty("sessionId", "S100"), System.getProperty("orderId", "ORD100"),
                System.getProperty("currencyId", "INR"), System.getProperty("customerId", "C1")).setup().get();
        PaytmPaymentActivityTest.awaitToast();
        // The server is stopped before printing; lastRequest and lastAnswer stay readable after
        // stop.
        server.stop();

        System.out.println("Server got: " + server.lastRequest);
        System.out.println("Server answered: " + server.lastAnswer);
        // android.app.ProgressDialog extends AlertDialog, so a progress dialog passes this cast
        // too.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
            System.out.println("Dialog: " + shown.getTitle() + " " + shown.getMessage());
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        // Null when the screen started no activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("Started: " + next.getComponent().getClassName() + " " + next.getExtras());
        }
        if (activity.isFinishing()) {
            System.out.println("The screen closed");
        }
    }
}

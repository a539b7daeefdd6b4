/*
 * Drives PaytmPaymentActivity under Robolectric against a local ShopServer. build writes the cart
 * session to the "cart" preferences and starts the screen with its extras, setup runs it to
 * resumed, and awaitToast pumps the main looper until the server's answer has become a Toast. Each
 * test checks one route: an order the server holds, one it refuses, a stopped server, no network,
 * and Paytm's result arriving through onActivityResult. JUnit makes a new instance for each test,
 * so every test gets its own server, which is stopped afterwards.
 */
package com.almebex.app.lib.payment.paytm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PaytmPaymentActivityTest {

    /**
     * Port 0 lets the system pick a free port; the server holds only ORD100 at 499.00, so any
     * other order id is refused.
     */
    private final ShopServer server = new ShopServer(0, "MERCHANT01", Map.of("ORD100", "499.00"));

    /**
     * Declared only so the field initializer may throw ShopServer's IOException.
     */
    public PaytmPaymentActivityTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Writes the cart session as the host app does and builds the screen as its home screen starts it
    static ActivityController<PaytmPaymentActivity> build(String webUrl, String sessionId, String orderId,
                                                          String currencyId, String customerId) {
        // Committed before the screen is built, under the keys SessionManager reads, so the screen
        // finds these values when it opens the "cart" file named by prefName.
        getApplication().getSharedPreferences("cart", Context.MODE_PRIVATE).edit().putString("cartSessionId", sessionId)
                .putString("cartOrderId", orderId).putString("currencyId", currencyId).commit();
        Intent intent = new Intent(getApplication(), PaytmPaymentActivity.class).putExtra("homeActivity", "Home")
                .putExtra("webUrl", webUrl).putExtra("prefName", "cart").putExtra("customerId", customerId);
        // Returns the controller unstarted, so callers choose setup() for the full lifecycle or
        // create() alone.
        return Robolectric.buildActivity(PaytmPaymentActivity.class, intent);
    }

    // Runs the main looper until the screen shows a Toast
    static void awaitToast() throws InterruptedException {
        // Polls up to 500 times at 20 ms each, about ten seconds. The sleep gives Volley's network
        // thread time to answer, and idle() runs the callback Volley posts to the main looper. If
        // no Toast appears, the loop simply ends and the caller's assertions fail.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ActivityController<PaytmPaymentActivity> pay(String orderId) throws InterruptedException {
        // Session S1, currency INR and customer C1 are fixed; only the order varies between tests.
        ActivityController<PaytmPaymentActivity> screen = build(server.getUrl(), "S1", orderId, "INR", "C1").setup();
        awaitToast();
        return screen;
    }

    @Test
    public void heldOrderGoesToPaytmWhichAnswersUnpaid() throws Exception {
        // Pausing and resuming after the answer must leave the wait dialog hidden and the screen
        // still finishing.
        Activity activity = pay("ORD100").pause().resume().get();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The body must match field for field and in this order, trailing & included; ShopServer
        // records it before answering.
        assertEquals("session_id=S1&customer_id=C1&order_id=ORD100&currency_id=INR&", server.lastRequest);
        // TransactionManager here always answers TXN_FAILURE, so even a held order ends in this
        // Toast, trailing space included.
        assertEquals("PayTm Transaction Failed ", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedOrderShowsServerMessageAndCloses() throws Exception {
        // ShopServer answers success false with the message "Order ORD999 not found", and the
        // Toast must show that text as is.
        assertTrue(pay("ORD999").get().isFinishing());
        assertEquals("Order ORD999 not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void silentServerShowsErrorAndHidesWait() throws Exception {
        // Stopping first makes the request fail to connect; any Toast text passes, and the wait
        // dialog must still be hidden.
        server.stop();
        pay("ORD100");
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noNetworkAsksToTryAgain() throws Exception {
        // Keeps the current network so it can be restored later, then sets none so the
        // connectivity check sees no network.
        ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        build(server.getUrl(), "S1", "ORD100", "INR", "C1").setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(getApplication().getString(R.string.network_title), shadowOf(dialog).getTitle());
        // No request may be sent while offline.
        assertNull(server.lastRequest);

        // The network is restored before the positive button is pressed, so the retry can reach
        // the server.
        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast();
        assertNotNull(server.lastRequest);
    }

    // Returns Paytm's response to the screen as the Paytm app does
    private Activity paytmAnswers(String response) {
        // Only create() runs before the result arrives, unlike the setup() used by build's other
        // callers.
        Activity activity = build(server.getUrl(), "S1", "ORD100", "INR", "C1").create().get();
        // Request code 0 and RESULT_OK, with Paytm's fields as one JSON string under the response
        // extra.
        shadowOf(activity).callOnActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("response", response));
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void paidResultOpensResponseScreenWithItsValues() {
        // TXN_SUCCESS with TXNID, ORDERID and TXNAMOUNT must become the next screen's
        // transactionId, orderId and amount, with mode PayTM.
        Intent next = shadowOf(paytmAnswers("{\"STATUS\":\"TXN_SUCCESS\",\"TXNID\":\"T7\",\"ORDERID\":\"ORD100\","
                + "\"TXNAMOUNT\":\"499.00\"}")).getNextStartedActivity();
        assertEquals(PaymentGatewayResponseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("T7 ORD100 499.00 PayTM", next.getStringExtra("transactionId") + " "
                + next.getStringExtra("orderId") + " " + next.getStringExtra("amount") + " " + next.getStringExtra("mode"));

        // Building that screen from the same intent checks that both ends agree; the last line,
        // "Payment received through PayTM", comes from the desc extra.
        Activity screen = Robolectric.buildActivity(PaymentGatewayResponseActivity.class, next).setup().get();
        assertEquals("Payment Received\nTransaction Id: T7\nOrder Id: ORD100\nAmount: 499.00\nMode: PayTM\n"
                + "Payment received through PayTM", ((TextView) screen.findViewById(R.id.details)).getText().toString());
    }

    @Test
    public void failedResultShowsFailureAndCloses() {
        // A TXN_FAILURE result gives the same Toast as TransactionManager's answer in
        // heldOrderGoesToPaytmWhichAnswersUnpaid.
        paytmAnswers("{\"STATUS\":\"TXN_FAILURE\",\"ORDERID\":\"ORD100\"}");
        assertEquals("PayTm Transaction Failed ", ShadowToast.getTextOfLatestToast());
    }
}

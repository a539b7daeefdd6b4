/*
 * Runs a Paytm checkout for the current cart. On resume it checks connectivity and posts the cart
 * session, order and currency ids to the server, which returns order data and a transaction token.
 * Those values go to the Paytm All-in-One SDK through TransactionManager. The result comes back
 * either through the SDK callback or through onActivityResult. Both paths parse the response JSON
 * and, on TXN_SUCCESS, forward the transaction id, order id and amount to
 * PaymentGatewayResponseActivity; otherwise they finish. The orderRequested flag, shared by
 * onResume, the request and its error handler, decides whether a resume sends the order request
 * again.
 */
package com.almebex.app.lib.payment.paytm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ConnectivityReceiver;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytmPaymentActivity extends AppCompatActivity {

    private static final String TAG = PaytmPaymentActivity.class.getSimpleName();

    // SESSION
    private SessionManager session;
    /**
     * Stays empty unless the launching intent carries the homeActivity extra. It is handed to
     * SessionManager and forwarded unchanged to the response screen.
     */
    private String prefName = "";

    // SERVER DATA
    private String webUrl = "", customerId = "";

    /**
     * Never assigned in this class, so it holds the int default 0. The same value is the request
     * code given to startTransaction and the one matched in onActivityResult, so the two stay in
     * step.
     */
    private int PAYTM_RESPONSE_CODE;
    private PaytmPGService Service;

    private ProgressDialog pDialog;
    /**
     * Set when the order request is queued and cleared only by that request's error handler. After
     * a successful request it stays true, so returning from the SDK to onResume does not request a
     * second order.
     */
    private boolean orderRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_payment);

        // GETTING DATA FROM INTENT
        if (getIntent().hasExtra("homeActivity")) {
            // SERVER DATA
            webUrl = getIntent().getStringExtra("webUrl");
            // These extras must be read before SessionManager is built below, because the session
            // is opened with prefName.
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
        }

        // SESSION
        session           = new SessionManager(PaytmPaymentActivity.this, prefName);
        pDialog           = new ProgressDialog(PaytmPaymentActivity.this);
    }

    /**
     * When offline, the dialog's only button calls back into this method, so the check repeats
     * until a connection is found and the order request goes out.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected) {
            getPayTmDataFromNewAPI();
        }
        else {
            displayDialog();
        }
    }

    private void displayDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.network_title);
        // Not cancelable, so back or an outside touch cannot dismiss it; only the retry button
        // closes it.
        dialog.setMessage(R.string.network_message)
                .setCancelable(false)
                .setPositiveButton("Try Again",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                checkConnection();
                            }
                        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    @Override
    protected void onResume() {
        // Runs on first start and again whenever the SDK screen returns here. The guard below
        // keeps those later resumes from posting a new order.
        super.onResume();
        // Check for network connection
        if (!orderRequested)
            checkConnection();
    }

    /**
     * Posts the cart identifiers and, on a successful reply, hands the returned order fields to
     * the SDK. The progress dialog covers the wait and is hidden in both the success and error
     * listeners.
     */
    private void getPayTmDataFromNewAPI() {
        // Tag used to cancel the request
        String tag_string_req = "req_paytm_data";
        // Set before queueing, so a resume while the request is in flight does not send a
        // duplicate.
        orderRequested = true;

        pDialog.setMessage("Please Wait");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, webUrl + "payment/paytm/rest_payment_request_v2.json", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Paytm Response: " + response);
                hideDialog();

                // Expects {"response":{"success":..,"data":{..}}} or, on failure, a "message"
                // inside "response". Any missing key throws JSONException and lands in the catch
                // below.
                try {
                    // Response
                    JSONObject jsonObject = new JSONObject(response);
                    // Response object
                    JSONObject responseObject = jsonObject.getJSONObject("response");
                    // Success
                    Boolean success = responseObject.getBoolean("success");

                    // SUCCESS CHECK
                    if (success) {
                        // Getting raw object
                        JSONObject object = responseObject.getJSONObject("data");
                        // Log
                        Log.e(TAG, "PayTm Data with new API." + object.toString());

                        // All five data fields are required strings, and they are passed in this
                        // exact order to the PaytmOrder constructor.
                        String ORDER_ID = object.getString("ORDER_ID");
                        String MID = object.getString("MID");
                        String TXN_TOKEN = object.getString("TXN_TOKEN");
                        String TXN_AMOUNT = object.getString("TXN_AMOUNT");
                        String CALLBACK_URL = object.getString("CALLBACK_URL");

                        // Payment
                        performPayTmTransactionWithAllInOneSDK(ORDER_ID, MID, TXN_TOKEN, TXN_AMOUNT, CALLBACK_URL);

                    } else {
                        String message = responseObject.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        // The server's message is shown and the activity leaves through normal
                        // back navigation.
                        onBackPressed();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The activity stays open and orderRequested stays true here, so a later
                    // resume does not resend the request.
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "PayTm Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
                // Clearing the flag lets the next onResume send the request again.
                orderRequested = false;
            }
        }) {
            // Volley calls this when it builds the POST body, so the session values are read at
            // send time rather than when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();

                params.put("customer_id", customerId);
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", session.getCurrencyId());

                Log.d("params", params.toString());

                return params;
            }

        };

        // Response caching is disabled, so a repeated request gets a fresh reply from the server.
        strReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Both dialog helpers check isShowing, so a repeated show or dismiss does nothing.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Starts the SDK transaction with this activity as host. Only onTransactionResponse and the
     * two cancel callbacks lead anywhere else.
     */
    private void performPayTmTransactionWithAllInOneSDK(String orderID, String MID, String TXN_TOKEN, String TXN_AMOUNT, String CALLBACK_URL) {

        PaytmOrder Order = new PaytmOrder(orderID, MID, TXN_TOKEN, TXN_AMOUNT, CALLBACK_URL);

        TransactionManager transactionManager = new TransactionManager(Order, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle bundle) {
                handlePayTmTransactionResponse(bundle);
            }

            // This and the following error callbacks only log, so the activity stays on screen
            // after them.
            @Override
            public void networkNotAvailable() {
                Log.e(TAG, "PayTm payment failed, as network is not available.");
            }

            @Override
            public void onErrorProceed(String error) {
                Log.e(TAG, "PayTm payment failed, received error as: " + error);
            }

            @Override
            public void clientAuthenticationFailed(String error) {
                Log.e(TAG, "PayTm payment client authentication failed.");
            }

            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
                Log.e(TAG, "PayTm payment, some UI error occurred.");
            }

            @Override
            public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                Log.e(TAG, "PayTm payment, Error in loading webPage.");
            }

            // A user cancel or an SDK-reported cancel shows a toast and closes this screen without
            // reaching the response screen.
            @Override
            public void onBackPressedCancelTransaction() {
                Toast.makeText(getBaseContext(), "PayTm Transaction is cancelled.", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onTransactionCancel(String s, Bundle bundle) {
                Toast.makeText(getBaseContext(), "PayTm Transaction Failed", Toast.LENGTH_LONG).show();
                finish();
            }
        });

        transactionManager.startTransaction(this, PAYTM_RESPONSE_CODE);
    }

    /**
     * Copies every bundle entry into a JSONObject through JSONObject.wrap. The "response" entry
     * holds a JSON string that is parsed a second time; for example, the value
     * {"STATUS":"TXN_SUCCESS","TXNID":..,"ORDERID":..,"TXNAMOUNT":..} yields those three fields.
     */
    private void handlePayTmTransactionResponse(Bundle bundle) {
        try {
            if (bundle != null) {
                Log.v(TAG, "PayTm (onTransactionResponse) : " + bundle.toString());

                // Converting bundle to JSONObject
                JSONObject outerJsonObject = new JSONObject();
                for (String key : bundle.keySet()) {
                    Object object = JSONObject.wrap(bundle.get(key));
                    outerJsonObject.put(key, object);
                }

                JSONObject responseJson = new JSONObject(outerJsonObject.getString("response"));

                String status = responseJson.getString("STATUS");

                // The comparison ignores case, so "txn_success" also counts as success. Any other
                // status, such as "TXN_FAILURE", shows the failure toast and finishes.
                if(!TextUtils.isEmpty(status) && status.equalsIgnoreCase("TXN_SUCCESS")) {
                    redirectToPaymentResponseScreen(responseJson.getString("TXNID"), responseJson.getString("ORDERID"),
                            responseJson.getString("TXNAMOUNT"));
                } else {
                    Toast.makeText(getBaseContext(), "PayTm Transaction Failed ", Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                Log.e(TAG, "PayTm payment failed, as no response received from PayTm.");
                finish();
            }
        } catch (JSONException e) {
            // Reached if "response", "STATUS" or one of the success fields is missing; the screen
            // then closes.
            Log.e(TAG, "Unable to parse the PayTm payment response.");
            finish();
        }
    }

    /**
     * Passes along the server credentials and the original homeActivity extra so the next screen
     * gets the same context. finish removes this screen from the back stack.
     */
    private void redirectToPaymentResponseScreen(String mTransactionId, String mOrderId, String mAmount) {
        Intent check = new Intent(PaytmPaymentActivity.this, PaymentGatewayResponseActivity.class);

        // PREVIOUS ACTIVITY
        check.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));

        // SERVER CREDENTIALS
        check.putExtra("webUrl", webUrl);
        check.putExtra("customerId", customerId);
        check.putExtra("prefName", prefName);

        check.putExtra("transactionId", mTransactionId);
        check.putExtra("orderId", mOrderId);
        check.putExtra("amount", mAmount);
        // Fixed labels that identify this gateway to the response screen.
        check.putExtra("mode", "PayTM");
        check.putExtra("desc", "Payment received through PayTM");

        startActivity(check);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is 0 on both sides, as noted on the field. A null intent matches
        // nothing, and nothing happens.
        if (requestCode == PAYTM_RESPONSE_CODE && data != null) {
            String response = data.getStringExtra("response");
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    String status = responseJson.getString("STATUS");

                    if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("TXN_SUCCESS")) {
                        redirectToPaymentResponseScreen(responseJson.getString("TXNID"), responseJson.getString("ORDERID"),
                                responseJson.getString("TXNAMOUNT"));
                    } else {
                        Toast.makeText(getBaseContext(), "PayTm Transaction Failed ", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (JSONException e) {
                    // Only the stack trace is printed, so on a parse error the activity stays
                    // open.
                    e.printStackTrace();
                }
            }
            else {
                // A missing or empty response string closes the screen.
                Log.e(TAG, "Received PayTm transaction response as null.");
                finish();
            }
        }
    }

}

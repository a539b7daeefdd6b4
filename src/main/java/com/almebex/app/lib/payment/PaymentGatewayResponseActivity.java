/*
 * Shows a paid transaction's summary as one text block built from the transaction id, order id,
 * amount, mode and description extras of the starting intent.
 */
package com.almebex.app.lib.payment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.almebex.app.lib.R;

public class PaymentGatewayResponseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateway_response);

        // GETTING DATA FROM INTENT
        Intent intent = getIntent();
        TextView details = findViewById(R.id.details);
        // Java string concatenation turns a missing extra into the text null, so an intent without
        // desc ends with a line reading null.
        details.setText("Payment Received"
                + "\nTransaction Id: " + intent.getStringExtra("transactionId")
                + "\nOrder Id: " + intent.getStringExtra("orderId")
                + "\nAmount: " + intent.getStringExtra("amount")
                + "\nMode: " + intent.getStringExtra("mode")
                + "\n" + intent.getStringExtra("desc"));
    }
}

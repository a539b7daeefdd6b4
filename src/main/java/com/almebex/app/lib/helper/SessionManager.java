/*
 * Reads the cart session, order and currency ids from a named private SharedPreferences file; each
 * getter gives an empty string when its key is absent.
 */
package com.almebex.app.lib.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    // Shared Preferences, where the host app's cart keeps its session
    private SharedPreferences pref;

    public SessionManager(Context context, String prefName) {
        pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public String getCartSessionId() {
        return pref.getString("cartSessionId", "");
    }

    public String getCartOrderId() {
        return pref.getString("cartOrderId", "");
    }

    public String getCurrencyId() {
        return pref.getString("currencyId", "");
    }
}

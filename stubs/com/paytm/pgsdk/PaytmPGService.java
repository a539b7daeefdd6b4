// Stand-in for Paytm's SDK, which no registry here serves: only named by a field.
package com.paytm.pgsdk;

/**
 * Empty here, unlike Paytm's SDK class, which has methods.
 */
public class PaytmPGService {
}

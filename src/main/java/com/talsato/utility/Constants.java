/*
 * Holds a transaction endpoint URL and the separators for joining key=value request parameters.
 */
package com.talsato.utility;

public class Constants {

    //FOR CC AVENUE TRANSACTIONS

    public static final String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";

    public static final String PARAMETER_SEP = "&";

    public static final String PARAMETER_EQUALS = "=";

}

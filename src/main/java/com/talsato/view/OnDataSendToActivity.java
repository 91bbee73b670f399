/*
 * Callback that receives a string message together with a method name.
 */
package com.talsato.view;

public interface OnDataSendToActivity {
    public void sendData(String message, String methodname);
}

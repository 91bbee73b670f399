/*
 * Generic callback that receives one response value of type T.
 */
package com.talsato.view;

public interface ResponseListener<T> {
    public void onResponse(T response);
}

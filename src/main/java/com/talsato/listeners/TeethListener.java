/*
 * Callback for a delete action, carrying a position and a teethNumber string.
 */
package com.talsato.listeners;

public interface TeethListener
{
    void onDeleteClicked(int pos,String teethNumber);
}

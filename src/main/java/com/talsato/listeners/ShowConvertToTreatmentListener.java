/*
 * Callback that receives a complaintId when the convert-to-treatment button should show.
 */
package com.talsato.listeners;

public interface ShowConvertToTreatmentListener
{
    void showConvertToTreatmentButton(String complaintId);
}

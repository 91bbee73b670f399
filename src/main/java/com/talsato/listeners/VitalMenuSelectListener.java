/*
 * Callback reporting the position of the selected vital menu entry.
 */
package com.talsato.listeners;

public interface VitalMenuSelectListener
{
    void onVitalMenuSelected(int position);
}

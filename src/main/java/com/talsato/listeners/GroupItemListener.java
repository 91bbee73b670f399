/*
 * Callback for an edit request on a group, carrying its id and name.
 */
package com.talsato.listeners;

public interface GroupItemListener
{
    void onEditGroupClicked(String groupId,String groupName);
}

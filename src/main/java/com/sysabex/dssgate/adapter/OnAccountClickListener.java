/*
 * Click callback shared by both adapters; obj is the clicked item and i its position.
 */
package com.sysabex.dssgate.adapter;

public interface OnAccountClickListener {
    void onItemClick(Object obj, int i);
}

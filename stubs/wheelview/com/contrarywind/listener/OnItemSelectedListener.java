// Stand-in for the contrarywind wheel view library in this project, written from its callers.
package com.contrarywind.listener;

public interface OnItemSelectedListener {

    /**
     * Called when the user has turned the wheel to another item.
     */
    void onItemSelected(int index);
}

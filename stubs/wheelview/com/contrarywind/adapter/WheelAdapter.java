// Stand-in for the contrarywind wheel view library in this project, written from its callers: the
// items that a WheelView shows.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}

/*
 * getLayoutId maps each item to the layout id used for it.
 */
package com.yj.common_library.adapter.base;

public  interface MulitpleTypeSupport<T> {
    int getLayoutId(T item);
}

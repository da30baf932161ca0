/*
 * Callback for an item click at a position, returning a boolean.
 */
package com.yj.common_library.adapter.base;

public interface ItemClickListener {
    /**
     * 类描述：item点击监听
     */
    boolean onItemClick(int position);
}

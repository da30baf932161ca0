/*
 * Callback for a long press on an item, given its position.
 */
package com.yj.common_library.adapter.base;

public interface ItemLongClickListener {
    /**
     * 类描述：item长按监听
     */
    void ItemLongClick(int position);
}

/*
 * View callbacks receiving a result string on success or failure.
 */
package com.yj.common_library.base;

public interface BaseView {
    void success(String result);

    void fail(String result);
}

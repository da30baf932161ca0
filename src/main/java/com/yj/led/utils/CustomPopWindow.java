/*
 * Builds and shows a popup: PopupWindowBuilder collects a content view and a size, create() sets
 * up one PopupWindow from them, and the wrapper forwards show and dismiss calls to that window.
 */
package com.yj.led.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A focusable PopupWindow around a content view; a touch outside or Back closes it. */
public class CustomPopWindow {
    private final PopupWindow window;

    /**
     * Private, so instances come only from PopupWindowBuilder.create().
     */
    private CustomPopWindow(PopupWindow window) {
        this.window = window;
    }

    public void showAsDropDown(View anchor, int xOff, int yOff) {
        window.showAsDropDown(anchor, xOff, yOff);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    public void dissmiss() {
        window.dismiss();
    }

    public static class PopupWindowBuilder {
        private final Context context;
        private View view;
        /**
         * Both dimensions stay wrap content until size() is called, which takes pixels or
         * LayoutParams constants.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        public PopupWindowBuilder(Context context) {
            this.context = context;
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public CustomPopWindow create() {
            // Each create() call builds a new PopupWindow, so a builder can produce several
            // independent popups.
            PopupWindow window = new PopupWindow(context);
            window.setContentView(view);
            window.setWidth(width);
            window.setHeight(height);
            // Focusable lets the window receive key events such as Back.
            window.setFocusable(true);
            window.setOutsideTouchable(true);
            // Color 0 is fully transparent, so nothing is drawn behind the content view.
            window.setBackgroundDrawable(new ColorDrawable(0));
            return new CustomPopWindow(window);
        }
    }
}

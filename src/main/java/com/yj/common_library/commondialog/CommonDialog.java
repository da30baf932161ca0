/*
 * Builder stores a content view, a size and a cancel flag; show creates the dialog, shows it, then
 * sizes its window.
 */
package com.yj.common_library.commondialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import android.app.Dialog;

/**
 * A dialog without title that shows one custom view at an explicit width and height.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, and setContentView is only
        // called later, in Builder.show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Takes pixel sizes or LayoutParams constants such as MATCH_PARENT; both default to
         * WRAP_CONTENT.
         */
        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CommonDialog show() {
            CommonDialog dialog = new CommonDialog(context);
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            dialog.show();
            // getWindow can return null, and then the dialog keeps its theme size.
            Window window = dialog.getWindow();
            if (window != null) {
                // The size is set after show, once the window exists, so the dialog theme's layout
                // does not override it.
                window.setLayout(width, height);
            }
            return dialog;
        }
    }
}

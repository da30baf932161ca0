/*
 * Shows AlertDialogs built from a caller's layout of NumberPickers and passes the picked values on
 * when OK is pressed. picker sets the range and two-digit format of each picker, so the layout
 * must contain every id it looks up. Results go to the context when it implements OnClick,
 * otherwise to the listener set through setOnClick on the single instance. Cancel and dismissal
 * report nothing.
 */
package com.yj.led.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.yj.led.R;

import java.util.Locale;

/**
 * Picker dialogs of the settings screens. A context that implements OnClick gets the result,
 * else the listener set with setOnClick.
 */
public class DialogUtil {
    /**
     * There is only one instance, so a listener set with setOnClick stays in place for every later
     * dialog until it is replaced.
     */
    private static final DialogUtil instance = new DialogUtil();
    private OnClick onClick;

    public static DialogUtil getInstance() {
        return instance;
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    /**
     * A brightness period: time "HH:MM" and brightness 1-15, starting from [time]/[value] when
     * given. OK calls onBtnClick(id, time, value, 0, position).
     */
    public void showBrightnessDialog(Context context, int layoutId, boolean cancelable, boolean cancelOnTouchOutside,
                                     String time, String value, int id, int position) {
        // This is captured when the dialog is shown. When the context is not an OnClick, the
        // onClick field is read only when OK is pressed, so a listener set after showing still
        // gets the result.
        final OnClick listener = context instanceof OnClick ? (OnClick) context : null;
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        NumberPicker hour = picker(view, R.id.np_hour, 0, 23);
        NumberPicker minute = picker(view, R.id.np_minute, 0, 59);
        NumberPicker brightness = picker(view, R.id.np_value, 1, 15);
        // The time is used only when it is digits, a colon and digits: "07:30" sets 7 and 30. Any
        // other text leaves both pickers at their minimum of 0.
        if (time != null && time.matches("\\d+:\\d+")) {
            hour.setValue(Integer.parseInt(time.split(":")[0]));
            minute.setValue(Integer.parseInt(time.split(":")[1]));
        }
        // A value that is not all digits leaves the brightness at its minimum of 1.
        if (value != null && value.matches("\\d+")) brightness.setValue(Integer.parseInt(value));
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.brightness)
                .setView(view)
                .setCancelable(cancelable)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (d, which) -> {
                    OnClick target = listener != null ? listener : onClick;
                    if (target != null) {
                        // The time is rebuilt with two-digit fields, so 7 and 5 become "07:05".
                        // The flag argument passed here is always 0.
                        target.onBtnClick(id, String.format(Locale.US, "%02d:%02d", hour.getValue(), minute.getValue()),
                                String.valueOf(brightness.getValue()), 0, position);
                    }
                })
                .create();
        // This is set on the created dialog because AlertDialog.Builder has no setter for closing
        // on an outside touch.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }

    /** Hour and minute; OK calls onClickRowSelect(hour, minute). */
    public void showRowSelector(Context context, int layoutId, boolean cancelable) {
        final OnClick listener = context instanceof OnClick ? (OnClick) context : null;
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        NumberPicker hour = picker(view, R.id.np_hour, 0, 23);
        NumberPicker minute = picker(view, R.id.np_minute, 0, 59);
        new AlertDialog.Builder(context)
                .setTitle(R.string.select_time)
                .setView(view)
                .setCancelable(cancelable)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (d, which) -> {
                    OnClick target = listener != null ? listener : onClick;
                    if (target != null) target.onClickRowSelect(hour.getValue(), minute.getValue());
                })
                .show();
    }

    /**
     * Looks up the picker in the inflated view, sets its inclusive range and shows each number
     * with at least two digits, so 5 appears as "05".
     */
    private static NumberPicker picker(View view, int id, int min, int max) {
        NumberPicker picker = view.findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setFormatter(v -> String.format(Locale.US, "%02d", v));
        return picker;
    }

    /**
     * Receives dialog results: showBrightnessDialog calls onBtnClick and showRowSelector calls
     * onClickRowSelect.
     */
    public interface OnClick {
        void onBtnClick(int id, String time, String value, int flag, int position);

        void onClickRowSelect(int hour, int minute);

        void onClickSelect(int value);
    }
}

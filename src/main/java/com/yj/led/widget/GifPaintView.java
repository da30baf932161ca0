/*
 * Declares an empty class with no fields or methods in it.
 */
package com.yj.led.widget;

public class GifPaintView {
}

package com.yj.led.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One graffiti stroke: start point, the points it passed, end point, and the pen it was drawn with.
 * paintColor holds DrawingView's paint-type code, not a colour.
 */
public class PointBean {
    private float x;
    private float y;
    private List<Points> points;
    private float endX;
    private float endY;
    private boolean eraser;
    private int paintColor;
    private float paintWidth;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public List<Points> getPoints() {
        return points;
    }

    /**
     * Keeps a copy, because DrawingView clears and reuses its list after each stroke.
     */
    public void setPoints(List<Points> points) {
        this.points = new ArrayList<>(points);
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }

    public boolean isEraser() {
        return eraser;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public float getPaintWidth() {
        return paintWidth;
    }

    public void setPaintWidth(float paintWidth) {
        this.paintWidth = paintWidth;
    }

    public static class Points {
        private float tx;
        private float ty;

        public Points(float tx, float ty) {
            this.tx = tx;
            this.ty = ty;
        }

        public float getTx() {
            return tx;
        }

        public float getTy() {
            return ty;
        }
    }
}

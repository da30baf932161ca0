/*
 * Holds a nested record of sno plus ack, where ack wraps param_dev: fourteen int settings and the
 * integer list data_out. Each level overrides toString and calls the next, so printing the outer
 * bean prints the whole tree, for example
 * ScreenDateBean{ack=AckBean{param_dev=ParamDevBean{width=64, height=32, ...}}, sno=7}. ack and
 * param_dev start null and print as null until set.
 */
package com.yj.led.bean.date;

import java.util.List;

public class ScreenDateBean {

    private AckBean ack;
    /**
     * A long here, while ShufflingBean uses int and DeviceInfoBean uses String for the field of
     * the same name.
     */
    private long sno;

    public AckBean getAck() {
        return ack;
    }

    public void setAck(AckBean ack) {
        this.ack = ack;
    }

    public long getSno() {
        return sno;
    }

    public void setSno(long sno) {
        this.sno = sno;
    }

    /**
     * ack is appended through AckBean.toString; a null ack appears as ack=null instead of
     * throwing, because string concatenation turns null into the word null.
     */
    @Override
    public String toString() {
        return "ScreenDateBean{" +
                "ack=" + ack +
                ", sno=" + sno +
                '}';
    }

    /**
     * Single-field layer between the outer bean and param_dev; getParam_dev returns null until
     * setParam_dev is called.
     */
    public static class AckBean {
        private ParamDevBean param_dev;

        public ParamDevBean getParam_dev() {
            return param_dev;
        }

        public void setParam_dev(ParamDevBean param_dev) {
            this.param_dev = param_dev;
        }

        @Override
        public String toString() {
            return "AckBean{" +
                    "param_dev=" + param_dev +
                    '}';
        }

        /**
         * Every int field starts at 0 and every setter stores its argument unchecked, so a 0 read
         * back can mean either never set or explicitly set to 0.
         */
        public static class ParamDevBean {
            /**
             * Plain ints with no link to PictureDateBean's defaults of 64; a fresh bean holds 0
             * for both width and height.
             */
            private int width;
            private int height;
            private int polar_data;
            private int polar_oe;
            private int type_color;
            private int gray;
            private int decoder;
            private int type_scan;
            private int line_bank;
            private int segment;
            private int delay_frame;
            private int rate_frame;
            private int backgroup;
            private int count_io;
            /**
             * Starts null; getter and setter pass the same List reference through without copying,
             * so edits a caller makes after setData_out show up in this bean and in its toString.
             */
            private List<Integer> data_out;

            public int getWidth() {
                return width;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public int getHeight() {
                return height;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public int getPolar_data() {
                return polar_data;
            }

            public void setPolar_data(int polar_data) {
                this.polar_data = polar_data;
            }

            public int getPolar_oe() {
                return polar_oe;
            }

            public void setPolar_oe(int polar_oe) {
                this.polar_oe = polar_oe;
            }

            public int getType_color() {
                return type_color;
            }

            public void setType_color(int type_color) {
                this.type_color = type_color;
            }

            public int getGray() {
                return gray;
            }

            public void setGray(int gray) {
                this.gray = gray;
            }

            public int getDecoder() {
                return decoder;
            }

            public void setDecoder(int decoder) {
                this.decoder = decoder;
            }

            public int getType_scan() {
                return type_scan;
            }

            public void setType_scan(int type_scan) {
                this.type_scan = type_scan;
            }

            public int getLine_bank() {
                return line_bank;
            }

            public void setLine_bank(int line_bank) {
                this.line_bank = line_bank;
            }

            public int getSegment() {
                return segment;
            }

            public void setSegment(int segment) {
                this.segment = segment;
            }

            public int getDelay_frame() {
                return delay_frame;
            }

            public void setDelay_frame(int delay_frame) {
                this.delay_frame = delay_frame;
            }

            public int getRate_frame() {
                return rate_frame;
            }

            public void setRate_frame(int rate_frame) {
                this.rate_frame = rate_frame;
            }

            public int getBackgroup() {
                return backgroup;
            }

            public void setBackgroup(int backgroup) {
                this.backgroup = backgroup;
            }

            public int getCount_io() {
                return count_io;
            }

            public void setCount_io(int count_io) {
                this.count_io = count_io;
            }

            public List<Integer> getData_out() {
                return data_out;
            }

            public void setData_out(List<Integer> data_out) {
                this.data_out = data_out;
            }

            /**
             * Prints fields in declaration order; data_out uses the list's own toString, so an
             * ArrayList of 1 and 2 prints as data_out=[1, 2] and a null list as data_out=null.
             */
            @Override
            public String toString() {
                return "ParamDevBean{" +
                        "width=" + width +
                        ", height=" + height +
                        ", polar_data=" + polar_data +
                        ", polar_oe=" + polar_oe +
                        ", type_color=" + type_color +
                        ", gray=" + gray +
                        ", decoder=" + decoder +
                        ", type_scan=" + type_scan +
                        ", line_bank=" + line_bank +
                        ", segment=" + segment +
                        ", delay_frame=" + delay_frame +
                        ", rate_frame=" + rate_frame +
                        ", backgroup=" + backgroup +
                        ", count_io=" + count_io +
                        ", data_out=" + data_out +
                        '}';
            }
        }
    }
}

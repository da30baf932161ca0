/*
 * Describes a picture program as a tree of beans: the outer bean holds sno, ids_dev and
 * pkts_program; PktsProgramBean holds program-wide settings in PropertyProBean plus a list of
 * regions; each ListRegionBean has an InfoPosBean and a list of items; each ListItemBean has an
 * InfoAnimateBean and the zip_bmp string. Every int field gets an explicit starting value from its
 * initialiser, while every nested bean, every list, ids_dev and zip_bmp start null and stay so
 * until their setters are called.
 */
package com.yj.led.bean.date;

import java.util.List;

/**
 * 设置设备图片
 *
 */
public class PictureDateBean {

    /**
     * Starts at 65545 instead of Java's default 0; setSno overwrites it.
     */
    private int sno = 65545;
    /**
     * Spelled ids_dev here, where the other beans use id_dev; it starts null and toString prints
     * it as null until it is set.
     */
    private String ids_dev;
    private PktsProgramBean pkts_program;

    public PictureDateBean() {
    }

    public int getSno() {
        return sno;
    }

    public void setSno(int sno) {
        this.sno = sno;
    }

    public String getIds_dev() {
        return ids_dev;
    }

    public void setIds_dev(String ids_dev) {
        this.ids_dev = ids_dev;
    }

    public PktsProgramBean getPkts_program() {
        return pkts_program;
    }

    public void setPkts_program(PktsProgramBean pkts_program) {
        this.pkts_program = pkts_program;
    }

    /**
     * pkts_program is appended via its toString; PktsProgramBean does not override it, so this
     * prints Object's default class name and hash rather than the program's fields.
     */
    @Override
    public String toString() {
        return "PictureDateBean{" +
                "sno=" + sno +
                ", ids_dev='" + ids_dev + '\'' +
                ", pkts_program=" + pkts_program +
                '}';
    }

    /**
     * Program level: id_pro starts at 10 and data_save at 0, while property_pro and list_region
     * start null.
     */
    public static class PktsProgramBean {
        private int id_pro = 10;
        private PropertyProBean property_pro;
        /**
         * Separate from ListRegionBean.data_save despite the same name and default; setting one
         * leaves the other unchanged.
         */
        private int data_save = 0;
        /**
         * Stored and returned by reference, so a caller that adds to the list after setList_region
         * changes what this bean holds.
         */
        private List<ListRegionBean> list_region;

        public int getId_pro() {
            return id_pro;
        }

        public void setId_pro(int id_pro) {
            this.id_pro = id_pro;
        }

        public PropertyProBean getProperty_pro() {
            return property_pro;
        }

        public void setProperty_pro(PropertyProBean property_pro) {
            this.property_pro = property_pro;
        }

        public int getData_save() {
            return data_save;
        }

        public void setData_save(int data_save) {
            this.data_save = data_save;
        }

        public List<ListRegionBean> getList_region() {
            return list_region;
        }

        public void setList_region(List<ListRegionBean> list_region) {
            this.list_region = list_region;
        }

        /**
         * Starts as type_pro 0, time_sync_ex 0, width 64, height 64, gray 4, time_sync 3,
         * type_color 3, play_loop 1 and send_gif_src 0; setters accept any int without range
         * checks.
         */
        public static class PropertyProBean {
            private int type_pro = 0;
            private int time_sync_ex = 0;
            /**
             * Matches InfoPosBean's default w and h of 64, but the values are not linked: setting
             * width or height here leaves every region's w and h as they were.
             */
            private int width = 64;
            private int height = 64;
            private int gray = 4;
            private int time_sync = 3;
            private int type_color = 3;
            private int play_loop = 1;
            private int send_gif_src = 0;

            public int getType_pro() {
                return type_pro;
            }

            public void setType_pro(int type_pro) {
                this.type_pro = type_pro;
            }

            public int getTime_sync_ex() {
                return time_sync_ex;
            }

            public void setTime_sync_ex(int time_sync_ex) {
                this.time_sync_ex = time_sync_ex;
            }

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

            public int getGray() {
                return gray;
            }

            public void setGray(int gray) {
                this.gray = gray;
            }

            public int getTime_sync() {
                return time_sync;
            }

            public void setTime_sync(int time_sync) {
                this.time_sync = time_sync;
            }

            public int getType_color() {
                return type_color;
            }

            public void setType_color(int type_color) {
                this.type_color = type_color;
            }

            public int getPlay_loop() {
                return play_loop;
            }

            public void setPlay_loop(int play_loop) {
                this.play_loop = play_loop;
            }
        }

        /**
         * One region: info_pos and list_item start null and data_save starts at 0.
         */
        public static class ListRegionBean {
            private InfoPosBean info_pos;
            private int data_save = 0;
            private List<ListItemBean> list_item;

            public InfoPosBean getInfo_pos() {
                return info_pos;
            }

            public void setInfo_pos(InfoPosBean info_pos) {
                this.info_pos = info_pos;
            }

            public int getData_save() {
                return data_save;
            }

            public void setData_save(int data_save) {
                this.data_save = data_save;
            }

            public List<ListItemBean> getList_item() {
                return list_item;
            }

            public void setList_item(List<ListItemBean> list_item) {
                this.list_item = list_item;
            }

            /**
             * Among its children only ListItemBean and its InfoAnimateBean override toString, so
             * info_pos prints in Object's default form while each item in list_item prints its
             * fields; a null list prints as list_item=null.
             */
            @Override
            public String toString() {
                return "ListRegionBean{" +
                        "info_pos=" + info_pos +
                        ", data_save=" + data_save +
                        ", list_item=" + list_item +
                        '}';
            }

            /**
             * A fresh InfoPosBean holds x 0, y 0, w 64 and h 64, the same 64 as PropertyProBean's
             * default width and height.
             */
            public static class InfoPosBean {
                private int y = 0;
                private int x = 0;
                private int w = 64;
                private int h = 64;


                public int getY() {
                    return y;
                }

                public void setY(int y) {
                    this.y = y;
                }

                public int getX() {
                    return x;
                }

                public void setX(int x) {
                    this.x = x;
                }

                public int getW() {
                    return w;
                }

                public void setW(int w) {
                    this.w = w;
                }

                public int getH() {
                    return h;
                }

                public void setH(int h) {
                    this.h = h;
                }
            }

            /**
             * One item: type_item starts as "graphic", and info_animate and zip_bmp start null.
             */
            public static class ListItemBean {
                private String type_item = "graphic";
                private InfoAnimateBean info_animate;
                /**
                 * Kept exactly as passed to setZip_bmp; nothing here encodes, decodes or checks
                 * the string.
                 */
                private String zip_bmp;

                public InfoAnimateBean getInfo_animate() {
                    return info_animate;
                }

                public void setInfo_animate(InfoAnimateBean info_animate) {
                    this.info_animate = info_animate;
                }

                public String getZip_bmp() {
                    return zip_bmp;
                }

                public void setZip_bmp(String zip_bmp) {
                    this.zip_bmp = zip_bmp;
                }

                public String getType_item() {
                    return type_item;
                }

                public void setType_item(String type_item) {
                    this.type_item = type_item;
                }

                /**
                 * Example with info_animate set to a new InfoAnimateBean and nothing else changed:
                 * ListItemBean{info_animate=InfoAnimateBean{speed=10, model_normal=1,
                 * time_stay=3}, zip_bmp='null', type_item='graphic'}; the null zip_bmp prints as
                 * the word null inside the quotes.
                 */
                @Override
                public String toString() {
                    return "ListItemBean{" +
                            "info_animate=" + info_animate +
                            ", zip_bmp='" + zip_bmp + '\'' +
                            ", type_item='" + type_item + '\'' +
                            '}';
                }

                /**
                 * Animation settings starting at speed 10, model_normal 1 and time_stay 3; setters
                 * store any int, including 0 or negatives.
                 */
                public static class InfoAnimateBean {
                    private int speed = 10;
                    private int model_normal = 1;
                    private int time_stay = 3;

                    public int getSpeed() {
                        return speed;
                    }

                    public void setSpeed(int speed) {
                        this.speed = speed;
                    }

                    public int getModel_normal() {
                        return model_normal;
                    }

                    public void setModel_normal(int model_normal) {
                        this.model_normal = model_normal;
                    }

                    public int getTime_stay() {
                        return time_stay;
                    }

                    public void setTime_stay(int time_stay) {
                        this.time_stay = time_stay;
                    }

                    /**
                     * Prints current values in declaration order, so after setSpeed(5) a fresh
                     * bean shows InfoAnimateBean{speed=5, model_normal=1, time_stay=3}.
                     */
                    @Override
                    public String toString() {
                        return "InfoAnimateBean{" +
                                "speed=" + speed +
                                ", model_normal=" + model_normal +
                                ", time_stay=" + time_stay +
                                '}';
                    }
                }
            }
        }
    }
}

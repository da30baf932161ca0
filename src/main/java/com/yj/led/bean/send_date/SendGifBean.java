/*
 * Describes the nested payload for a GIF program: sno and ids_dev strings wrap one program, which
 * holds size and type settings plus a list of regions, each region being a rectangle with a list
 * of items. Callers fill the tree from the top down through setters and create each nested static
 * class themselves; nothing here builds children, so unset object and list fields stay null.
 * Several item fields have initializers, so a newly created item, animation block or border block
 * already carries those values.
 */
package com.yj.led.bean.send_date;

import com.yj.led.utils.Constant;

import java.util.List;

//同步节目
public class SendGifBean {

    /**
     * Read from Constant.INSTANCE once, when each instance is created; a later change there is not
     * seen by this object unless setSno is called.
     */
    private String sno = Constant.INSTANCE.getSno();
    private PktsProgramBean pkts_program;
    /**
     * Follows the same rule as sno: the value is taken from Constant.INSTANCE at construction
     * time.
     */
    private String ids_dev = Constant.INSTANCE.getDev_id();

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public PktsProgramBean getPkts_program() {
        return pkts_program;
    }

    public void setPkts_program(PktsProgramBean pkts_program) {
        this.pkts_program = pkts_program;
    }

    public String getIds_dev() {
        return ids_dev;
    }

    public void setIds_dev(String ids_dev) {
        this.ids_dev = ids_dev;
    }

    /**
     * One program: an integer id, one property block and an ordered list of regions.
     */
    public static class PktsProgramBean {

        /**
         * id_pro is a primitive, so an unset program id reads as 0.
         */
        private int id_pro;
        private PropertyProBean property_pro;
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

        public List<ListRegionBean> getList_region() {
            return list_region;
        }

        /**
         * Stores the caller's list object itself, so later adds or removes on that list show up
         * here.
         */
        public void setList_region(List<ListRegionBean> list_region) {
            this.list_region = list_region;
        }

        /**
         * Program-wide integers; all start at 0, type_pro included, since its explicit initializer
         * also sets 0.
         */
        public static class PropertyProBean {

            private int width;
            private int height;
            private int type_bg;
            private int type_color;
            private int play_loop;
            private int send_gif_src;
            private int type_pro=0;
            private int gray;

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

            public int getWidth() {
                return width;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public int getType_bg() {
                return type_bg;
            }

            public void setType_bg(int type_bg) {
                this.type_bg = type_bg;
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

            public int getSend_gif_src() {
                return send_gif_src;
            }

            public void setSend_gif_src(int send_gif_src) {
                this.send_gif_src = send_gif_src;
            }

            public int getType_pro() {
                return type_pro;
            }

            public void setType_pro(int type_pro) {
                this.type_pro = type_pro;
            }
        }

        /**
         * A region pairs a position rectangle with its items; info_pos and list_item are both null
         * until set.
         */
        public static class ListRegionBean {

            private InfoPosBean info_pos;
            /**
             * Items keep list order, and this class also accepts an empty list.
             */
            private List<ListItemBean> list_item;

            public List<ListItemBean> getList_item() {
                return list_item;
            }

            public InfoPosBean getInfo_pos() {
                return info_pos;
            }

            public void setInfo_pos(InfoPosBean info_pos) {
                this.info_pos = info_pos;
            }

            public void setList_item(List<ListItemBean> list_item) {
                this.list_item = list_item;
            }

            /**
             * Rectangle with an x and y origin and a w and h size, all ints starting at 0; nothing
             * here keeps w or h positive or within the program's width and height.
             */
            public static class InfoPosBean {

                private int x;
                private int y;
                private int w;
                private int h;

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
             * One item in a region; it can hold both a zip_gif string and a zip_bmp string, and
             * this class requires neither.
             */
            public static class ListItemBean {

                private String zip_gif;
                private int data_save;
                private InfoAnimateBean info_animate;
                private InfoBorderBean info_border;
                private String zip_bmp;
                /**
                 * Defaults to the string graphic, so an item created without calling setType_item
                 * carries that value.
                 */
                private String type_item = "graphic";
                /**
                 * isGif is an int starting at 1, not a boolean; because the getter is named
                 * getIsGif, JavaBeans tools see a property named isGif.
                 */
                private int isGif = 1;
                /**
                 * Per-frame values kept in list order; null until set, and no length check ties
                 * the list to the frames in zip_gif.
                 */
                private List<Integer> delay_frame;

                public String getZip_bmp() {
                    return zip_bmp;
                }

                public void setZip_bmp(String zip_bmp) {
                    this.zip_bmp = zip_bmp;
                }

                public String getZip_gif() {
                    return zip_gif;
                }

                public void setZip_gif(String zip_gif) {
                    this.zip_gif = zip_gif;
                }

                public int getData_save() {
                    return data_save;
                }

                public void setData_save(int data_save) {
                    this.data_save = data_save;
                }

                public InfoAnimateBean getInfo_animate() {
                    return info_animate;
                }

                public void setInfo_animate(InfoAnimateBean info_animate) {
                    this.info_animate = info_animate;
                }

                public String getType_item() {
                    return type_item;
                }

                public void setType_item(String type_item) {
                    this.type_item = type_item;
                }

                public int getIsGif() {
                    return isGif;
                }

                public void setIsGif(int isGif) {
                    this.isGif = isGif;
                }

                public InfoBorderBean getInfo_border() {
                    return info_border;
                }

                public void setInfo_border(InfoBorderBean info_border) {
                    this.info_border = info_border;
                }

                public List<Integer> getDelay_frame() {
                    return delay_frame;
                }

                /**
                 * Stores the list reference as given, with no copy and no null check.
                 */
                public void setDelay_frame(List<Integer> delay_frame) {
                    this.delay_frame = delay_frame;
                }

                /**
                 * Animation settings with defaults speed 1, model_normal 1 and time_stay 3, so a
                 * new InfoAnimateBean left unchanged carries those three numbers.
                 */
                public static class InfoAnimateBean {

                    private int speed = 1;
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
                }

                /**
                 * Border settings that start as type fixed and fixed_value 0; type is a free
                 * string and is not checked against any set of values.
                 */
                public static class InfoBorderBean {

                    private String type = "fixed";
                    private int fixed_value = 0;

                    public String getType() {
                        return type;
                    }

                    public void setType(String type) {
                        this.type = type;
                    }

                    public int getFixed_value() {
                        return fixed_value;
                    }

                    public void setFixed_value(int fixed_value) {
                        this.fixed_value = fixed_value;
                    }
                }
            }
        }
    }
}

/*
 * Describes the nested payload for a picture program, with the same outer shape as SendGifBean:
 * sno and ids_dev strings, one program with a property block and regions, and each region a
 * rectangle with items. The leaves differ: an item carries only a zip_bmp string, the animation
 * block has boxed fields with no defaults plus size_interval and model_continue, and the property
 * block has time_sync_ex instead of type_bg. Callers create and attach every nested object
 * themselves, from the top down through setters; unset objects and lists stay null.
 */
package com.yj.led.bean.send_date;

import com.yj.led.utils.Constant;

import java.util.List;

//同步节目
public class SendPictureBean {

    /**
     * Taken from Constant.INSTANCE once per instance at construction; later changes there are not
     * reflected unless the setters are called.
     */
    private String sno = Constant.INSTANCE.getSno();
    /**
     * Taken from Constant.INSTANCE at construction, in the same way as sno.
     */
    private String ids_dev = Constant.INSTANCE.getDev_id();

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public String getIds_dev() {
        return ids_dev;
    }

    public void setIds_dev(String ids_dev) {
        this.ids_dev = ids_dev;
    }

    /**
     * Declared after the accessors above, which has no effect on behaviour; it stays null until
     * setPkts_program is called.
     */
    private PktsProgramBean pkts_program;

    public PktsProgramBean getPkts_program() {
        return pkts_program;
    }

    public void setPkts_program(PktsProgramBean pkts_program) {
        this.pkts_program = pkts_program;
    }

    /**
     * These nested classes share names with those in SendGifBean but are separate types, so an
     * object of one cannot be passed where the other is expected.
     */
    public static class PktsProgramBean {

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
         * Keeps the caller's list object itself, so later changes to that list show through.
         */
        public void setList_region(List<ListRegionBean> list_region) {
            this.list_region = list_region;
        }

        /**
         * Program-wide ints, all 0 until set; the explicit 0 for type_pro matches the default.
         */
        public static class PropertyProBean {

            private int width;
            private int height;
            private int gray;
            private int type_color;
            private int play_loop;
            private int type_pro=0;
            private int send_gif_src;
            /**
             * time_sync_ex exists only in this property block, not in the one in SendGifBean.
             */
            private int time_sync_ex;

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
         * A region pairs a rectangle with the items listed in it; both are null until set.
         */
        public static class ListRegionBean {

            private InfoPosBean info_pos;
            private List<ListItemBean> list_item;

            public InfoPosBean getInfo_pos() {
                return info_pos;
            }

            public void setInfo_pos(InfoPosBean info_pos) {
                this.info_pos = info_pos;
            }

            public List<ListItemBean> getList_item() {
                return list_item;
            }

            /**
             * Stores the list as given; null is accepted and kept.
             */
            public void setList_item(List<ListItemBean> list_item) {
                this.list_item = list_item;
            }

            /**
             * x and y origin with w and h size, as ints starting at 0; nothing here keeps the
             * rectangle within the program's width and height.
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
             * One picture item: a zip_bmp string plus animation and border blocks; type_item
             * starts as graphic.
             */
            public static class ListItemBean {

                private String zip_bmp;
                private InfoAnimateBean info_animate;
                private InfoBorderBean info_border;
                private String type_item = "graphic";
                /**
                 * data_save is an int, so it reads 0 until set.
                 */
                private int data_save;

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

                public InfoBorderBean getInfo_border() {
                    return info_border;
                }

                public void setInfo_border(InfoBorderBean info_border) {
                    this.info_border = info_border;
                }

                public String getType_item() {
                    return type_item;
                }

                public void setType_item(String type_item) {
                    this.type_item = type_item;
                }

                public int getData_save() {
                    return data_save;
                }

                public void setData_save(int data_save) {
                    this.data_save = data_save;
                }

                /**
                 * All fields are boxed and start null, unlike the GIF animation block, whose
                 * fields default to 1, 1 and 3; an item given a new InfoAnimateBean carries no
                 * values until each one is set.
                 */
                public static class InfoAnimateBean {

                    private Integer speed;
                    private Integer time_stay;
                    private Integer size_interval;
                    private Integer model_normal;
                    /**
                     * model_continue is a String, while the other animation fields are Integers.
                     */
                    private String model_continue;

                    public Integer getSpeed() {
                        return speed;
                    }

                    public void setSpeed(Integer speed) {
                        this.speed = speed;
                    }

                    public Integer getTime_stay() {
                        return time_stay;
                    }

                    public void setTime_stay(Integer time_stay) {
                        this.time_stay = time_stay;
                    }

                    public Integer getSize_interval() {
                        return size_interval;
                    }

                    public void setSize_interval(Integer size_interval) {
                        this.size_interval = size_interval;
                    }

                    public Integer getModel_normal() {
                        return model_normal;
                    }

                    public void setModel_normal(Integer model_normal) {
                        this.model_normal = model_normal;
                    }

                    public String getModel_continue() {
                        return model_continue;
                    }

                    public void setModel_continue(String model_continue) {
                        this.model_continue = model_continue;
                    }
                }

                /**
                 * type starts as fixed; fixed_value has no initializer but, as an int, still
                 * starts at 0, the same as in the GIF border block.
                 */
                public static class InfoBorderBean {

                    private String type = "fixed";
                    private int fixed_value;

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

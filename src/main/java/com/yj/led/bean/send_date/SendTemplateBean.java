/*
 * Holds the nested data for one send request as plain mutable holders. The outer object carries
 * sno and id_dev, both read from Constant.INSTANCE, plus one program. The program carries an id, a
 * property block and a list of regions. Each region has a position, a background and a list of
 * items, and each item can hold text runs, an animation block and a border block. There is no
 * logic beyond defaults and accessors. Callers build the tree top-down with setters, and anything
 * left unset keeps its Java default: null for object and boxed fields, 0 for int fields.
 */
package com.yj.led.bean.send_date;

import com.yj.led.utils.Constant;

import java.util.List;

public class SendTemplateBean {

    /**
     * Read from Constant.INSTANCE once per instance, while the field initializers run during
     * construction. A later change in Constant does not reach a bean that was already built, and
     * setSno replaces the value outright.
     */
    private String sno = Constant.INSTANCE.getSno();
    /**
     * Null until setPkts_program is called, so anything reading it must handle null or set it
     * first.
     */
    private PktsProgramBean pkts_program;
    /**
     * Captured the same way as sno: the value Constant.INSTANCE reports at construction time.
     * setId_dev overrides it for this instance only.
     */
    private String id_dev=Constant.INSTANCE.getDev_id();



    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    /**
     * Returns the held program object itself, so changes made through the result change this bean.
     */
    public PktsProgramBean getPkts_program() {
        return pkts_program;
    }

    public void setPkts_program(PktsProgramBean pkts_program) {
        this.pkts_program = pkts_program;
    }

    public String getId_dev() {
        return id_dev;
    }

    public void setId_dev(String id_dev) {
        this.id_dev = id_dev;
    }

    /**
     * Program level of the tree, linking one property block and the list of regions. Neither is
     * created here, so both start null.
     */
    public static class PktsProgramBean {

        /**
         * Primitive int, so it reads 0 when never set; a real id of 0 cannot be told apart from an
         * unset one.
         */
        private int id_pro;
        private PropertyProBean property_pro;
        /**
         * Null until set. The getter and setter pass the same List reference through without
         * copying, so adding a region to the returned list adds it to this program.
         */
        private List<ListRegionBean> list_region;

        public PropertyProBean getProperty_pro() {
            return property_pro;
        }

        public void setProperty_pro(PropertyProBean property_pro) {
            this.property_pro = property_pro;
        }

        public int getId_pro() {
            return id_pro;
        }

        public void setId_pro(int id_pro) {
            this.id_pro = id_pro;
        }

        public List<ListRegionBean> getList_region() {
            return list_region;
        }

        public void setList_region(List<ListRegionBean> list_region) {
            this.list_region = list_region;
        }
        /**
         * Flat set of program-wide settings. Every field is a primitive int except play_loop, so a
         * fresh instance reports 0 for all of them.
         */
        public static class PropertyProBean {

            private int type_color;
            private int type_bg;
            private int gray;
            private int width;
            private int height;
            /**
             * The only boxed field in this block. It stays null until setPlay_loop is called,
             * whereas the int fields beside it fall back to 0.
             */
            private Integer play_loop;
            private int send_gif_src;
            /**
             * The explicit 0 matches the int default. Remove it and a new instance behaves the
             * same.
             */
            private int type_pro=0;
            public int getHeight() {
                return height;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public int getWidth() {
                return width;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public int getType_color() {
                return type_color;
            }

            public void setType_color(int type_color) {
                this.type_color = type_color;
            }

            public int getType_bg() {
                return type_bg;
            }

            public void setType_bg(int type_bg) {
                this.type_bg = type_bg;
            }

            public Integer getPlay_loop() {
                return play_loop;
            }

            public void setPlay_loop(Integer play_loop) {
                this.play_loop = play_loop;
            }

            public int getGray() {
                return gray;
            }

            public void setGray(int gray) {
                this.gray = gray;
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
         * One region of the program. It has a position, an optional background and its own list of
         * items, and the three are set independently.
         */
        public static class ListRegionBean {

            private InfoPosBean info_pos;
            /**
             * Boxed, so an unset background reads as null rather than 0. The accessors pass null
             * through unchanged.
             */
            private Integer background;
            /**
             * Null until set; as with list_region, the list is shared with the caller rather than
             * copied.
             */
            private List<ListItemBean> list_item;

            public List<ListItemBean> getList_item() {
                return list_item;
            }

            public void setList_item(List<ListItemBean> list_item) {
                this.list_item = list_item;
            }

            public Integer getBackground() {
                return background;
            }

            public void setBackground(Integer background) {
                this.background = background;
            }

            public InfoPosBean getInfo_pos() {
                return info_pos;
            }

            public void setInfo_pos(InfoPosBean info_pos) {
                this.info_pos = info_pos;
            }

            /**
             * Stores the four ints x, y, w and h. All are 0 until set, and the setters accept any
             * value, negatives included, with no check.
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
             * One element placed inside a region. Apart from type_item, every object and boxed
             * field starts null, so readers must treat each one as optional.
             */
            public static class ListItemBean {

                private String text;
                private String font;
                private Integer size;
                private Integer color;
                /**
                 * Starts as "graphic", so a new item reports that type until setType_item replaces
                 * it.
                 */
                private String type_item="graphic";
                private String align_vertical;
                private String align_horizontal;
                /**
                 * A separate list of text entries, each with its own text and color. It is
                 * independent of this item's own text and color fields, and setting one does not
                 * touch the other.
                 */
                private List<ListTextBean> list_text;
                private InfoAnimateBean info_animate;
                private InfoBorderBean info_border;
                /**
                 * rotate, background, size, color and isGif are all boxed, so each can be null and
                 * stays null unless set.
                 */
                private Integer rotate;
                private Integer background;
                /**
                 * zip_bmp and zip_gif are stored exactly as passed in; nothing here checks or
                 * transforms their content.
                 */
                private String zip_bmp;
                private String zip_gif;
                private Integer isGif;
                /**
                 * Boxed element type, so the list itself can hold null entries as well as being
                 * null as a whole.
                 */
                private List<Integer> delay_frame;

                public String getType_item() {
                    return type_item;
                }

                public void setType_item(String type_item) {
                    this.type_item = type_item;
                }

                public Integer getRotate() {
                    return rotate;
                }

                public void setRotate(Integer rotate) {
                    this.rotate = rotate;
                }

                public Integer getBackground() {
                    return background;
                }

                public void setBackground(Integer background) {
                    this.background = background;
                }

                public InfoBorderBean getInfo_border() {
                    return info_border;
                }

                public void setInfo_border(InfoBorderBean info_border) {
                    this.info_border = info_border;
                }

                public InfoAnimateBean getInfo_animate() {
                    return info_animate;
                }

                public void setInfo_animate(InfoAnimateBean info_animate) {
                    this.info_animate = info_animate;
                }

                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public Integer getColor() {
                    return color;
                }

                public void setColor(Integer color) {
                    this.color = color;
                }

                public Integer getSize() {
                    return size;
                }

                public void setSize(Integer size) {
                    this.size = size;
                }

                public String getFont() {
                    return font;
                }

                public void setFont(String font) {
                    this.font = font;
                }

                public String getAlign_horizontal() {
                    return align_horizontal;
                }

                public void setAlign_horizontal(String align_horizontal) {
                    this.align_horizontal = align_horizontal;
                }

                public String getAlign_vertical() {
                    return align_vertical;
                }

                public void setAlign_vertical(String align_vertical) {
                    this.align_vertical = align_vertical;
                }

                public List<ListTextBean> getList_text() {
                    return list_text;
                }

                public void setList_text(List<ListTextBean> list_text) {
                    this.list_text = list_text;
                }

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

                public Integer getIsGif() {
                    return isGif;
                }

                public void setIsGif(Integer isGif) {
                    this.isGif = isGif;
                }

                public List<Integer> getDelay_frame() {
                    return delay_frame;
                }

                public void setDelay_frame(List<Integer> delay_frame) {
                    this.delay_frame = delay_frame;
                }

                /**
                 * A text-and-color pair. color is a primitive int and reads 0 when never set,
                 * while text stays null.
                 */
                public static class ListTextBean {

                    private String text;
                    private int color;

                    public int getColor() {
                        return color;
                    }

                    public void setColor(int color) {
                        this.color = color;
                    }

                    public String getText() {
                        return text;
                    }

                    public void setText(String text) {
                        this.text = text;
                    }
                }

                /**
                 * Mixes boxed and primitive fields. speed is an int defaulting to 0, and
                 * size_interval and model_continue can be null.
                 */
                public static class InfoAnimateBean {

                    /**
                     * model_normal and time_stay are stored boxed, but their accessors take and
                     * return int. Once set they are never null, but before any set they hold null.
                     */
                    private Integer model_normal;
                    private String model_continue;
                    private Integer time_stay;
                    private Integer size_interval;
                    private int speed;

                    public String getModel_continue() {
                        return model_continue;
                    }

                    public void setModel_continue(String model_continue) {
                        this.model_continue = model_continue;
                    }

                    /**
                     * Unboxes on return, so calling this before setTime_stay throws
                     * NullPointerException. For example, after setTime_stay(5) it returns 5, and
                     * on a fresh instance it throws.
                     */
                    public int getTime_stay() {
                        return time_stay;
                    }

                    public void setTime_stay(int time_stay) {
                        this.time_stay = time_stay;
                    }

                    /**
                     * Boxed on both sides, so null passes through unchanged. This differs from
                     * time_stay and model_normal.
                     */
                    public Integer getSize_interval() {
                        return size_interval;
                    }

                    public void setSize_interval(Integer size_interval) {
                        this.size_interval = size_interval;
                    }

                    public int getSpeed() {
                        return speed;
                    }

                    public void setSpeed(int speed) {
                        this.speed = speed;
                    }

                    /**
                     * Same unboxing as getTime_stay: it throws NullPointerException until
                     * setModel_normal has been called at least once.
                     */
                    public int getModel_normal() {
                        return model_normal;
                    }

                    public void setModel_normal(int model_normal) {
                        this.model_normal = model_normal;
                    }
                }

                /**
                 * type starts as "fixed" and fixed_value as 0. A new border therefore reads
                 * "fixed" with value 0 until changed.
                 */
                public static class InfoBorderBean {

                    private String type="fixed";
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

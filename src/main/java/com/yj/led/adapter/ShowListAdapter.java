/*
 * Binds each ShowListBean into one list row: name, number, selection mark, a circle overlay shown
 * only on circle devices, and a preview image whose loading path depends on the item's numeric
 * type. Types 1, 2, 4 and 5 load the item's file path through Glide with a type-specific error
 * icon. Type 3 decodes a GIF file directly. Type 6 picks between app assets and a cache directory
 * by the path's prefix and extension. Missing files and load exceptions are appended to a log
 * file, but only when that file already exists. Row clicks are forwarded by position to a
 * ShowClickListener, which setListener must supply before any row is tapped.
 */
package com.yj.led.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yj.common_library.adapter.base.RecyclerCommonAdapter;
import com.yj.common_library.adapter.base.ViewHolder;
import com.yj.led.R;
import com.yj.led.bean.ShowListBean;
import com.yj.led.utils.Constant;
import com.yj.led.utils.LogUtils;
import com.yj.led.widget.CircleShape;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Row adapter over ShowListBean items; convert fills one row's views from one item, and the nested
 * interface carries the row's actions back out.
 */
public class ShowListAdapter extends RecyclerCommonAdapter<ShowListBean> {

    /**
     * Receives every click from every row, and must be set before any click arrives.
     */
    private ShowClickListener listener;
    /**
     * Kept because convert needs it for Glide requests, asset access and the cache-directory
     * lookup; the list and layout id go to the base class.
     */
    private Context context;

    public ShowListAdapter(Context context, List<ShowListBean> datas, int layoutId) {
        super(context, datas, layoutId);
        this.context = context;
    }

    /**
     * Fills one row for the item at position. It first cancels any stale Glide request on the
     * preview view, then loads the preview by item.getType(), then stamps the view with position
     * and wires the clicks. A type outside 1 to 6 matches no case, so this bind leaves the preview
     * image untouched.
     */
    @Override
    protected void convert(ViewHolder holder, ShowListBean item, final int position) {
        ImageView chooseImg = holder.getView(R.id.iv_choose);
        GifImageView showImg = holder.getView(R.id.iv_show);
        CircleShape circle = holder.getView(R.id.custom_circle);
        ImageView deleteImg = holder.getView(R.id.iv_show_delete);
        ImageView editImg = holder.getView(R.id.iv_show_edit);
        TextView showName = holder.getView(R.id.tv_name);
        TextView showNumber = holder.getView(R.id.tv_number);


        // The overlay's visibility is set on every bind, in both directions, because a recycled
        // row may still carry the other state.
        if (Constant.INSTANCE.isCircleDevice())
            circle.setVisibility(View.VISIBLE);
        else
            circle.setVisibility(View.GONE);

        showName.setText(item.getName());
        showNumber.setText(item.getNumber());

        // The choose icon's look follows item.isChoose() through the view's selected flag,
        // refreshed on every bind.
        chooseImg.setSelected(item.isChoose());

        // Delete and edit report the position passed to this bind.
        deleteImg.setOnClickListener(v -> listener.delClick(position));

        editImg.setOnClickListener(v -> listener.editClick(position));

        LogUtils.e(item.getPath());

        // The preview view carries the position it was last bound to, under the R.id.iv_show tag
        // key. For example, if a view last bound at position 3 is now bound at position 10, the
        // tags differ, and any Glide request still pending for row 3 is cleared so its image
        // cannot land in row 10. On a fresh view the tag is null and nothing is cleared.
        Object showTag = showImg.getTag(R.id.iv_show);
        if (null != showTag) {
            // The cast holds because the only value stored under this key is the Integer position
            // set near the end of convert.
            int tag = (int) showTag;
            if (tag != position) {
                LogUtils.e("tag = " + tag + " position = " + position);
                Glide.with(context).clear(showImg);
            }
        }

        switch (item.getType()) {
            case 1: // text
                try {
                    // Glide loads asynchronously, so an unreadable file shows up later only as the
                    // error icon. The outer catch sees only exceptions thrown while building the
                    // request or the File.
                    Glide.with(context)
                            .load(item.getPath())
                            .apply(new RequestOptions().error(R.drawable.icon_show_text))
                            .into(showImg);

                    File file = new File(item.getPath());
                    // The existence check runs separately from Glide so that a missing file gets
                    // recorded. The log is only appended to, never created here, so nothing is
                    // written while the log file is absent.
                    if (!file.exists() && Constant.INSTANCE.getLog().exists()) {
                        FileOutputStream outputStream = null;
                        // The inner try handles a failed open or write. The outer try catches an
                        // IOException from close in the finally, so neither failure escapes
                        // convert.
                        try {
                            try {
                                // Passing true opens the log in append mode, so each entry follows
                                // earlier ones; every entry ends with a blank line.
                                outputStream = new FileOutputStream(Constant.INSTANCE.getLog(), true);
                                outputStream.write((item.getName() + " File not Found : " + item.getPath() + "\n\n").getBytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // close runs only if the open succeeded, since outputStream stays
                                // null when the constructor throws.
                                if (null != outputStream)
                                    outputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from starting the load is logged with the item's name and the
                    // exception message, again only into an existing log file.
                    if (Constant.INSTANCE.getLog().exists()) {
                        FileOutputStream outputStream = null;
                        try {
                            try {
                                outputStream = new FileOutputStream(Constant.INSTANCE.getLog(), true);
                                outputStream.write((item.getName() + " " + e.getMessage() + "\n\n").getBytes());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                if (null != outputStream)
                                    outputStream.close();
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                break;

            // Same flow as the text case; only the error icon shown when Glide cannot load the
            // path differs.
            case 2: // picture
                try {
                    Glide.with(context)
                            .load(item.getPath())
                            .apply(new RequestOptions().error(R.drawable.icon_show_picture))
                            .into(showImg);

                    File file = new File(item.getPath());
                    if (!file.exists() && Constant.INSTANCE.getLog().exists()) {
                        FileOutputStream outputStream = null;
                        try {
                            try {
                                outputStream = new FileOutputStream(Constant.INSTANCE.getLog(), true);
                                outputStream.write((item.getName() + " File not Found : " + item.getPath() + "\n\n").getBytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (null != outputStream)
                                    outputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (Constant.INSTANCE.getLog().exists()) {
                        FileOutputStream outputStream = null;
                        try {
                            try {
                                outputStream = new FileOutputStream(Constant.INSTANCE.getLog(), true);
                                outputStream.write((item.getName() + " " + e.getMessage() + "\n\n").getBytes());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                if (null != outputStream)
                                    outputStream.close();
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                break;

            // Same flow as the text case, with the combination error icon.
            case 4: // combination
                try {
                    Glide.with(context)
                            .load(item.getPath())
                            .apply(new RequestOptions().error(R.drawable.icon_show_combianation))
                            .into(showImg);

                    File file = new File(item.getPath());
                    if (!file.exists() && Constant.INSTANCE.getLog().exists()) {
                        FileOutputStream outputStream = null;
                        try {
                            try {
                                outputStream = new FileOutputStream(Constant.INSTANCE.getLog(), true);
                                outputStream.write((item.getName() + " File not Found : " + item.getPath() + "\n\n").getBytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (null != outputStream)
                                    outputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (Constant.INSTANCE.getLog().exists()) {
                        FileOutputStream outputStream = null;
                        try {
                            try {
                                outputStream = new FileOutputStream(Constant.INSTANCE.getLog(), true);
                                outputStream.write((item.getName() + " " + e.getMessage() + "\n\n").getBytes());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                if (null != outputStream)
                                    outputStream.close();
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                break;

            // Unlike the other types, a GIF is decoded directly into a GifDrawable. When the file
            // does not exist, the image is cleared and nothing is logged.
            case 3: // gif file
                try {
                    File file = new File(item.getPath());
                    if (file.exists()) {
                        // The GIF is read and decoded here, synchronously during binding; a file
                        // that cannot be read or decoded throws IOException.
                        GifDrawable gifDrawable = new GifDrawable(file);
                        showImg.setImageDrawable(gifDrawable);
                    } else {
                        // Clearing the drawable keeps a recycled row from showing another item's
                        // image.
                        showImg.setImageDrawable(null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Only a read or decode failure reaches here; a missing file was handled above
                    // without any log entry.
                    if (Constant.INSTANCE.getLog().exists()) {
                        FileOutputStream outputStream = null;
                        try {
                            try {
                                outputStream = new FileOutputStream(Constant.INSTANCE.getLog(), true);
                                outputStream.write((item.getName() + " " + e.getMessage() + "\n\n").getBytes());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                if (null != outputStream)
                                    outputStream.close();
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                break;

            // Same flow as the text case, with the graffiti error icon.
            case 5: // graffiti
                try {
                    Glide.with(context)
                            .load(item.getPath())
                            .apply(new RequestOptions().error(R.drawable.icon_show_graffiti))
                            .into(showImg);

                    File file = new File(item.getPath());
                    if (!file.exists() && Constant.INSTANCE.getLog().exists()) {
                        FileOutputStream outputStream = null;
                        try {
                            try {
                                outputStream = new FileOutputStream(Constant.INSTANCE.getLog(), true);
                                outputStream.write((item.getName() + " File not Found : " + item.getPath() + "\n\n").getBytes());
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (null != outputStream)
                                    outputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (Constant.INSTANCE.getLog().exists()) {
                        FileOutputStream outputStream = null;
                        try {
                            try {
                                outputStream = new FileOutputStream(Constant.INSTANCE.getLog(), true);
                                outputStream.write((item.getName() + " " + e.getMessage() + "\n\n").getBytes());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                if (null != outputStream)
                                    outputStream.close();
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                break;

            case 6: // source
                try {
                    // Source items branch first on extension: a path ending in .gif is decoded
                    // with GifDrawable, and anything else goes through Glide. Within each branch,
                    // a path starting with the cache directory is read from storage, and any other
                    // path is treated as a name inside the app's assets.
                    if (item.getPath().endsWith(".gif")) {
                        if (!item.getPath().startsWith(Constant.INSTANCE.getCacheDir(context))) { //固件自带
                            // Decoding from assets throws IOException when no asset has that name,
                            // which lands in the catch below and shows the source icon.
                            GifDrawable gifDrawable = new GifDrawable(context.getAssets(), item.getPath());
                            showImg.setImageDrawable(gifDrawable);
                        } else { //自行下载
                            File file = new File(item.getPath());
                            if (file.exists()) {
                                GifDrawable gifDrawable = new GifDrawable(file);
                                showImg.setImageDrawable(gifDrawable);
                            } else {
                                // A missing downloaded GIF falls back to the source icon, unlike
                                // the gif case, which clears the image, and it is also logged as
                                // not found.
                                showImg.setImageResource(R.drawable.icon_show_source);

                                File log = Constant.INSTANCE.getLog();
                                if (log.exists()) {
                                    FileOutputStream outputStream = null;
                                    try {
                                        try {
                                            outputStream = new FileOutputStream(Constant.INSTANCE.getLog(), true);
                                            outputStream.write((item.getName() + " File not Found : " + item.getPath() + "\n\n").getBytes());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (null != outputStream)
                                                outputStream.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        // Cache files are loaded by path; dontAnimate turns off Glide's
                        // transitions and animation for this preview.
                        if (item.getPath().startsWith(Constant.INSTANCE.getCacheDir(context))) {
                            Glide.with(context)
                                    .load(item.getPath())
                                    .apply(new RequestOptions().dontAnimate().error(R.drawable.icon_show_source))
                                    .into(showImg);
                        } else {
                            // createFromStream decodes the asset into a Drawable before
                            // try-with-resources closes the stream, so Glide receives an
                            // already-built Drawable rather than the stream. An asset that cannot
                            // be opened makes open throw IOException, handled below.
                            try (InputStream assetStream = context.getAssets().open(item.getPath())) {
                                Glide.with(context)
                                        .load(Drawable.createFromStream(assetStream, null))
                                        .apply(new RequestOptions().dontAnimate().error(R.drawable.icon_show_source))
                                        .into(showImg);
                            }
                        }
                    }
                } catch (IOException e) {
                    // Reached when an asset cannot be opened or a GIF cannot be decoded. The
                    // source icon replaces whatever the recycled view showed, and the message is
                    // appended to the log if the log exists.
                    e.printStackTrace();
                    showImg.setImageResource(R.drawable.icon_show_source);
                    if (Constant.INSTANCE.getLog().exists()) {
                        FileOutputStream outputStream = null;
                        try {
                            try {
                                outputStream = new FileOutputStream(Constant.INSTANCE.getLog(), true);
                                outputStream.write((item.getName() + " " + e.getMessage() + "\n\n").getBytes());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                if (null != outputStream)
                                    outputStream.close();
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                break;
        }

        // Stamped after loading so the next bind of this view can tell whether it is being reused
        // for a different position, which the tag check near the top relies on.
        showImg.setTag(R.id.iv_show, position);

        // Taps on the choose icon, preview, name and number all report itemClick with this bind's
        // position.
        chooseImg.setOnClickListener(v -> listener.itemClick(position));

        showImg.setOnClickListener(v -> listener.itemClick(position));

        showName.setOnClickListener(v -> listener.itemClick(position));

        showNumber.setOnClickListener(v -> listener.itemClick(position));
    }

    /**
     * Row actions; each method receives the position that convert was given when the row was
     * bound.
     */
    public interface ShowClickListener {

        void delClick(int position);

        void editClick(int position);

        void itemClick(int position);
    }

    /**
     * The click lambdas read this field when clicked, not when bound, so rows bound earlier also
     * use a listener set later.
     */
    public void setListener(ShowClickListener listener) {
        this.listener = listener;
    }
}

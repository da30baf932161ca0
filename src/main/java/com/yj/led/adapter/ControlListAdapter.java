/*
 * Renders the saved show list with each show's name, selection tick and thumbnail, and picks the
 * way to load the thumbnail from the bean's numeric type. On circular devices, set by a Constant
 * flag, a second GifImageView inside a circle shape replaces the first, and all loading below
 * targets whichever view is visible. Most types load the path through Glide with a type-specific
 * error icon, while GIFs are decoded with GifDrawable from a file or from assets. A click on the
 * row background reports the position to the listener passed to setOnClickListener.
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
import com.yj.led.widget.CircleShape;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ControlListAdapter extends RecyclerCommonAdapter<ShowListBean> {

    private Context context;

    /**
     * Set through setOnClickListener and called when a row background is clicked.
     */
    private OnClickListener onClickListener;

    public ControlListAdapter(Context context, List<ShowListBean> datas, int layoutId) {
        super(context, datas, layoutId);
        this.context = context;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void convert(ViewHolder holder, ShowListBean showListBean, int position) {
        TextView tvControlShowName = holder.getView(R.id.tv_control_show_name);
        GifImageView ivControlPic = holder.getView(R.id.iv_control_picture);
        GifImageView ivControlPic2 = holder.getView(R.id.iv_control_picture2);
        CircleShape circleShape = holder.getView(R.id.custom_circle);
        ImageView ivChoose = holder.getView(R.id.iv_choose);
        View view = holder.getView(R.id.view_bg);
        // Reassigning the local reference makes every load below target the circle-device view
        // while the square one stays hidden.
        if (Constant.INSTANCE.isCircleDevice()) {
            circleShape.setVisibility(View.VISIBLE);
            ivControlPic.setVisibility(View.GONE);
            ivControlPic2.setVisibility(View.VISIBLE);
            ivControlPic = ivControlPic2;
        } else {
            circleShape.setVisibility(View.GONE);
            ivControlPic.setVisibility(View.VISIBLE);
            ivControlPic2.setVisibility(View.GONE);
        }
        tvControlShowName.setText(showListBean.getName());
        ivChoose.setSelected(showListBean.isChoose());

        // Clearing any earlier Glide request stops a load started for a previous item from landing
        // in this recycled view. This matters most for the GIF branches, which set drawables
        // directly without Glide.
        Glide.with(context).clear(ivControlPic);
        // Per the case comments: 1 text, 2 picture, 3 GIF, 4 combination, 5 graffiti, 6 all
        // resources. Any other type loads nothing after the clear.
        switch (showListBean.getType()) {
            case 1://文本
                Glide.with(context).load(showListBean.getPath())
                        .apply(new RequestOptions()
                                .error(R.drawable.icon_show_text))
                        .into(ivControlPic);
                break;
            case 2://图片
                Glide.with(context).load(showListBean.getPath())
                        .apply(new RequestOptions()
                                .error(R.drawable.icon_show_picture))
                        .into(ivControlPic);
                break;
            case 3://GIF
                // A missing file leaves the view empty. An IOException is only printed, with no
                // fallback icon, unlike type 6.
                try {
                    File file = new File(showListBean.getPath());
                    if (file.exists()) {
                        ivControlPic.setImageDrawable(new GifDrawable(file));
                    } else {
                        ivControlPic.setImageDrawable(null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 4://组合
                Glide.with(context).load(showListBean.getPath())
                        .apply(new RequestOptions()
                                .error(R.drawable.icon_show_combianation))
                        .into(ivControlPic);
                break;

            case 5://涂鸦
                Glide.with(context).load(showListBean.getPath())
                        .apply(new RequestOptions()
                                .error(R.drawable.icon_show_graffiti))
                        .into(ivControlPic);
                break;
            case 6://所有资源
                // Paths under the app cache directory are read as files on disk, and any other
                // path is opened as an asset path relative to the assets root.
                if (showListBean.getPath().endsWith(".gif")) {
                    try {
                        if (showListBean.getPath().startsWith(Constant.INSTANCE.getCacheDir(context))) {
                            File file = new File(showListBean.getPath());
                            if (file.exists()) {
                                // A missing cache file leaves the view as the clear above left it,
                                // while a decode or open failure falls through to the resource
                                // icon.
                                ivControlPic.setImageDrawable(new GifDrawable(file));
                            }
                        } else {
                            ivControlPic.setImageDrawable(new GifDrawable(context.getAssets(), showListBean.getPath()));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A file or asset that can't be read or decoded as a GIF shows the generic
                        // resource icon.
                        ivControlPic.setImageResource(R.drawable.icon_show_source);
                    }
                } else {
                    try {
                        if (showListBean.getPath().startsWith(Constant.INSTANCE.getCacheDir(context))) {
                            // Cached images are loaded by path, and dontAnimate skips Glide's
                            // transition so the thumbnail appears at once.
                            Glide.with(context).load(showListBean.getPath())
                                    .apply(new RequestOptions()
                                            .dontAnimate())
                                    .into(ivControlPic);
                        } else {
                            Drawable ColotDrawable;
                            // The asset is decoded into a Drawable on the calling thread before it
                            // is handed to Glide, and try-with-resources closes the stream even if
                            // decoding throws.
                            try (InputStream in = context.getAssets().open(showListBean.getPath())) {
                                ColotDrawable = Drawable.createFromStream(in, null);
                            }
                            Glide.with(context).load(ColotDrawable)
                                    .apply(new RequestOptions()
                                            .dontAnimate()
                                            .error(R.drawable.icon_show_source))
                                    .into(ivControlPic);
                        }
                    } catch (IOException e) {
                        // Reached when the asset can't be opened, so the row shows the resource
                        // icon.
                        e.printStackTrace();
                        ivControlPic.setImageResource(R.drawable.icon_show_source);
                    }
                }
                break;
        }
        // The lambda captures the position from bind time, and the listener must be set before the
        // first click.
        view.setOnClickListener(v -> onClickListener.goEdit(position));
    }

    public interface OnClickListener {
        void goEdit(int position);
    }

}

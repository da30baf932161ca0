/*
 * Binds speech entries to tiles showing a name, a selection highlight and a preview image picked
 * by the entry's type code. isSelect drives the selected state of both the check image and the row
 * layout, and tapping the preview reports the row position through OnClickListener.goEdit, so
 * setOnClickListener has to be called before tiles can be tapped. Previews load through Glide, or
 * as GifDrawable for GIF content, after clearing any request left on the reused view.
 */
package com.yj.led.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yj.common_library.adapter.base.RecyclerCommonAdapter;
import com.yj.common_library.adapter.base.ViewHolder;
import com.yj.led.R;
import com.yj.led.bean.SpeechBean;
import com.yj.led.utils.Constant;
import com.yj.led.widget.CircleShape;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SpeechShowAdapter extends RecyclerCommonAdapter<SpeechBean> {

    private OnClickListener onClickListener;

    private Context context;

    public SpeechShowAdapter(Context context, List<SpeechBean> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
        this.context = context;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Receives the adapter position of the tile whose preview was tapped.
     */
    public interface OnClickListener {
        void goEdit(int position);
    }

    @Override
    protected void convert(ViewHolder holder, SpeechBean item, int position) {
        TextView tvSpeechShowName = holder.getView(R.id.tv_speech_show_name);
        GifImageView ivSpeechPicture = holder.getView(R.id.iv_speech_picture);
        ImageView ivSpeechChoose = holder.getView(R.id.iv_speech_choose);
        LinearLayout llItemSpeech = holder.getView(R.id.ll_item_speech);

        CircleShape customCircle  = holder.getView(R.id.custom_circle);
        // Here the circle device flag only toggles the overlay shape; the same image view stays
        // the load target.
        if (Constant.INSTANCE.isCircleDevice()) {
            customCircle.setVisibility(View.VISIBLE);
        } else {
            customCircle.setVisibility(View.GONE);
        }

        tvSpeechShowName.setText(item.getName());
        ivSpeechChoose.setSelected(item.isSelect());
        llItemSpeech.setSelected(item.isSelect());

        // Clearing first stops a Glide load started for an earlier row from landing in this reused
        // view.
        Glide.with(context).clear(ivSpeechPicture);
        // Types 1, 2, 4 and 5 go through Glide with their own error drawable, 3 and 6 are decoded
        // locally, and every other code falls to the default branch with the speech placeholder as
        // error image.
        switch (item.getType()){
            case 1:
                Glide.with(context).load(item.getPath()).apply(new RequestOptions().error(R.drawable.icon_show_text)).into(ivSpeechPicture);
                break;
            case 2:
                Glide.with(context).load(item.getPath()).apply(new RequestOptions().error(R.drawable.icon_show_picture)).into(ivSpeechPicture);
                break;
            case 3:
                // A missing GIF file leaves the view empty; read errors are only logged.
                try {
                    File file = new File(item.getPath());
                    if (file.exists()){
                        GifDrawable gifFromFile = new GifDrawable(file);
                        ivSpeechPicture.setImageDrawable(gifFromFile);
                    } else {
                        ivSpeechPicture.setImageDrawable(null);
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }

                break;
            case 4:
                Glide.with(context).load(item.getPath()).apply(new RequestOptions().error(R.drawable.icon_show_combianation)).into(ivSpeechPicture);
                break;
            case 5:
                Glide.with(context).load(item.getPath()).apply(new RequestOptions().error(R.drawable.icon_show_graffiti)).into(ivSpeechPicture);
                break;
            case 6:
                // GIF sources starting with the cache directory are read as files and others as
                // asset paths; if the cache file does not exist, nothing is set after the clear.
                if (item.getPath().endsWith(".gif")){
                    try {
                        if (item.getPath().startsWith(Constant.INSTANCE.getCacheDir(context))){
                            File file = new File(item.getPath());
                            if (file.exists()){
                                GifDrawable gifFromFile = new GifDrawable(file);
                                ivSpeechPicture.setImageDrawable(gifFromFile);
                            }
                        }else {
                            GifDrawable gifFromAssets = new GifDrawable(context.getAssets(), item.getPath());
                            ivSpeechPicture.setImageDrawable(gifFromAssets);
                        }
                    }catch (IOException e){
                        e.printStackTrace();
                        ivSpeechPicture.setImageResource(R.drawable.icon_show_source);
                    }
                }else {
                    try {
                        // Non-GIF cache files are loaded by path; asset images are decoded to a
                        // Drawable first, with try-with-resources closing the stream even if
                        // decoding throws, and any IOException shows the generic source icon.
                        if (item.getPath().startsWith(Constant.INSTANCE.getCacheDir(context))){
                            Glide.with(context).load(item.getPath()).apply(new RequestOptions().dontAnimate()).into(ivSpeechPicture);
                        }else {
                            // get input stream
                            try (InputStream ims = context.getAssets().open(item.getPath())) {
                            // load image as Drawable
                            Drawable d = Drawable.createFromStream(ims, null);
                            Glide.with(context).load(d).apply(new RequestOptions().dontAnimate().error(R.drawable.icon_show_source)).into(ivSpeechPicture);
                            }
                        }
                    } catch (IOException e) {
                        // handle exception
                        e.printStackTrace();
                        ivSpeechPicture.setImageResource(R.drawable.icon_show_source);
                    }
                }

                break;
            default:
                Glide.with(context).load(item.getPath()).apply(new RequestOptions().error(R.drawable.icon_speech_default_picture)).into(ivSpeechPicture);
                break;

        }



        // The lambda captures the position from this bind and reads onClickListener only when the
        // tap happens.
        ivSpeechPicture.setOnClickListener(view -> onClickListener.goEdit(position));
    }

}

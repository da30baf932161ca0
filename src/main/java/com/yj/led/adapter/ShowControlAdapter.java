/*
 * Binds show entries to rows with an editable name and a preview image. State shared across rows
 * lives in the adapter: id marks the highlighted entry, isEdit makes every name field editable or
 * read-only, name keeps the last text typed in any row, and current records the row whose field
 * last gained focus. Renames reach the caller through UpdateShowName when a field loses focus, so
 * setUpdateShowName has to be called before editing is turned on.
 */
package com.yj.led.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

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

public class ShowControlAdapter extends RecyclerCommonAdapter<ShowListBean> {

    private Context context;
    /**
     * Number of the entry whose row background is drawn selected, compared with each item's
     * getNumber in convert and set through setId.
     */
    private String id="";
    private String name="";
    private boolean isEdit;
    private int current=0;

    private UpdateShowName updateShowName;

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public void setId(String id) {
        this.id=id;
    }

    public void setUpdateShowName(UpdateShowName updateShowName) {
        this.updateShowName = updateShowName;
    }

    /**
     * Callback for a committed rename: position is the row index from the bind, and name is the
     * field text at the moment focus left it.
     */
    public interface UpdateShowName{
        void update(int position,String name);
    }



    public ShowControlAdapter(Context context, List<ShowListBean> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
        this.context = context;
    }

    public String getName() {
        return name;
    }

    public int getCurrent() {
        return current;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void convert(final ViewHolder holder, ShowListBean item, final int position) {
        final EditText tvName = holder.getView(R.id.tv_control_show_name);
        GifImageView ivPicture = holder.getView(R.id.iv_control_picture);
        GifImageView ivPicture2 = holder.getView(R.id.iv_control_picture2);
        View viewBg = holder.getView(R.id.view_bg);
        View editView = holder.getView(R.id.edit_view);
        CircleShape customCircle  = holder.getView(R.id.custom_circle);
        // On circle devices the second image view is shown and becomes the load target for the
        // rest of convert, so every later image call goes to it.
        if (Constant.INSTANCE.isCircleDevice()){
            customCircle.setVisibility(View.VISIBLE);
            ivPicture.setVisibility(View.GONE);
            ivPicture2.setVisibility(View.VISIBLE);
            ivPicture=ivPicture2;
        }else {
            customCircle.setVisibility(View.GONE);
            ivPicture.setVisibility(View.VISIBLE);
            ivPicture2.setVisibility(View.GONE);
        }

        // The EditText is reused as rows scroll, so the watcher attached at the previous bind is
        // fetched from the view's tag and removed; otherwise watchers would pile up on one field
        // and each would keep writing name.
        Object oldWatcher = tvName.getTag(R.id.tv_control_show_name);
        if (oldWatcher instanceof TextWatcher) {
            tvName.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        // Text is set while no watcher is attached, so binding a row does not overwrite name with
        // the bound item's text.
        tvName.setText(item.getName());

        viewBg.setSelected(id.equals(item.getNumber()));

        // Losing focus commits the field text through updateShowName with this bind's position;
        // gaining focus stores that position in current.
        tvName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    updateShowName.update(position, tvName.getText().toString());
                }else {
                        current=position;
                }


            }
        });

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                name=tvName.getText().toString();
            }
        };
        tvName.addTextChangedListener(watcher);
        tvName.setTag(R.id.tv_control_show_name, watcher);

        // Both calls follow isEdit, so with editing off the field cannot take focus and the focus
        // listener does not fire.
        tvName.setFocusableInTouchMode(isEdit);
        tvName.setFocusable(isEdit);

        editView.setSelected(isEdit);

        // Cancels any Glide request still aimed at this reused view so an image loaded for an
        // earlier row cannot arrive after the new one.
        Glide.with(context).clear(ivPicture);
        // Type codes 1, 2, 4 and 5 load the path through Glide with a type-specific error
        // drawable, 3 and 6 are decoded in their own branches, and any other code leaves the view
        // as it was after the clear.
        switch (item.getType()){

            case 1:
                Glide.with(context).load(item.getPath()).apply(new RequestOptions().error(R.drawable.icon_show_text)).into(ivPicture);
                break;
            case 2:
                Glide.with(context).load(item.getPath()).apply(new RequestOptions().error(R.drawable.icon_show_picture)).into(ivPicture);
                break;
            case 3:
                // A missing file leaves the image view empty; a read failure is only logged.
                try {
                    File file = new File(item.getPath());
                    if (file.exists()){
                        GifDrawable gifFromFile = new GifDrawable(file);
                        ivPicture.setImageDrawable(gifFromFile);
                    } else {
                        ivPicture.setImageDrawable(null);
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }

                break;
            case 4:
                Glide.with(context).load(item.getPath()).apply(new RequestOptions().error(R.drawable.icon_show_combianation)).into(ivPicture);
                break;
            case 5:
                Glide.with(context).load(item.getPath()).apply(new RequestOptions().error(R.drawable.icon_show_graffiti)).into(ivPicture);
                break;
            case 6:
                // Type 6 sources come from two places: paths starting with the app cache directory
                // are files, anything else is an asset path. GIFs become GifDrawable so they
                // animate; an IOException shows the generic source icon.
                if (item.getPath().endsWith(".gif")){
                    try {
                        if (item.getPath().startsWith(Constant.INSTANCE.getCacheDir(context))){
                            File file = new File(item.getPath());
                            if (file.exists()){
                                GifDrawable gifFromFile = new GifDrawable(file);
                                ivPicture.setImageDrawable(gifFromFile);
                            }
                        }else {
                            GifDrawable gifFromAssets = new GifDrawable(context.getAssets(), item.getPath());
                            ivPicture.setImageDrawable(gifFromAssets);
                        }
                    }catch (IOException e){
                        e.printStackTrace();
                        ivPicture.setImageResource(R.drawable.icon_show_source);
                    }
                }else {
                    try {
                        if (item.getPath().startsWith(Constant.INSTANCE.getCacheDir(context))){
                            Glide.with(context).load(item.getPath()).apply(new RequestOptions().dontAnimate()).into(ivPicture);
                        }else {
                            // get input stream
                            InputStream ims = context.getAssets().open(item.getPath());
                            // load image as Drawable
                            Drawable d = Drawable.createFromStream(ims, null);
                            // The stream is closed once decoding has finished, and Glide is then
                            // handed the already-built Drawable rather than the path.
                            ims.close();
                            Glide.with(context).load(d).apply(new RequestOptions().dontAnimate().error(R.drawable.icon_show_source)).into(ivPicture);
                        }
                    } catch (IOException e) {
                        // handle exception
                        e.printStackTrace();
                        ivPicture.setImageResource(R.drawable.icon_show_source);
                    }
                }

                break;

        }



    }
}

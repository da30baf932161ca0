/*
 * RecyclerView holder that caches its child views by id and offers chainable setters for text and
 * images, handing path-based image loading to a HolderImageLoader subclass.
 */
package com.yj.common_library.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder{

    /**
     * Child views already looked up, keyed by view id and filled lazily by getView.
     */
    private SparseArray<View> mViews=new SparseArray<View>();
    public ViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The first call for an id runs findViewById and stores the result, and later calls return the
     * cached view. The cast is unchecked, so asking for the wrong view type fails with
     * ClassCastException where the caller assigns it.
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId,CharSequence text){
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }


    public ViewHolder setImageResource(int viewId, int resourceId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resourceId);
        return this;
    }

    public ViewHolder setImagePath(int viewId,String imagePath ,HolderImageLoader loader){
        ImageView imageView = getView(viewId);
        loader.loadImage(imageView, imagePath);
        return this;
    }

    /**
     * Subclasses do the actual image loading; the path passed to setImagePath is the one loaded.
     */
    public static abstract class HolderImageLoader{
        private String mPath;

        public HolderImageLoader(String path) {
            this.mPath = path;
        }

        public String getPath(){
            return this.mPath;
        }

        public abstract void loadImage(ImageView imageView,String path);
    }


}

package com.velnotra.saltlakecomiccon.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.kr4.kr4lib.views.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One zoomable page per event map. Each item is a map's file name ("/path/name"), loaded from the
 * same attachment URL that ShowOnMapActivity uses for a single map.
 */
public class PhotoGalleryPagerAdapter extends PagerAdapter {

    private Context context;
    private List<Object> photoList;

    public PhotoGalleryPagerAdapter(Context context, List<Object> photoList) {
        this.context = context;
        this.photoList = photoList;
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imageView = new TouchImageView(container.getContext());
        Picasso.with(context).load("https://register.growtix.com/attachments/tmp" + photoList.get(position)).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    /**
     * A page leaving the pager stops its pending load.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Picasso.with(context).cancelRequest((TouchImageView) object);
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

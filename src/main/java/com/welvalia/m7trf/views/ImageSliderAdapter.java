/*
 * Supplies the pages of an image slider for a ViewPager, one page per ServiceSliderModel.
 * instantiateItem inflates a page, loads its image and adds it to the container. It returns the
 * page view itself as the key, which isViewFromObject matches by equality and destroyItem removes.
 * No pager state is saved or restored.
 */
package com.welvalia.m7trf.views;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.ServiceSliderModel;
import com.welvalia.m7trf.utils.Utils;

import java.util.ArrayList;

public class ImageSliderAdapter extends PagerAdapter {

    private ArrayList<ServiceSliderModel> IMAGES;
    private LayoutInflater inflater;
    private Context context;

    public ImageSliderAdapter(Context context, ArrayList<ServiceSliderModel> IMAGES) {
        this.context = context;
        this.IMAGES = IMAGES;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Unlike the list adapters there is no null check here, so the list must not be null.
        return IMAGES.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.image_slider, view, false);

        assert imageLayout != null;
        ImageView imageView = imageLayout.findViewById(R.id.iv_icon);

        Utils.loadImage(context, IMAGES.get(position).getImage(), imageView);
        // Index 0 inserts the page before the container's existing children.
        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}

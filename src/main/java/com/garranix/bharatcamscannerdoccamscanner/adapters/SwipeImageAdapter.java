/*
 * Backs a ViewPager: each page is a new ImageView decoded from the item's file when the pager asks
 * for it, and removed when the pager drops it. The ImageView itself serves as the page's key
 * object.
 */
package com.garranix.bharatcamscannerdoccamscanner.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.garranix.bharatcamscannerdoccamscanner.models.DetailItem;

import java.util.ArrayList;

/**
 * One full-size page per item for the page viewer.
 */
public class SwipeImageAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<DetailItem> items;

    public SwipeImageAdapter(Context context, ArrayList<DetailItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the ImageView from instantiateItem, so identity is the whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Decoded at full size on every instantiation; nothing is kept between visits to a page.
        imageView.setImageBitmap(BitmapFactory.decodeFile(items.get(position).getPath()));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

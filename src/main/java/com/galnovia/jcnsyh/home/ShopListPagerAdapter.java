/*
 * Supplies the header pages for the shop list's ViewPager and forwards clicks on their category
 * buttons. Pages are inflated once in the constructor and kept in pagerList, so the pager adds and
 * removes the same views rather than creating new ones. One page, main_menu1, is built; its eight
 * buttons all report to this adapter, which passes each click to the listener set with
 * setOnItemClickListener, and that listener tells them apart by view id.
 */
package com.galnovia.jcnsyh.home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galnovia.jcnsyh.R;

import java.util.ArrayList;

public class ShopListPagerAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * Pre-inflated pages; a pager position indexes this list directly.
     */
    private ArrayList<View> pagerList;
    private View.OnClickListener listener;
    private Context context;

    public ShopListPagerAdapter(Context context) {
        this.context = context;
        init();
    }

    private void init() {

        pagerList = new ArrayList<View>();
        View view1 = LayoutInflater.from(context).inflate(R.layout.main_menu1, null);
        pagerList.add(view1);
        LinearLayout foods = (LinearLayout) view1.findViewById(R.id.foods);
        LinearLayout entertainment = (LinearLayout) view1.findViewById(R.id.entertainment);
        LinearLayout life_service = (LinearLayout) view1.findViewById(R.id.life_service);
        LinearLayout supermarket = (LinearLayout) view1.findViewById(R.id.supermarket);
        LinearLayout nearby_trip = (LinearLayout) view1.findViewById(R.id.nearby_trip);
        LinearLayout furniture = (LinearLayout) view1.findViewById(R.id.furniture);
        LinearLayout beauty = (LinearLayout) view1.findViewById(R.id.beauty);
        LinearLayout all_shop = (LinearLayout) view1.findViewById(R.id.all_shop);

        foods.setOnClickListener(this);
        entertainment.setOnClickListener(this);
        life_service.setOnClickListener(this);
        supermarket.setOnClickListener(this);
        nearby_trip.setOnClickListener(this);
        furniture.setOnClickListener(this);
        beauty.setOnClickListener(this);
        all_shop.setOnClickListener(this);

    }


    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pagerList.get(position), 0);
        return pagerList.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pagerList.get(position));
    }

    @Override
    public int getCount() {
        return (pagerList != null ? pagerList.size() : 0);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are ignored.
        if (listener != null) listener.onClick(v);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}

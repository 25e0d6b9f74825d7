/*
 * Supplies the message fragments to a ViewPager and gives each one a "key" argument built from its
 * position and the user's type. Every page reports POSITION_NONE, so each notifyDataSetChanged
 * makes the pager drop its pages and call getItem again. getItem then returns the same fragment
 * objects from the list with fresh arguments.
 */
package com.galnovia.jcnsyh.user.message.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.galnovia.jcnsyh.model.user.UserInfo;
import com.galnovia.jcnsyh.utils.FormatUtils;

import java.util.ArrayList;

/**
 * 消息
 *
 */

public class MessagePagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> fragments;

    private UserInfo config;

    public MessagePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments,UserInfo config) {
        super(fm);
        this.fragments = fragments;
        this.config = config;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position);
        Bundle args = new Bundle();

        // Example: for user type "2", positions 0, 1, 2 get keys 0, 1, 3; for user type "1" they
        // get 0, 1, 2.
        int userType = FormatUtils.parseValue(0, config.userType);
        int key = position;
        // the third page uses key 3 unless the user type is 1
        if (userType != 1 && position == 2){
            key = 3;
        }
        args.putInt("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager rebuild all pages on each data-set change.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of a crash.
        return (fragments != null) ? fragments.size() : 0;
    }
}

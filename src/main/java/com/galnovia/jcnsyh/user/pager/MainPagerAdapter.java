package com.galnovia.jcnsyh.user.pager;

import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.p;

import java.util.ArrayList;

public class MainPagerAdapter extends p {
    private ArrayList<g> fragments;

    public MainPagerAdapter(l fm, ArrayList<g> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public g a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }
}

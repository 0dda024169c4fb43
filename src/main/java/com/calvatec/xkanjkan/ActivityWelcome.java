/*
 * Shows a three-page swipeable welcome screen built from inflated layouts. onCreate sets the
 * content view, creates the page list and adapter, then inflates the pages and attaches the
 * adapter. Only the third page's jump control is wired: it calls myglobal.saveHistory with key
 * appFirstInstalled and value 1, then starts ActivityMain.
 */
package com.calvatec.xkanjkan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.star.adapter.ViewPagerAdapter;

import java.util.ArrayList;

public class ActivityWelcome extends MyBaseActivity {

    private ViewPager viewPager;

    private ViewPagerAdapter vpAdapter;

    private ArrayList<View> date;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidget();
    }

    private void initWidget() {
        setContentView(R.layout.activity_welcomescreen);
        date = new ArrayList<View>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter gets the list while it is still empty; all pages are added to it before the
        // adapter is attached.
        vpAdapter = new ViewPagerAdapter(date);

        initHeader();
    }

    private void initHeader() {
        LayoutInflater inflater = getLayoutInflater();
        date.add(inflater.inflate(R.layout.welcome_item, null));
        date.add(inflater.inflate(R.layout.welcome_item2, null));
        // Kept in a local so its jump control can get a listener before the page is added last.
        View view = inflater.inflate(R.layout.welcome_item3, null);
        view.findViewById(R.id.jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myglobal.saveHistory("appFirstInstalled", "1");
                startActivity(new Intent(ActivityWelcome.this, ActivityMain.class));
            }
        });
        date.add(view);
        // Attached only after all three pages are in the list, in the order they were added.
        viewPager.setAdapter(vpAdapter);
    }
}

/*
 * Runs the first-launch guide, which shows three inflated pages in a ViewPager. The enter button
 * on the last page marks the first launch as done, opens LoginActivity and finishes the guide.
 * When the guide is created, a background thread also unpacks the bundled zip/static.zip asset
 * into AppConfig's CACHE_WEB directory.
 */
package com.dalrafen.washer.activity.wel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrafen.washer.R;
import com.dalrafen.washer.activity.BaseActivity;
import com.dalrafen.washer.activity.login.LoginActivity;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.util.UnzipAssets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NavigationActivity extends BaseActivity {
    /**
     * Each page view is inflated once and kept here. The adapter adds and removes these same
     * instances, so a page position is simply an index into this list.
     */
    private List<View> list = new ArrayList<>();

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_navigation);

        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        LayoutInflater inflater = getLayoutInflater();
        list.add(inflater.inflate(R.layout.fragment_navigation_one, null));
        list.add(inflater.inflate(R.layout.fragment_navigation_two, null));
        View thirdview = inflater.inflate(R.layout.fragment_navigation_three, null);
        list.add(thirdview);
        // Only the third page has the enter button.
        thirdview.findViewById(R.id.btn_navigation_enter).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppConfig.getInstance().setIsLoginFirst(false);
                        Intent intent = new Intent(NavigationActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // finish() takes the guide off the back stack, so back from login does not
                        // return to it.
                        finish();
                    }
                }
        );

        PagerAdapter pageradapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(list.get(position));
                return list.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view leaves the container but stays in the list, so instantiateItem can add
                // it back later.
                container.removeView(list.get(position));
            }

        };

        mViewPager.setAdapter(pageradapter);


        // The unzip runs off the main thread and is not tied to the activity's lifecycle. An
        // IOException is only printed and is not retried.
        Thread unzipTh = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UnzipAssets.unZip(getApplicationContext(), "zip/static.zip", AppConfig.getInstance().CACHE_WEB);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        unzipTh.start();
    }
}

package com.soldavio.vamspka20.systemmonitorinfopro;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The launcher screen: one tab per information fragment. The services post their updates through
 * instance, and the permission requests act on it.
 */
public class ActivityMain extends PermissionActivity {
    static ActivityMain instance;
    TabPagerAdapter pagerAdapter;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);
        DisplayFragment.screenWidth = size.x;
        DisplayFragment.screenHeight = size.y;

        // The same store that ThermalFragment and AboutFeedbackFragment write
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new DeviceFragment(), "Device");
        pagerAdapter.addFragment(new SystemFragment(), "System");
        pagerAdapter.addFragment(new CpuFragment(), "CPU");
        pagerAdapter.addFragment(new MemoryFragment(), "Memory");
        pagerAdapter.addFragment(new DisplayFragment(), "Display");
        pagerAdapter.addFragment(new BatteryFragment(), "Battery");
        pagerAdapter.addFragment(new NetworkFragment(), "Network");
        if (prefs.getBoolean("IsCanReadThermalValue", true)) {
            pagerAdapter.addFragment(new ThermalFragment(), "Thermal");
        }
        pagerAdapter.addFragment(new SensorFragment(), "Sensors");
        pagerAdapter.addFragment(new AppListFragment(), "Apps");
        pagerAdapter.addFragment(new FeaturesFragment(), "Features");
        pagerAdapter.addFragment(new SharedLibsFragment(), "Shared Libs");
        if (!prefs.getBoolean("HideAboutFeedBack", false)) {
            String aboutTitle = "About";
            pagerAdapter.addFragment(new AboutFeedbackFragment(aboutTitle), aboutTitle);
        }

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}

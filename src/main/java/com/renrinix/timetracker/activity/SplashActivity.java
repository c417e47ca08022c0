/*
 * Shows three swipeable feature pages with page indicators, then sends the user on to
 * DashboardActivity once external storage write permission is held. onCreate stores the activity
 * in the static appContext, which the page fragments read, then checks the permission and builds
 * the pager. The same check runs again when the launcher button is tapped. When the permission is
 * already granted, the dashboard starts and this activity finishes. Otherwise, the system request
 * is made, and its result is only logged.
 */
package com.renrinix.timetracker.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renrinix.timetracker.R;

import app.timetracker.TimeTrackerDbHelper;
import app.util.AppUtil;

public class SplashActivity extends AppCompatActivity {

    /**
     * Fills nine item layouts, pairing each item id with an icon and the string at the same index;
     * the string array needs at least nine entries or indexing throws.
     */
    public static class FeaturePage1Fragment extends Fragment{

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.splash_page1, container, false);

            String taskFeatures[] = getResources().getStringArray(R.array.splash_tasks_array);
            int taskIcons[] = {
                    R.drawable.ic_splash_lecture,
                    R.drawable.ic_splash_study,
                    R.drawable.ic_splash_office,
                    R.drawable.ic_splash_project,
                    R.drawable.ic_splash_gym,
                    R.drawable.ic_splash_yoga,
                    R.drawable.ic_splash_sports,
                    R.drawable.ic_splash_mobile,
                    R.drawable.ic_splash_event
            };

            int taskItemIDs[] = {
                    R.id.splashItem1,
                    R.id.splashItem2,
                    R.id.splashItem3,
                    R.id.splashItem4,
                    R.id.splashItem5,
                    R.id.splashItem6,
                    R.id.splashItem7,
                    R.id.splashItem8,
                    R.id.splashItem9,
            };

            ViewGroup itemLayouts[] = new ViewGroup[9];
            // Uses the static appContext, so it depends on SplashActivity.onCreate having run
            // first.
            int colorPrimaryDark = ContextCompat.getColor(appContext, R.color.colorPrimaryDark);
            for(int i=0; i<itemLayouts.length; i++){
                itemLayouts[i] = rootView.findViewById(taskItemIDs[i]);
                // Gives each item a rounded background; the colour, white, stroke and radius
                // arguments are passed in AppUtil's order.
                AppUtil.setRoundedBackground(appContext, itemLayouts[i],
                        colorPrimaryDark, Color.WHITE,2,12.0f);
                ImageView iv = itemLayouts[i].findViewById(R.id.imgVwSplashIcon);
                iv.setImageResource(taskIcons[i]);
                TextView textForm = itemLayouts[i].findViewById(R.id.txtVwSplashTxt);
                textForm.setText(taskFeatures[i]);
            }
            return rootView;
        }
    }

    /**
     * Same pattern as page one, with four items and a different string array.
     */
    public static class FeaturePage2Fragment extends Fragment{

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.splash_page2, container, false);

            String featureStrings[] = getResources().getStringArray(R.array.splash_features_array1);
            int featureIcons[] = {
                    R.drawable.ic_splash_multitask,
                    R.drawable.ic_splash_multipunch,
                    R.drawable.ic_splash_cycle,
                    R.drawable.ic_splash_time
            };

            int taskItemIDs[] = {
                    R.id.splashItem1,
                    R.id.splashItem2,
                    R.id.splashItem3,
                    R.id.splashItem4
            };

            ViewGroup itemLayouts[] = new ViewGroup[4];
            int colorPrimaryDark = ContextCompat.getColor(appContext, R.color.colorPrimaryDark);
            for(int i=0; i<itemLayouts.length; i++){
                itemLayouts[i] = rootView.findViewById(taskItemIDs[i]);
                AppUtil.setRoundedBackground(appContext, itemLayouts[i],
                        colorPrimaryDark, Color.WHITE,2,12.0f);
                ImageView iv = itemLayouts[i].findViewById(R.id.imgVwSplashIcon);
                iv.setImageResource(featureIcons[i]);
                TextView textForm = itemLayouts[i].findViewById(R.id.txtVwSplashTxt);
                textForm.setText(featureStrings[i]);
            }
            return rootView;
        }
    }

    /**
     * Same pattern with three items, reusing ids splashItem5 to splashItem7, which must exist in
     * the splash_page3 layout.
     */
    public static class FeaturePage3Fragment extends Fragment{

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.splash_page3, container, false);

            String taskFeatures[] = getResources().getStringArray(R.array.splash_features_array2);
            int taskIcons[] = {
                    R.drawable.ic_splash_analysis,
                    R.drawable.ic_splash_pin,
                    R.drawable.ic_splash_backup
            };

            int taskItemIDs[] = {
                    R.id.splashItem5,
                    R.id.splashItem6,
                    R.id.splashItem7
            };

            ViewGroup itemLayouts[] = new ViewGroup[3];
            int colorPrimaryDark = ContextCompat.getColor(appContext, R.color.colorPrimaryDark);
            for(int i=0; i<itemLayouts.length; i++){
                itemLayouts[i] = rootView.findViewById(taskItemIDs[i]);
                AppUtil.setRoundedBackground(appContext, itemLayouts[i],
                        colorPrimaryDark, Color.WHITE,2,12.0f);
                ImageView iv = itemLayouts[i].findViewById(R.id.imgVwSplashIcon);
                iv.setImageResource(taskIcons[i]);
                TextView textForm = itemLayouts[i].findViewById(R.id.txtVwSplashTxt);
                textForm.setText(taskFeatures[i]);
            }
            return rootView;
        }
    }

    TextView headerText;
    ViewPager featurePager;
    ImageView pageIndicators[];
    PagerAdapter pagerAdapter;
    /**
     * Static, so fragments can reach it without a reference to the activity; set in onCreate.
     */
    static Context appContext;

    /**
     * FragmentStatePagerAdapter builds a new fragment for each page the pager needs.
     */
    private class SplashPagerAdapter extends FragmentStatePagerAdapter{

        public SplashPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {

            switch (pos){
                case 0 : return new FeaturePage1Fragment();
                case 1 : return new FeaturePage2Fragment();
                case 2: return new FeaturePage3Fragment();
            }
            // Only reached for positions outside 0 to 2, which the pager does not request while
            // getCount returns 3.
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * headerText must be assigned before updatePageIndicators runs, because that method sets the
     * header text.
     */
    private void initViews(){
        headerText = findViewById(R.id.splashHeaderText);
        pageIndicators = new ImageView[3];
        pageIndicators[0] = findViewById(R.id.imageViewPageInd1);
        pageIndicators[1] = findViewById(R.id.imageViewPageInd2);
        pageIndicators[2] = findViewById(R.id.imageViewPageInd3);
        updatePageIndicators(0);
    }

    /**
     * Returns true below Android M, when context or permissions is null, or when the list is
     * empty; otherwise returns false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String ... permissions){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null){
            for(String permission : permissions){
                if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        }
        return true;
    }

    private void checkStoragePermission(){

        String writeExtStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        boolean hasPermissions = hasPermissions(this, writeExtStorage);
        // Request code 1 is matched in onRequestPermissionsResult, which only logs, so the user
        // reaches the dashboard by tapping the launcher button after granting.
        if(!hasPermissions)
            ActivityCompat.requestPermissions(this, new String[]{writeExtStorage},1);
        else {
            Intent dashboardIntent = new Intent(appContext, DashboardActivity.class);
            startActivity(dashboardIntent);
            // Finishing removes the splash screen from the back stack, so Back from the dashboard
            // does not return here.
            finish();
        }
    }

    /**
     * Attaches the adapter and keeps the indicators in step with the selected page; initViews
     * comes last, setting page 0 as selected.
     */
    private void setupPager(){
        featurePager = findViewById(R.id.featurePager);
        pagerAdapter = new SplashPagerAdapter(getSupportFragmentManager());
        featurePager.setAdapter(pagerAdapter);
        featurePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updatePageIndicators(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initViews();
    }

    /**
     * Marks only the selected indicator, e.g. page 1 gives indicators 01, 02, 01. The first header
     * shows on page 0, and the second on pages 1 and 2.
     */
    private void updatePageIndicators(int selectedPos){
        for(int i = 0; i<pageIndicators.length; i++){
            pageIndicators[i].setImageResource((i == selectedPos) ? R.drawable.page_indicator_02 : R.drawable.page_indicator_01);
        }
        headerText.setText((selectedPos == 0) ? appContext.getResources().getString(R.string.splash_header1) :
                appContext.getResources().getString(R.string.splash_header2));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Must precede anything that reads appContext, including checkStoragePermission and the
        // fragments.
        appContext = this;

        // the database helper is created only for its constructor's side effects
        new TimeTrackerDbHelper(appContext);
        // When permission is already held this finishes the activity, but setupPager still runs on
        // the finishing activity.
        checkStoragePermission();
        setupPager();

        findViewById(R.id.launcherBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStoragePermission();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            // The case covers only request code 1, from checkStoragePermission; any other code
            // falls through the switch unhandled.
            case 1: if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                Log.e("SplashAct", "Permission Accepted");
            else
                Log.e("SplashAct", "Permission Denied");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the status bar on every resume, and the action bar too when present, so the pages
        // fill the screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        if(getSupportActionBar()!= null)
            getSupportActionBar().hide();
    }
}

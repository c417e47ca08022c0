/*
 * Shows a swipeable series of six hint images in a ViewPager, with a row of dots that marks the
 * current page. onCreate calls clearDispHint on the app preferences, builds the image id array and
 * sets pageCount from it. It then attaches HintPagerAdapter, which creates one SliderPageFragment
 * per position and passes that page's image id through the fragment's arguments bundle. The Done
 * button only finishes the activity and is shown only when the launching intent sets isDispNext.
 * addIndicatorDots must run after pageCount is set, because it sizes the dot array from it, and
 * the page change listener indexes that same array.
 */
package com.renrinix.timetracker.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;

import app.prefs.AppPreferences;

import com.renrinix.timetracker.R;

public class ConfigurationHintActivity extends AppCompatActivity {

  /**
   * Holds this activity; it is assigned in onCreate before it is passed to the preferences.
   */
  Context context;
  ViewPager pager;
  private ImageView[] indicatorDots;
  /**
   * Set from pageImageIds.length, so getCount, the dot array size and both dot loops all agree
   * with the number of images.
   */
  private int pageCount;
  private int[] pageImageIds;

  public static class SliderPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater sliderPageInflater, ViewGroup container,
        Bundle savedInstancePageState) {
      ViewGroup sliderPageLayout = (ViewGroup) sliderPageInflater
          .inflate(R.layout.fragment_slider_page, container, false);

      //Fetch the arguments from bundle and set image
      Bundle args = getArguments();
      if (args != null) {
        ImageView imageView = sliderPageLayout.findViewById(R.id.imgVwPagerImg);

        // If the key is missing, the first hint image is used; if there are no arguments at all,
        // the layout's own image is left in place.
        int pageImageId = args.getInt("ImageRes", R.mipmap.hint_task1);
        imageView.setImageResource(pageImageId);
      }
      return sliderPageLayout;
    }
  }

  private class HintPagerAdapter extends FragmentStatePagerAdapter {

    HintPagerAdapter(FragmentManager fManager) {
      super(fManager);
    }

    //Return total page count
    @Override
    public int getCount() {
      return pageCount;
    }

    //Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
      //Create fragment object
      Fragment fragment = new SliderPageFragment();
      //Pass the page image resource to the fragment
      Bundle args = new Bundle();
      // getCount returns pageCount, so position runs from 0 to pageCount - 1 and always indexes
      // inside pageImageIds.
      args.putInt("ImageRes", pageImageIds[position]);
      fragment.setArguments(args);
      return fragment;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_configuration_hint);
    this.context = this;

    //Save settings flag
    AppPreferences.getInstance(context).clearDispHint();

    // The extra defaults to false, so the Done button stays hidden unless the caller asks for it.
    boolean isDispNext = getIntent().getBooleanExtra("isDispNext", false);

    //Create page image id array
    this.pageImageIds = new int[]{
        R.mipmap.hint_task1,
        R.mipmap.hint_task2,
        R.mipmap.hint_task3,
        R.mipmap.hint_task4,
        R.mipmap.hint_task5,
        R.mipmap.hint_task6,
    };

    //Declare ViewPager
    pageCount = pageImageIds.length;
    pager = findViewById(R.id.viewPagerSliderImage);

    //Create an adapter for fragment state management attach it to pager
    HintPagerAdapter pagerAdapter = new HintPagerAdapter(getSupportFragmentManager());
    pager.setAdapter(pagerAdapter);

    findViewById(R.id.btnDone).setVisibility(isDispNext ? View.VISIBLE : View.GONE);
    findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    //Create Indicator Dots
    addIndicatorDots();

    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // Every dot is reset to the unselected drawable before the selected one is marked; for
        // example, swiping to the third page leaves only indicatorDots[2] highlighted.
        for (int i = 0; i < pageCount; i++) {
          indicatorDots[i].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_01));
        }
        indicatorDots[position].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_02));
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
  }

  private void addIndicatorDots() {
    LinearLayout indicatorDotContainer = findViewById(R.id.viewPagerCountDots);
    // The array is sized from pageCount, so the listener's indexes 0 to pageCount - 1 are valid.
    indicatorDots = new ImageView[pageCount];
    for (int i = 0; i < pageCount; i++) {
      indicatorDots[i] = new ImageView(this);
      indicatorDots[i].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_01));
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER;
      // setMargins takes pixels, so the 4-pixel gap between dots is not scaled by screen density.
      params.setMargins(4, 0, 4, 0);
      indicatorDotContainer.addView(indicatorDots[i], params);
    }
    // The pager opens on page 0, so dot 0 starts highlighted; later pages are marked by the page
    // change listener.
    indicatorDots[0].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_02));
  }
}

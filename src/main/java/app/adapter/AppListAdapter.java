package app.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrinix.timetracker.R;

import app.timetracker.TaskSummary;

import app.util.AppUtil;

import java.util.ArrayList;

/**
 * Adapter that renders a list of more-apps entries.
 */
public class AppListAdapter extends BaseAdapter {
  /**
   * Adapter over TaskSummary entries. Each row shows an icon, a title, a description, a download
   * link and an optional video link. Every view and listener is set again on each call, so a
   * reused row never keeps the previous item's values.
   */
  private Context context;
  private ArrayList<TaskSummary> items;
  private RelativeLayout parentLayout;

  public AppListAdapter(Context context, ArrayList<TaskSummary> items, RelativeLayout parentLayout) {
    this.context = context;
    this.items = items;
    this.parentLayout = parentLayout;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The row id is the entry's app type, not its position.
    return items.get(position).getAppType();
  }

  @Override
  public View getView(final int position, View row, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (row == null) {
      // A recycled row is reused as is. A new one is inflated without a parent, so its root layout
      // params are not resolved against the list.
      row = inflater.inflate(R.layout.row_app_list, null);
    }
    final TaskSummary aModel = items.get(position);

    ImageView aImgVw = row.findViewById(R.id.imgVwAppIcon);
    aImgVw.setImageResource(aModel.getIconResId());

    TextView aTxtVw = row.findViewById(R.id.txtVwAppTitle);
    aTxtVw.setText(aModel.getName());
    aTxtVw.setTextColor(aModel.getTitleColor());

    aTxtVw = row.findViewById(R.id.txtVwAppDesc);
    aTxtVw.setText(aModel.getDescription());

    View rootLayout = row.findViewById(R.id.parentLayout);
    // The border colour outlines a transparent fill and also colours the divider line below.
    AppUtil.setRoundedBackground(context, rootLayout, Color.TRANSPARENT, aModel.getBorderColor(), 1, 4);

    View aVw = row.findViewById(R.id.imgVwLine);
    aVw.setBackgroundColor(aModel.getBorderColor());

    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AppUtil.openMarketPage(context, AppUtil.getPackageSuffix(aModel.getAppType()));
      }
    };
    row.findViewById(R.id.layoutDownload).setOnClickListener(clickListener);

    // An empty video URL hides the play button. The URL must be non-null, since equals is called
    // on it.
    row.findViewById(R.id.layoutPlay).setVisibility(aModel.getVideoUrl().equals("") ? View.GONE : View.VISIBLE);
    clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The video URL is opened with ACTION_VIEW. If no app can handle it, a snackbar on
        // parentLayout is shown instead of letting the exception escape.
        Uri locationUrl = Uri.parse(aModel.getVideoUrl());
        Intent i = new Intent(Intent.ACTION_VIEW, locationUrl);
        try {
          context.startActivity(i);
        } catch (ActivityNotFoundException e) {
          AppUtil.showSnackbar(parentLayout,
              "No supporting app found to load Promotional YouTube Video!");
          e.printStackTrace();
        }
      }
    };
    row.findViewById(R.id.layoutPlay).setOnClickListener(clickListener);
    return row;
  }
}

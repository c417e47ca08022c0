/*
 * Builds and shows a full-screen dialog with one TaskSummary's poster and name, plus three
 * controls: a back area that closes it, and share and download controls that hand off to AppUtil.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinix.timetracker.R;

import app.timetracker.TaskSummary;
import app.util.AppUtil;

public class ImagePreviewDialog {

    /**
     * Opens a full-screen preview of one app. Back only dismisses; share and download both derive
     * their targets from the app type.
     */
    public void showPreview(Context context, TaskSummary appInfo) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_preview);
        // getWindow() can return null, so the window animation style is set only when a window
        // exists; the dialog still shows without it.
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();

        ImageView imageView = dialog.findViewById(R.id.imgVwPagerImg);
        imageView.setImageResource(appInfo.getPosterResId());
        TextView txtVwImageTitle = dialog.findViewById(R.id.txtVwImageTitle);
        txtVwImageTitle.setText(appInfo.getName());

        dialog.findViewById(R.id.layoutBack).setOnClickListener(v -> dialog.dismiss());

        dialog.findViewById(R.id.layoutShare).setOnClickListener(v -> AppUtil.shareImage(
                context, AppUtil.getShareAppName(context, appInfo.getAppType()),
                AppUtil.getShareLink(appInfo.getAppType()),
                AppUtil.getPosterResId(appInfo.getAppType())));

        // The market page is opened for a package suffix computed from the app type, not from the
        // summary's name.
        dialog.findViewById(R.id.btnDownload).setOnClickListener(v ->
                AppUtil.openMarketPage(context, AppUtil.getPackageSuffix(appInfo.getAppType())));
    }
}

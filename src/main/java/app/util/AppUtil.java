/*
 * Static helpers for formatting times and dates, turning elapsed milliseconds into readable
 * duration summaries, converting between calendar dates and integer yyyyMMdd keys, and launching
 * share, store, email and browser intents. The date-key methods (getTodayKey, getDateKey,
 * buildDateMap, dateKeyToMillis) agree on a year*10000 + month*100 + day layout with a one-based
 * month, while every Calendar.set call takes a zero-based month, so each conversion adds or
 * subtracts one. Dates built by formatDate use the English dd-MMM-yyyy pattern, which
 * getDayOfWeekNumber and getDayNameForDate parse back. No method keeps state between calls;
 * formatters and calendars are created fresh inside each call.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.renrinix.timetracker.R;

import app.timetracker.DurationInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AppUtil {
    /**
     * Renders the timestamp as 12-hour clock time with an English AM/PM marker, in the device's
     * default time zone.
     */
    public static String formatTime(long timeStamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        return dateFormat.format(calendar.getTime());
    }

    public static void shareImage(Context context, String shareTitle, String shareText, int iconId) {
        // A builder with no detections enabled replaces the current VM policy, so no VM-policy
        // checks are active after this call.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The resource is written out as a JPEG at quality 100 to a fixed file in the external
        // cache, overwriting any earlier share image; a write failure is only printed and the
        // share intent is still sent.
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), iconId);

        String folder_main = context.getExternalCacheDir().getPath();
        String shareFile = folder_main + "/Share.jpeg";
        File imageFileToShare = new File(shareFile);
        try {
            OutputStream out = new FileOutputStream(imageFileToShare);
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The URI comes from FileProvider under the given authority and points at the same cache
        // file written above.
        Uri imageUri = FileProvider.getUriForFile(context, "com.example.timetracker", new File(context.getExternalCacheDir().getPath(), "Share.jpeg"));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        // This replaces the type set just before with whatever the content resolver reports for
        // the provider URI.
        shareIntent.setDataAndType(imageUri, context.getContentResolver().getType(imageUri));
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle + "\n\n" + shareText);
        context.startActivity(Intent.createChooser(shareIntent, "Share with"));
    }

    public static void shareZipFile(Context context, String fileNameWithPath, String shareTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File fileWithinMyDir = new File(fileNameWithPath);

        if (fileWithinMyDir.exists()) {
            intent.setType("application/zip");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileNameWithPath));
            intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            intent.putExtra(Intent.EXTRA_TEXT, "Sharing Backup File...");
            context.startActivity(Intent.createChooser(intent, "Share File"));
        }
    }

    /**
     * Builds a total and a signed difference against the expected minutes. Example: a 150-minute
     * session with 120 expected gives "2 hours 30 mins", label "Extra Time : ", difference "30
     * mins".
     */
    public static DurationInfo summarizeSession(int expectedWorkTime, long startTime, long endTime) {
        DurationInfo durationInfo = new DurationInfo();
        // Integer division drops leftover seconds, so 119 seconds counts as 1 minute.
        int totalMinutes = (int) ((endTime - startTime) / (1000 * 60));
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        String durationSummary;
        // Exactly one hour uses the singular form and under an hour omits the hour part, e.g. 65
        // minutes becomes "1 hour 5 mins".
        if (hours > 1) {
            durationSummary = hours + " hours " + minutes + " mins";
        } else if (hours > 0) {
            durationSummary = hours + " hour " + minutes + " mins";
        } else {
            durationSummary = minutes + " mins";
        }
        durationInfo.setTotalDuration(durationSummary);
        // A zero difference counts as extra time. Java division truncates toward zero, so diff -75
        // gives hours -1 and minutes -15, which the abs calls turn into "1 hour 15 mins" labelled
        // "Short Time : ".
        int diff = totalMinutes - expectedWorkTime;
        durationInfo.setDifferenceLabel(diff < 0 ? "Short Time : " : "Extra Time : ");
        hours = diff / 60;
        minutes = diff % 60;
        if (Math.abs(hours) > 1) {
            durationSummary = Math.abs(hours) + " hours ";
        } else {
            durationSummary = Math.abs(hours) > 0 ? (Math.abs(hours) + " hour ") : "";
        }
        durationInfo.setDifferenceDuration(durationSummary + Math.abs(minutes) + " mins");
        return durationInfo;
    }

    /**
     * Example: 3,900,000 ms is 65 minutes, giving a total of "1 hour 5 mins"; the difference
     * fields are filled from the same hours and minutes, so they repeat the total.
     */
    public static DurationInfo summarizeTotal(long totalTimeInMilli) {
        DurationInfo durationInfo = new DurationInfo();
        int totalMinutes = (int) (totalTimeInMilli / (1000 * 60));
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        String durationSummary;
        if (hours > 1) {
            durationSummary = hours + " hours ";
        } else {
            durationSummary = hours > 0 ? (hours + " hour ") : "";
        }

        durationSummary += minutes + " mins";
        durationInfo.setTotalDuration(durationSummary);
        durationInfo.setDifferenceLabel((totalMinutes < 0) ? "Short Time : " : "Extra Time : ");
        if (Math.abs(hours) > 1) {
            durationSummary = Math.abs(hours) + " hours ";
        } else {
            durationSummary = Math.abs(hours) > 0 ? (Math.abs(hours) + " hour ") : "";
        }
        durationInfo.setDifferenceDuration(durationSummary + Math.abs(minutes) + " mins");
        return durationInfo;
    }

    public static int[] getToday() {
        // Holds year, zero-based month (Calendar.MONTH) and day of month, in that order.
        int todayDate[] = new int[3];
        Calendar calendar = Calendar.getInstance();
        todayDate[0] = calendar.get(Calendar.YEAR);
        todayDate[1] = calendar.get(Calendar.MONTH);
        todayDate[2] = calendar.get(Calendar.DATE);
        return todayDate;
    }

    public static void showToast(Context context, Toast toast, String message) {
        // Only the toast passed in is cancelled; the new toast is assigned to the local parameter,
        // so the caller's reference does not change.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showSnackbar(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        // The OK action just dismisses the bar early; otherwise it hides after the short duration.
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        })
                .show();
    }

    /**
     * The colour arguments are colour ints, while strokeWidth and roundedCorners are in dp and go
     * through dpToPx before use.
     */
    public static void setRoundedBackground(Context context, View view, int background, int stroke, int strokeWidth, float roundedCorners) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(background);
        shape.setStroke(dpToPx(context, strokeWidth), stroke);
        shape.setCornerRadius(dpToPx(context, roundedCorners));
        view.setBackground(shape);
    }

    /**
     * Splits a yyyyMMdd key: the last two digits give the day, the middle two minus one give the
     * zero-based month, and dividing by 10000 gives the year.
     */
    public static long dateKeyToMillis(int dateKey) {
        int day = dateKey % 100;
        int yearMonth = dateKey % 10000;
        int month = ((yearMonth - day) / 100) - 1;
        int year = dateKey / 10000;

        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, so the hour, minute, second and millisecond of the
        // current moment stay in the returned value.
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    private static boolean isValidDate(String date) {
        // With leniency off, an out-of-range field such as day 31 in a 30-day month or month 13
        // fails to parse instead of rolling over; numeric fields still accept unpadded input such
        // as month 3.
        final DateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        try {
            sdf.setLenient(false);
            sdf.parse(date);
        } catch (ParseException e) {
            return false;
        }
        return true;
    }


    public static void openMarketPage(Context context, String packageName) {
        // If no app handles the market scheme, a short toast shows the app_not_found string
        // instead.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            showToast(context, new Toast(context), context.getString(R.string.app_not_found));
        }
    }

    public static void sendEmail(Context context, String subject) {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the recipient
        // comes from the about_email string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.about_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        context.startActivity(Intent.createChooser(intent, "Email via..."));
    }

    public static void openUrl(Context context, String url) {
        // No ActivityNotFoundException is caught here, so a URI that no installed app can open
        // makes startActivity throw to the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /* Rate App From Market*/
    public static void rateApp(Context context) {
        // Same flow as openMarketPage, using this app's own package name.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            showToast(context, new Toast(context), context.getString(R.string.app_not_found));
        }
    }

    public static void viewUrl(Context context, String url) {
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(openUrlIntent);
    }

    public static String getShareAppName(Context context, int appType) {
        // Codes 1001 to 1005 each select a share string, and any other code falls back to the 1001
        // string.
        switch (appType) {
            case 1001:
                return context.getString(R.string.share_pwd_secure_app);
            case 1002:
                return context.getString(R.string.share_time_tracker_app);
            case 1003:
                return context.getString(R.string.share_listy_app);
            case 1004:
                return context.getString(R.string.share_dslate_app);
            case 1005:
                return context.getString(R.string.share_pixmark_app);
            default:
                return context.getString(R.string.share_pwd_secure_app);
        }

    }

    public static String getCurrentDateString() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

        Calendar calendar = Calendar.getInstance();
        return dateFormat.format(calendar.getTime());
    }

    public static int getTodayKey() {
        // Formatting to yyyy-MM-dd and dropping the dashes gives an eight-digit yyyyMMdd number,
        // which fits in an int.
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        String todayDate = date.format(calendar.getTime());
        String todayKey = todayDate.replaceAll("-", "");
        return Integer.parseInt(todayKey);
    }

    public static int getDateKey(Calendar calendar) {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String todayDate = date.format(calendar.getTime());
        String todayKey = todayDate.replaceAll("-", "");
        return Integer.parseInt(todayKey);
    }

    /**
     * Checks every candidate day from the start key's year through the end key's year and keeps
     * valid dates whose key falls within the inclusive range. The map is empty when startKey is
     * greater than endKey.
     */
    public static SparseArray<String> buildDateMap(int startKey, int endKey) {
        SparseArray<String> dateMap = new SparseArray<>();

        int startYear = startKey / 10000;
        int endYear = endKey / 10000;
        for (int year = startYear; year <= endYear; year++) {
            for (int month = 1; month <= 12; month++) {
                for (int day = 1; day <= 31; day++) {
                    // Month and day are unpadded here; isValidDate accepts this, and only the key
                    // built below needs two-digit padding.
                    String date = month + "-" + day + "-" + year;
                    if (isValidDate(date)) {
                        String dayPadding = ((day > 9) ? "" : "0");
                        String monthPadding = ((month > 9) ? "" : "0");
                        // Padding keeps the key in yyyyMMdd form, so month 3, day 7 becomes
                        // ...0307 and numeric comparison follows calendar order.
                        int keyDate = Integer.parseInt(year + monthPadding + month + dayPadding + day);
                        if (keyDate >= startKey && keyDate <= endKey) {
                            // Keys use a one-based month, while formatDate takes the zero-based
                            // Calendar month.
                            dateMap.put(keyDate, formatDate(day, month - 1, year));
                        }
                    }
                }
            }
        }
        return dateMap;
    }

    public static int getDayOfWeekNumber(String date) {
        SimpleDateFormat toDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; 0 is returned when the
        // date does not parse as dd-MMM-yyyy.
        int dayOfWeek = 0;
        try {
            cal.setTime(toDate.parse(date));
            dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            Log.e("AppUtil", "dayOfWeek : " + dayOfWeek);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dayOfWeek;
    }

    public static String getDayNameForDate(String date) {
        SimpleDateFormat toDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        int dayOfWeek;
        try {
            cal.setTime(toDate.parse(date));
            dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure yields 0, which matches no case in getDayName and produces an empty
            // string.
            dayOfWeek = 0;
        }

        return getDayName(dayOfWeek);
    }

    public static String formatDate(int day, int month, int year) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

        Calendar calendar = Calendar.getInstance();
        // The Calendar is lenient by default, so out-of-range values roll over, for example day 32
        // of a 31-day month becomes the 1st of the next month.
        calendar.set(year, month, day);
        return dateFormat.format(calendar.getTime());
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 3 dp at
        // density 2.625 is 7.875, plus 0.5 gives 8.375, returned as 8.
        return (int) (dp * density + 0.5f);
    }


    public static String getDayName(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return "Sun";
            case Calendar.MONDAY:
                return "Mon";
            case Calendar.TUESDAY:
                return "Tue";
            case Calendar.WEDNESDAY:
                return "Wed";
            case Calendar.THURSDAY:
                return "Thu";
            case Calendar.FRIDAY:
                return "Fri";
            case Calendar.SATURDAY:
                return "Sat";
        }
        return "";
    }

    public static String getPackageSuffix(int appType) {
        // Code 1001 has no case of its own and is handled by the default branch.
        switch (appType) {
            case 1002:
                return "com.example.timetracker&hl=en";
            case 1003:
                return "com.sampledev.example.listy&hl=en-GB";
            case 1004:
                return "com.sampledev.example.dslate&hl=en-GB";
            case 1005:
                return "com.sampledev.example.pixmark&hl=en";
            default:
                return "com.example.passwordsecure.interaction&hl=en";
        }
    }

    public static int getPosterResId(int appType) {
        // Code 1003 has no case of its own and gets the default poster.
        switch (appType) {
            case 1001:
                return R.mipmap.pwd_secure_poster;
            case 1002:
                return R.mipmap.time_tracker_poster;
            case 1004:
                return R.mipmap.dslate_poster;
            case 1005:
                return R.mipmap.pixmark_poster;
            default:
                return R.mipmap.listy_poster;

        }
    }

    public static String getShareLink(int appType) {
        // Any code outside 1001 to 1005 returns the same text as getPackageSuffix's default
        // branch.
        switch (appType) {
            case 1001:
                return "http://links.example/pwd-secure";
            case 1002:
                return "http://links.example/time-tracker";
            case 1003:
                return "http://links.example/listy";
            case 1004:
                return "http://links.example/dslate";
            case 1005:
                return "https://links.example/pixmark";
            default:
                return "com.example.passwordsecure.interaction&hl=en";
        }
    }
}

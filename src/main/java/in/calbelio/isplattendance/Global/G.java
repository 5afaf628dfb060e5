/*
 * Static helpers shared across the app. They read the first DBID/token row and the first user row
 * from a Database, format timestamps, check connectivity, show dialogs, detect mock-location
 * settings and running apps that request mock-location permission, size a ListView to its content,
 * and convert bitmaps to and from Base64. The logo, a unique ID and an in/out photo are kept as
 * strings in the private "Attendance" SharedPreferences file under fixed keys. SaveLogo(Bitmap)
 * stores encodeTobase64 output, so text read back by RetriveLogo can be passed to decodeBase64.
 * getListOfFakeLocationApps chains getRunningApps, isSystemPackage and hasAppPermission.
 */
package in.calbelio.isplattendance.Global;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import in.calbelio.isplattendance.Models.DBIDModel;
import in.calbelio.isplattendance.Models.UserModel;
import in.calbelio.isplattendance.R;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class G {

    /**
     * This class never assigns this field; every helper below that needs a database takes it as a
     * Database argument instead.
     */
    public static Database AttendanceDB;

    public static final int PERMISSION_REQUEST_CODE = 1240;

    /**
     * Locale.US keeps the MMM month abbreviation in English, such as Jan, whatever the device
     * language.
     */
    public static SimpleDateFormat display_edittext_dateFormatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);
    /**
     * Zero-padded 24-hour pattern used by getDateTime; hour 14, minute 5 and second 9 render as
     * 14:05:09 after the year-month-day part.
     */
    public static SimpleDateFormat database_dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static String SourceAPI_Token = "Token";
    public static String SourceAPI_Login = "Login";
    public static String SourceAPI_Checkin = "Checkin";
    public static String SourceAPI_Checkout = "Checkout";
    public static String SourceAPI_Photo = "Photo";
    public static String SourceAPI_AttendanceYear = "AttendanceYear";
    public static String SourceAPI_MyAttendanceData = "MyAttendanceDataAPI";

    /**
     * Each of these is a runtime permission that the user grants individually, so any one of them
     * can be denied while the others are granted.
     */
    public static String[] appPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA
    };

    /**
     * Yields "" when the DBID table is empty, through the fallback in DBID_and_Token.
     */
    public static String DBID(Database _db) {
        return DBID_and_Token(_db).getDBID();
    }

    /**
     * Yields "" when the table is empty, just as DBID does.
     */
    public static String TokenID(Database _db) {
        return DBID_and_Token(_db).getTokenID();
    }

    /**
     * Only the first row from getDBIDData is used. An existing row is returned as stored, so the
     * empty-string values are guaranteed only on the empty-table path.
     */
    public static DBIDModel DBID_and_Token(Database _db) {
        DBIDModel _d = new DBIDModel();
        ArrayList<DBIDModel> _dbid = _db.getDBIDData();
        if (_dbid.size() > 0){
            _d = _dbid.get(0);
        } else {
            _d.setDBID("");
            _d.setTokenID("");
        }
        return _d ;

    }

    /**
     * Returns the ID of the first stored user, or "" when there are none; any further rows are
     * ignored.
     */
    public static String UserID(Database _db){
        ArrayList<UserModel> _users = _db.getUserData();
        if (_users.size() > 0){
            return _users.get(0).getID();
        } else {
            return "";
        }
    }

    /**
     * Uses the device's current local time, in the database_dateFormatter pattern.
     */
    public static String getDateTime(){
        Calendar c = Calendar.getInstance();
        return database_dateFormatter.format(c.getTime());
    }

    /**
     * Returns true only for an active, connected Wi-Fi or mobile network. Other network types
     * return false, and a connected network is not checked for actual reachability.
     */
    public static boolean CheckInternet(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // connected to the internet
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    /**
     * status is unboxed to pick the icon: true shows R.drawable.success and false shows
     * R.drawable.fail. The OK listener is empty because an AlertDialog dismisses itself when one
     * of its buttons is clicked.
     */
    public static void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);
        // Setting alert dialog icon
        alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * The spinner is shown at once and cannot be cancelled by the user, so the caller must keep
     * the returned dialog and call dismiss on it.
     */
    public static ProgressDialog showProgressDialog(Context mContext, String message){
        ProgressDialog _p = new ProgressDialog(mContext);
        _p.setMessage(message);
        _p.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _p.setCancelable(false);
        _p.show();
        return _p;
    }

    /**
     * Reads the ALLOW_MOCK_LOCATION secure setting; only the exact value "0" yields false, and
     * every other value yields true.
     */
    public static boolean isMockSettingsON(Context context) {
        // returns true if mock location enabled, false if not enabled.
        if (Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION).equals("0"))
            return false;
        else
            return true;
    }


    // returns running non-system apps that request the mock location permission
    public static List<String> getListOfFakeLocationApps(Context context) {

        // Passing false means system packages have already been removed before the permission
        // filter runs.
        List<String> runningApps = getRunningApps(context, false);
        // Iterating from the end lets remove(i) run without shifting items that are still
        // unvisited. With three apps, removing index 2 leaves indices 1 and 0 in place.
        for (int i = runningApps.size() - 1; i >= 0; i--) {
            // Remove apps that don't have Mock Location permission
            if (hasAppPermission(context, runningApps.get(i),
                    "android.permission.ACCESS_MOCK_LOCATION") == false) {
                runningApps.remove(i);
            }
        }

        return runningApps;
    }

    // Get list of running apps
    public static List<String> getRunningApps(
            Context context, boolean includeSystemPackages) {
        // Package names are gathered from three sources: the package lists of running processes,
        // the top activity of up to 1000 running tasks, and the packages of up to 1000 running
        // services.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<String> processNames = new ArrayList<String>();

        List<ActivityManager.RunningAppProcessInfo> appsInfoList = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appInfo : appsInfoList) {
            String[] pkgNames = appInfo.pkgList;
            for (String name : pkgNames) {
                processNames.add(name);
            }
        }

        // getRunningTasks is wrapped on its own, so an exception there is only printed and service
        // collection still runs.
        try {
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager
                    .getRunningTasks(1000);
            for (int i = 0; i < taskInfo.size(); ++i) {
                processNames.add(taskInfo.get(i).topActivity.getPackageName());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        List<ActivityManager.RunningServiceInfo> serviceInfo = activityManager
                .getRunningServices(1000);
        for (int i = 0; i < serviceInfo.size(); ++i) {
            processNames.add(serviceInfo.get(i).service.getPackageName());
        }

        // Convert list to set because sometimes we get duplicates in that list.
        List<String> runningApps = new ArrayList<String>(new HashSet<String>(
                processNames));

        if (includeSystemPackages == false) {
            // Remove system packages because we don't care about them.
            for (int i = runningApps.size() - 1; i >= 0; i--) {
                if (isSystemPackage(context, runningApps.get(i)) == true) {
                    runningApps.remove(i);
                }
            }
        }

        return runningApps;
    }

    // This function returns true if packageName is a system package
    public static boolean isSystemPackage(Context context, String packageName) {
        // Tests the FLAG_SYSTEM bit of the application flags. A package that cannot be found is
        // logged and treated as non-system, so it stays in the caller's list.
        boolean isSystemPackage = false;

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);

            isSystemPackage = ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
        }

        return isSystemPackage;
    }


    // Function to check if app has or not permission for specified permission.
    public static boolean hasAppPermission(Context context, String packageName,
                                           String permission) {
        // Checks only whether the package declares the permission in its manifest-requested list,
        // not whether it was granted. A package with no requested permissions, or one that is not
        // found, yields false.
        boolean hasPermission = false;

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS);

            if (packageInfo.requestedPermissions != null) {

                for (String requestedPermission : packageInfo.requestedPermissions) {
                    if (requestedPermission.equals(permission)) {
                        hasPermission = true;
                        break;
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
        }

        return hasPermission;
    }

    /**
     * Measures every item at most as wide as the list, with unspecified height, sums the heights
     * and adds one divider between each pair. For example, 3 items of 40px with a 2px divider give
     * 120 + 2*2 = 124. getWidth returns 0 before the list's first layout pass, so this should run
     * after layout. A null adapter returns without touching the layout.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // sum the measured heights of all items
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        int currentItemHeight;
        int listWidth;
        if (adapter == null) {
            return;
        } else {
            listWidth = listView.getWidth();
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.AT_MOST);
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView makes the adapter create a fresh view for each item, so no
                // recycled view is measured twice.
                View listItem = adapter.getView(i, null, listView);
                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                currentItemHeight = listItem.getMeasuredHeight();
                totalHeight += currentItemHeight;
            } }
        // set listview item in scroll view
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        params.height = height;
        // The new height is applied through the layout params, and requestLayout then makes the
        // parent re-measure with it.
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect. Base64.DEFAULT inserts line
     * breaks into long output.
     */
    public static String encodeTobase64(Bitmap image){
        String encodedImage="";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[]   imageBytes = byteArrayOutputStream.toByteArray();
        encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Base64.decode throws IllegalArgumentException on text that is not valid Base64.
     */
    public static Bitmap decodeBase64(String input) {
        // decodeByteArray returns null if the bytes are not a decodable image.
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Stores the string as given under "logo". commit writes synchronously on the calling thread,
     * and its boolean result is ignored.
     */
    public static void SaveLogo(Context c, String d) {
        SharedPreferences _settings = c.getSharedPreferences("Attendance", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _settings.edit();
        editor.putString("logo", d); editor.commit();
    }

    /**
     * Overwrites the same "logo" key with the PNG Base64 form of the bitmap.
     */
    public static void SaveLogo(Context c, Bitmap d) {
        SharedPreferences _settings = c.getSharedPreferences("Attendance", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _settings.edit();
        editor.putString("logo", encodeTobase64(d)); editor.commit();
    }

    /**
     * Returns null when no logo has ever been saved.
     */
    public static String RetriveLogo(Context c) {
        SharedPreferences _settings = c.getSharedPreferences("Attendance", Context.MODE_PRIVATE);
        return _settings.getString("logo", null);
    }

    /**
     * Writes to the same "Attendance" file as the logo methods but under its own "uniqueid" key;
     * uniqueID_Retrive returns null until this has run.
     */
    public static void uniqueID_Save(Context c, String d) {
        SharedPreferences _settings = c.getSharedPreferences("Attendance", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _settings.edit();
        editor.putString("uniqueid", d); editor.commit();
    }

    public static String uniqueID_Retrive(Context c) {
        SharedPreferences _settings = c.getSharedPreferences("Attendance", Context.MODE_PRIVATE);
        return _settings.getString("uniqueid", null);
    }

    /**
     * The "inoutphoto" key is independent of the logo and unique ID; RetriveInOutPhoto returns
     * null until this has run.
     */
    public static void SaveInOutPhoto(Context c, String d) {
        SharedPreferences _settings = c.getSharedPreferences("Attendance", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _settings.edit();
        editor.putString("inoutphoto", d); editor.commit();
    }

    public static String RetriveInOutPhoto(Context c) {
        SharedPreferences _settings = c.getSharedPreferences("Attendance", Context.MODE_PRIVATE);
        return _settings.getString("inoutphoto", null);
    }

}

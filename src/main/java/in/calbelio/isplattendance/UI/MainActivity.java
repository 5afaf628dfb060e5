/*
 * Main attendance screen. On creation it opens the local database into the shared G.AttendanceDB
 * field, shows the logo from cache or downloads it, and sets the check-in/check-out toggle from
 * the last stored attendance record. Tapping the toggle, once permissions and connectivity pass,
 * opens CameraPhotoActivity with the chosen action and finishes this screen. Camera results
 * arriving in onActivityResult are posted to the server as JSON. Replies come back through two
 * callbacks: the String one refreshes the failed-upload badge, and the Bitmap one caches and shows
 * the logo.
 */
package in.calbelio.isplattendance.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.calbelio.isplattendance.API.ImageAPI;
import in.calbelio.isplattendance.API.ImageTaskCompleted;
import in.calbelio.isplattendance.API.PostDataToServer;
import in.calbelio.isplattendance.API.TaskCompleted;
import in.calbelio.isplattendance.Global.Database;
import in.calbelio.isplattendance.Global.G;
import in.calbelio.isplattendance.Models.AttendanceModel;
import in.calbelio.isplattendance.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callback interfaces so one activity can receive post replies from
 * PostDataToServer and the downloaded bitmap from ImageAPI.
 */
public class MainActivity extends AppCompatActivity implements TaskCompleted, ImageTaskCompleted {

    private ActionBar actionbar;
    Toolbar toolbar;
    LinearLayout llcheckinout;
    ImageView imgcheckinout,ivlogo;
    TextView txtcheckinout;
    TextView txtstatus,txtstatus_date;
    Button btnPhotoUpload, btnMyAttendance;

    /**
     * Only compared in onActivityResult; code 1 takes the check-in branch and code 2 the check-out
     * branch.
     */
    private int REQUEST_CAMERA_Checkin = 1,
                REQUEST_CAMERA_Checkout = 2;

    /**
     * Start empty and are overwritten from result extras; getStringExtra returns null for an
     * absent key, so each can become null after a result.
     */
    String camera_photo_base64 = "", camera_photo_filename = "";
    String Latitude = "", Longitude = "", MockSettingsON = "", BatteryLevel = "", Notes = "";

    ArrayList<AttendanceModel> attendanceModellist, attendanceModellist_forupload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before getAttendanceData and Check_FailedToUpload_Photos below, which both read
        // from this shared database.
        G.AttendanceDB = new Database(this);

        // Views are looked up here, so this must come before Checkin_Text, Checkout_Text and the
        // logo code, which all write to them.
        InitializeComponent();

        // Load Logo
        String logo = G.RetriveLogo(this);
        if(logo!=null){
            ivlogo.setImageBitmap(G.decodeBase64(logo));
        }else{
            // With no cached logo the URL is Logo_URL plus the database id plus ".jpg". The bitmap
            // returns in onTaskComplete(Bitmap), which caches it so later launches skip this
            // download.
            new ImageAPI(this).execute(getString(R.string.Logo_URL) + G.DBID(G.AttendanceDB) + ".jpg");
        }

        //Load Attendace Data
        attendanceModellist = G.AttendanceDB.getAttendanceData();
        // Only the newest record decides the state. For example, a last record with a check-in
        // time but a null checkout time shows the check-out toggle and the check-in time. An empty
        // table shows check-in with no status text.
        if( attendanceModellist.size()> 0){

            //Reading last attendace Data
            AttendanceModel attendanceModel = attendanceModellist.get(attendanceModellist.size()-1);
            //Checking for Checkout
            if ( attendanceModel.getCheckout_DateTime()==null)
            {
                Checkout_Text();
                txtstatus.setText(getString(R.string.checkin) + ": " +  attendanceModel.getCheckin_DateTime());
            }
            else
            {
                Checkin_Text();
                txtstatus.setText(getString(R.string.checkout) + ": " +  attendanceModel.getCheckout_DateTime());
            }
        }
        else
        {
            Checkin_Text();
        }

        // Needs btnPhotoUpload, which InitializeComponent has already bound.
        Check_FailedToUpload_Photos();

        // Missing permissions are requested on every launch under G.PERMISSION_REQUEST_CODE, which
        // onRequestPermissionsResult matches.
        CheckAndRequestPermissions();

    }


    // Handling runtime permissions
    public boolean CheckAndRequestPermissions(){

        // Collects only the entries of G.appPermissions not yet granted and requests just those.
        // It returns true only when nothing is missing, so a tap on the toggle does nothing until
        // a later tap finds every permission granted.
        List<String> listPermissionsNeeded = new ArrayList<>();
        for( String s : G.appPermissions ){
            if( ContextCompat.checkSelfPermission( this, s ) != PackageManager.PERMISSION_GRANTED )
                listPermissionsNeeded.add( s );
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), G.PERMISSION_REQUEST_CODE);
            return false;
        }
        return true;
    }


    // Handling runtime permissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {

        // Replies with any other request code are ignored.
        if(requestCode == G.PERMISSION_REQUEST_CODE) {

            Map<String,Integer> PermissionResults = new HashMap<String,Integer>();
            int PermissionDenied = 0;
            // An empty grantResults array, as when the request is interrupted, leaves the count at
            // zero, so no dialog is shown.
            for(int i = 0; i < grantResults.length; i++) {
                if( grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    PermissionResults.put( permissions[i], grantResults[i] );
                    PermissionDenied = PermissionDenied + 1;
                }
            }
            if (PermissionDenied != 0) {
                // Only the first denied permission is handled
                for (Map.Entry<String, Integer> entry : PermissionResults.entrySet()) {
                    String permName = entry.getKey();
                    // True when the user denied without blocking further prompts; OK then asks
                    // again for everything still missing.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permName)) {
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle("Permissions");
                        alertDialog.setMessage(getString(R.string.Required_Permission));
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CheckAndRequestPermissions();
                            }
                        });
                        alertDialog.show();
                    }else{
                        // When prompts are blocked, OK opens this app's system settings page and
                        // finishes the activity, so the user returns to a fresh launch.
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle("Permissions");
                        alertDialog.setMessage("You have denied some permissions. Allow all permissions at [Setting] > [Permissions]");
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,  Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                        alertDialog.show();
                    }
                    break;
                }
            }
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Removes the upload item every time the menu is prepared, so the inflated menu never
        // displays it.
        menu.removeItem(R.id.upload);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.upload) {
            if (G.CheckInternet(this))
            {
                return true;
            }
            else {
                G.showAlertDialog(this, getResources().getString(R.string.alertbox_nointernet_title), getResources().getString(R.string.alertbox_nointernet_message), false);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Binds views, clears both status texts and wires three buttons. The toggle compares its
     * displayed text, case-insensitively, with the checkin string set by Checkin_Text. On a match
     * it opens the camera for check-in right away. Otherwise it asks for confirmation before
     * opening the camera for check-out. Either way this activity finishes, and nothing happens
     * unless permissions are granted and the device is online.
     */
    private void InitializeComponent() {
        llcheckinout = findViewById(R.id.llcheckinout);
        imgcheckinout = findViewById(R.id.imgcheckinout);
        ivlogo = findViewById(R.id.ivlogo);
        txtcheckinout = findViewById(R.id.txtcheckinout);
        txtstatus = findViewById(R.id.txtstatus);
        txtstatus_date = findViewById(R.id.txtstatus_date);
        btnPhotoUpload = findViewById(R.id.btnPhotoUpload);
        btnMyAttendance = findViewById(R.id.btnMyAttendance);
        txtstatus.setText("");
        txtstatus_date.setText("");

        llcheckinout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CheckAndRequestPermissions()) {

                    if (G.CheckInternet(MainActivity.this)) {
                        if (txtcheckinout.getText().toString().equalsIgnoreCase(MainActivity.this.getString(R.string.checkin).toLowerCase())) {

                            Intent intent = new Intent(MainActivity.this, CameraPhotoActivity.class);
                            intent.putExtra("Checkin_Checkout", MainActivity.this.getString(R.string.checkin));
                            startActivity(intent);
                            finish();
                        } else {
                            // ALERT
                            AlertDialog alertbox = new AlertDialog.Builder(MainActivity.this).create();
                            alertbox.setMessage("Are you sure you want to Check-Out ?");
                            alertbox.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                // Method used when OK is tapped from dialog()
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, CameraPhotoActivity.class);
                                    intent.putExtra("Checkin_Checkout", MainActivity.this.getString(R.string.checkout));
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            alertbox.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                // Method is to cancel the dialog
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertbox.show();
                        }
                    } else {
                        // ALERT
                        G.showAlertDialog(MainActivity.this, getResources().getString(R.string.alertbox_nointernet_title), getResources().getString(R.string.alertbox_nointernet_message), false);
                        }
                    }

            }
        });

        btnPhotoUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getBaseContext(), UploadPhotoListActivity.class);
                startActivity(intent);
            }
        });
        btnMyAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getBaseContext(), AttendanceReportActivity.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Bolds and colours the characters at indexes 6 and 7 of the checkin string, since the span
     * end of 8 is exclusive. The string must have at least 8 characters or setSpan throws. It also
     * swaps the icon and background to the check-in look.
     */
    private void Checkin_Text() {
        Spannable colored = new SpannableString(getString(R.string.checkin));
        colored.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorgrayDark)), 6, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        colored.setSpan(new StyleSpan(Typeface.BOLD), 6, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        txtcheckinout.setText(colored);
        imgcheckinout.setBackgroundResource(R.drawable.checkin);
        llcheckinout.setBackgroundColor( getResources().getColor(R.color.Checkin) );

    }
    /**
     * Same as Checkin_Text but spans indexes 6 to 8 of the checkout string, which therefore needs
     * at least 9 characters.
     */
    private void Checkout_Text()
    {
        Spannable colored = new SpannableString(getString(R.string.checkout));
        colored.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorgrayDark)), 6, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        colored.setSpan(new StyleSpan(Typeface.BOLD), 6, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        txtcheckinout.setText(colored);
        imgcheckinout.setBackgroundResource(R.drawable.checkout);
        llcheckinout.setBackgroundColor( getResources().getColor(R.color.Checkout) );

    }


    private void Check_FailedToUpload_Photos(){
        int CountFailedToUpload = 0;

        // Adds both failed lists. For example, 2 check-in and 1 check-out photo give 3, and the
        // button reads the uploadphoto text followed by " (3)". Zero uses GONE, so the hidden
        // button takes no layout space.
        CountFailedToUpload = G.AttendanceDB.getFailedToUpload_Checkin_Photo().size() +
                              G.AttendanceDB.getFailedToUpload_Checkout_Photo().size();

        if( CountFailedToUpload > 0) {
            btnPhotoUpload.setVisibility(View.VISIBLE);
            btnPhotoUpload.setText(getString(R.string.uploadphoto) + " (" + CountFailedToUpload + ")");
        }else{
            btnPhotoUpload.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);

        /*
        SOURCE PARAMS
         - camera_photo_filename
         - camera_photo_base64
         - Latitude
         - Longitude
         - MockSettingsON
         - BatteryLevel
         - Notes
         */

        if( requestCode == REQUEST_CAMERA_Checkin && resultCode == RESULT_OK )
        {
            // Fields are filled before the connectivity check, so they keep the latest values even
            // when nothing is posted.
            camera_photo_base64 = data.getStringExtra("camera_photo_base64");
            camera_photo_filename = data.getStringExtra("camera_photo_filename");
            Latitude = data.getStringExtra("Latitude");
            Longitude = data.getStringExtra("Longitude");
            MockSettingsON = data.getStringExtra("MockSettingsON");
            BatteryLevel = data.getStringExtra("BatteryLevel");
            Notes = data.getStringExtra("Notes");

            // When offline, this branch neither posts nor stores anything locally.
            if (G.CheckInternet(MainActivity.this)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("TokenID", G.TokenID(G.AttendanceDB));
                    jsonObject.put("UserID", G.UserID(G.AttendanceDB));
                    jsonObject.put("Latitude", Latitude);
                    jsonObject.put("Longitude", Longitude);
                    jsonObject.put("MockSettingOn", MockSettingsON);
                    jsonObject.put("BatteryLevel", BatteryLevel);
                    jsonObject.put("PhotoName", camera_photo_filename);
                    jsonObject.put("Notes", Notes);
                    jsonObject.put("Version", getString(R.string.Version_));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The server reply arrives in onTaskComplete(String, String).
                String apiurladdcheckin = getString(R.string.Api_URL) + getString(R.string.Api_URL_AddCheckin);
                new PostDataToServer(this, apiurladdcheckin).execute(jsonObject.toString());
            }

        }
        else if( requestCode == REQUEST_CAMERA_Checkout && resultCode == RESULT_OK )
        {
            camera_photo_base64 = data.getStringExtra("camera_photo_base64");
            camera_photo_filename = data.getStringExtra("camera_photo_filename");
            Latitude = data.getStringExtra("Latitude");
            Longitude = data.getStringExtra("Longitude");
            MockSettingsON = data.getStringExtra("MockSettingsON");
            BatteryLevel = data.getStringExtra("BatteryLevel");
            Notes = data.getStringExtra("Notes");

            //Pending Checkout Data
            AttendanceModel attendanceModel = G.AttendanceDB.getAttendancePenddingCheckoutData();

            if (G.CheckInternet(MainActivity.this)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("TokenID", G.TokenID(G.AttendanceDB));
                    jsonObject.put("AttendanceID", attendanceModel.getAttendaceID());
                    jsonObject.put("UserID", G.UserID(G.AttendanceDB));
                    jsonObject.put("Latitude", Latitude);
                    jsonObject.put("Longitude", Longitude);
                    jsonObject.put("MockSettingOn", MockSettingsON);
                    jsonObject.put("BatteryLevel", BatteryLevel);
                    jsonObject.put("PhotoName", camera_photo_filename);
                    jsonObject.put("Notes", Notes);
                    jsonObject.put("Version", getString(R.string.Version_));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String apiurladdcheckout = getString(R.string.Api_URL) + getString(R.string.Api_URL_AddCheckout);
                new PostDataToServer(this, apiurladdcheckout).execute(jsonObject.toString());

            }



        }

    }


    /**
     * Any non-null reply, whatever its content, only recounts failed uploads; the reply text
     * itself is not parsed here.
     */
    @Override
    public void onTaskComplete(String result, String source) {

        if (result != null) {
            try {

                Check_FailedToUpload_Photos();

            } catch (Exception ex) {
                Log.d("jsondata", ex.getMessage());
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onTaskComplete(Bitmap result) {

        if (result != null) {
            try {
                // Cached before display, so the next onCreate finds it through G.RetriveLogo and
                // skips the download.
                G.SaveLogo(this,result);
                ivlogo.setImageBitmap(result);
            } catch (Exception ex) {
                Log.d("jsondata", ex.getMessage());
            }
        }

    }
}

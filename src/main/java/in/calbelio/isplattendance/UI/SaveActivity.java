/*
 * Final confirmation step for a check-in or check-out. It reads the captured values from the
 * intent extras, takes the photo from G.RetriveInOutPhoto, and on Save posts them as JSON to the
 * check-in or check-out endpoint. The reply's source tag decides the local write: check-in inserts
 * a new record carrying the server's time and attendance id, and check-out updates the pending
 * record. After either write it starts MainActivity and clears the task stack, so the camera and
 * save screens cannot be reached with Back.
 */
package in.calbelio.isplattendance.UI;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import in.calbelio.isplattendance.API.PostDataToServer;
import in.calbelio.isplattendance.API.TaskCompleted;
import in.calbelio.isplattendance.Global.Database;
import in.calbelio.isplattendance.Global.G;
import in.calbelio.isplattendance.Models.AttendanceModel;
import in.calbelio.isplattendance.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveActivity extends AppCompatActivity implements TaskCompleted {

    Button btnSave;
    PostDataToServer saveTask;

    String Checkin_Checkout, camera_photo_filename, camera_photo_base64, Latitude, Longitude, MockSettingsON, BatteryLevel, Notes, Address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView adds content.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the window does not finish this activity, so the only way forward is Save.
        this.setFinishOnTouchOutside(false);

        setContentView(R.layout.activity_save);
        G.AttendanceDB = new Database(this);

        Bundle b = getIntent().getExtras();
        Checkin_Checkout = b.getString("Checkin_Checkout");
        camera_photo_filename = b.getString("camera_photo_filename");
        // The photo is not passed in the extras; it is read back from where the camera step stored
        // it.
        camera_photo_base64 = G.RetriveInOutPhoto(this);
        Latitude = b.getString("Latitude");
        Longitude = b.getString("Longitude");
        MockSettingsON = b.getString("MockSettingsON");
        BatteryLevel = b.getString("BatteryLevel");
        Notes = b.getString("Notes");
        Address = b.getString("Address");

        InitializeComponent();
    }

    /**
     * Any value other than the checkout string, compared case-insensitively, is treated as a
     * check-in for both the endpoint and the JSON. Check-out adds the pending record's
     * AttendanceID, and Address is sent in both cases.
     */
    private void InitializeComponent() {

        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the last post still waits for its reply posts nothing more.
                if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
                    return;
                }

                // Upload To Server
                if ( G.CheckInternet(SaveActivity.this))
                {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("TokenID", G.TokenID(G.AttendanceDB));
                        jsonObject.put("UserID",G.UserID(G.AttendanceDB));
                        jsonObject.put("Latitude",Latitude);
                        jsonObject.put("Longitude",Longitude);
                        jsonObject.put("MockSettingOn", MockSettingsON);
                        jsonObject.put("BatteryLevel", BatteryLevel);
                        jsonObject.put("PhotoName",camera_photo_filename);
                        jsonObject.put("Notes",Notes);
                        jsonObject.put("Version",getString(R.string.Version_));
                        jsonObject.put("Address",Address);

                        if ( Checkin_Checkout.equalsIgnoreCase(getString(R.string.checkout))) {
                            AttendanceModel attendanceModel = G.AttendanceDB.getAttendancePenddingCheckoutData();
                            jsonObject.put("AttendanceID",attendanceModel.getAttendaceID());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String apiurl = getString(R.string.Api_URL) + getString(R.string.Api_URL_AddCheckin);

                    if ( Checkin_Checkout.equalsIgnoreCase(getString(R.string.checkout)))
                    {
                        apiurl = getString(R.string.Api_URL) + getString(R.string.Api_URL_AddCheckout);
                    }

                    saveTask = new PostDataToServer(SaveActivity.this,apiurl);
                    saveTask.execute(jsonObject.toString());
                }
                else{
                    // ALERT
                    G.showAlertDialog(SaveActivity.this, getResources().getString(R.string.alertbox_nointernet_title), getResources().getString(R.string.alertbox_nointernet_message), false);
                }

            }
        });
    }


    @Override
    public void onTaskComplete(String result, String source) {

        if (result != null) {
            try {
                // Source tags are matched case-insensitively; a reply with any other tag changes
                // nothing.
                if ( source.equalsIgnoreCase(G.SourceAPI_Checkin.toLowerCase()))
                {
                    // If checkinTime or attendanceID is missing, getString throws, and the catch
                    // below shows the message as a toast and skips the insert.
                    JSONObject json = new JSONObject( result );
                    AttendanceModel attendanceModel = new AttendanceModel();
                    attendanceModel.setCheckin_DateTime(json.getString("checkinTime"));
                    attendanceModel.setCheckin_Latitude(Latitude);
                    attendanceModel.setCheckin_Longitude(Longitude);
                    attendanceModel.setCheckin_MockSettingsON(MockSettingsON);
                    attendanceModel.setCheckin_BatteryLevel(BatteryLevel);
                    attendanceModel.setCheckin_Photo(camera_photo_filename);
                    attendanceModel.setCheckin_PhotoBase64(camera_photo_base64);
                    attendanceModel.setCheckin_Notes(Notes);
                    attendanceModel.setCheckout_Notes("");
                    attendanceModel.setAttendaceID(json.getString("attendanceID"));
                    G.AttendanceDB.Attendance_insertData(attendanceModel);
                    startActivity(new Intent(SaveActivity.this, MainActivity.class));
                    // Clears this activity and every one below it in the task, so MainActivity
                    // restarts as the only screen.
                    ActivityCompat.finishAffinity(this);
                }
                else if ( source.equalsIgnoreCase(G.SourceAPI_Checkout.toLowerCase()))
                {
                    // Get pending checkout record
                    AttendanceModel attendanceModel = G.AttendanceDB.getAttendancePenddingCheckoutData();
                    JSONObject json = new JSONObject( result );
                    // Every value goes through escapeSql before it is placed inside quotes. For
                    // example, notes of O'Brien become 'O''Brien'.
                    String SqlQuery = "Update Attendance Set Checkout_datetime='" + escapeSql(json.getString("checkoutTime")) + "' " +
                            ",Checkout_Latitude='" + escapeSql(Latitude) + "'" +
                            ",Checkout_Longitude='" + escapeSql(Longitude) + "'" +
                            ",Checkout_MockSettingsON='" + escapeSql(MockSettingsON) + "'" +
                            ",Checkout_BatteryLevel='" + escapeSql(BatteryLevel) + "'" +
                            ",Checkout_Photo='" + escapeSql(camera_photo_filename) + "'" +
                            ", Checkout_PhotoBase64='" +  escapeSql(camera_photo_base64) +  "'" +
                            ", Checkout_Notes='" + escapeSql(Notes) + "'" +
                            ", Uploaded='1', Checkout_Photo_Uploaded='1' " +
                            " Where ID='" + escapeSql(String.valueOf(attendanceModel.getID())) + "'";
                    G.AttendanceDB.DoCommond(SqlQuery);
                    startActivity(new Intent(SaveActivity.this, MainActivity.class));
                            ActivityCompat.finishAffinity(this);
                }

            } catch (Exception ex) {
                Log.d("jsondata", ex.getMessage());
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    // Doubles single quotes so text can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // A null stays null, and string concatenation then writes the text null into the literal.
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Does not call super, so Back only shows a dialog and never leaves this screen.
     */
    @Override
    public void onBackPressed() {

        // ALERT
        G.showAlertDialog(this, "Error", "Click Save to proceed", false);

    }
}

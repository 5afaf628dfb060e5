/*
 * Shows attendance records whose check-in or check-out photos still need sending, and uploads one
 * chosen photo per call. On creation it deletes rows where both photos are flagged as uploaded,
 * then fills the list from the database. UploadPhoto builds a JSON body with the token, photo name
 * and base64 data, saves the record ID in preferences and remembers which flag column to set.
 * onTaskComplete then sets that column to '1' for the saved ID and restarts the activity so the
 * list is rebuilt.
 */
package in.calbelio.isplattendance.UI;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import in.calbelio.isplattendance.API.PostDataToServer;
import in.calbelio.isplattendance.API.TaskCompleted;
import in.calbelio.isplattendance.Adapter.UploadPhotoListAdapter;
import in.calbelio.isplattendance.Global.Database;
import in.calbelio.isplattendance.Global.G;
import in.calbelio.isplattendance.Models.AttendanceModel;
import in.calbelio.isplattendance.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoListActivity extends AppCompatActivity implements TaskCompleted {


    Toolbar toolbar;
    private ActionBar actionbar;

    ListView photouploadlist;

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /** The upload flag column of the photo sent last, set to '1' when the server replies. */
    String uploadedPhotoColumn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photo_list);


        // The private "Attendance" preferences carry the record ID from UploadPhoto to the server
        // callback.
        pref = getApplicationContext().getSharedPreferences("Attendance", MODE_PRIVATE);
        editor = pref.edit();

        // The static field assigned here is read later by the list query and by onTaskComplete.
        G.AttendanceDB = new Database(this);

        // A row leaves only once both flags are '1', so a record with just one photo sent stays
        // listed.
        G.AttendanceDB.DoCommond("Delete From Attendance Where Checkin_Photo_Uploaded='1' And Checkout_Photo_Uploaded='1'");

        InitializeComponent();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Up navigation opens a new MainActivity instead of relying on the back stack.
                Intent intent = new Intent(this.getBaseContext(), MainActivity.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        // Back behaves like up navigation and does not call the default handler.
        finish();
        Intent intent = new Intent(this.getBaseContext(), MainActivity.class);
        startActivity(intent);
    }


    /**
     * The header is added as non-selectable before the adapter is set, so ListView positions sit
     * one above the adapter's data positions.
     */
    private void InitializeComponent() {
        //---set actbar---
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setTitle("Upload Photo List");

        photouploadlist = findViewById(R.id.photouploadlist);

        ViewGroup header_Attendance_ListView = (ViewGroup) getLayoutInflater().inflate(R.layout.list_header_layout, photouploadlist, false);

        photouploadlist.addHeaderView(header_Attendance_ListView, null, false);

        UploadPhotoListAdapter adapter = new UploadPhotoListAdapter(this,G.AttendanceDB.getAttendanceData_PhotoUpload());
        photouploadlist.setAdapter(adapter);
    }

    /**
     * _for is matched case-insensitively against the checkin and checkout strings, and any other
     * value sends nothing. Without internet only an alert is shown.
     */
    public void UploadPhoto(AttendanceModel model, String _for) {

        if (G.CheckInternet(UploadPhotoListActivity.this)) {
            JSONObject params = new JSONObject();

            if (_for.equalsIgnoreCase(UploadPhotoListActivity.this.getString(R.string.checkin))) {
                try {
                    params.put("TokenID", G.TokenID(G.AttendanceDB));
                    params.put("PhotoName", model.getCheckin_Photo());
                    params.put("Photo", model.getCheckin_PhotoBase64());


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // commit writes synchronously, so the ID is stored before the request starts, and
                // the callback reads it from here rather than from the model.
                editor.putString("attendanceid", model.getID());
                editor.commit();
                // This column pairs with the saved ID, and onTaskComplete flags exactly this
                // column.
                uploadedPhotoColumn = Database.Attendance_COLUMN_Checkin_Photo_Uploaded;

                // This activity is passed as the listener, so the reply comes back through
                // onTaskComplete.
                PostDataToServer postDataToServer = new PostDataToServer(this,UploadPhotoListActivity.this.getString(R.string.Api_URL) + getString(R.string.Api_URL_AddPhoto));
                postDataToServer.execute(params.toString());


            } else if (_for.equalsIgnoreCase(UploadPhotoListActivity.this.getString(R.string.checkout))) {

                try {
                    params.put("TokenID", G.TokenID(G.AttendanceDB));
                    params.put("PhotoName", model.getCheckout_Photo());
                    params.put("Photo", model.getCheckout_PhotoBase64());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                editor.putString("attendanceid", model.getID());
                editor.commit();
                uploadedPhotoColumn = Database.Attendance_COLUMN_Checkout_Photo_Uploaded;

                PostDataToServer postDataToServer = new PostDataToServer(this,UploadPhotoListActivity.this.getString(R.string.Api_URL) + getString(R.string.Api_URL_AddPhoto));
                postDataToServer.execute(params.toString());

            }
        } else {
            //--show AlertDialog for Network Info
            G.showAlertDialog(UploadPhotoListActivity.this
                    , UploadPhotoListActivity.this.getString(R.string.alertbox_nointernet_title)
                    , UploadPhotoListActivity.this.getString(R.string.alertbox_nointernet_message)
                    , false);
        }

    }

    @Override
    public void onTaskComplete(String jsonData, String source) {
        // A null reply leaves the flag unset, so the record stays in the list.
        if (jsonData != null) {
            try {
                // For example, after a checkout upload of record 7, this sets
                // Checkout_Photo_Uploaded='1' where ID is 7. Only the ID is bound as a parameter.
                G.AttendanceDB.DoCommond("Update Attendance Set " + uploadedPhotoColumn + "='1' Where ID=?", new Object[]{pref.getString("attendanceid", "")});

                // Restarting reruns onCreate, which deletes rows that are now fully flagged and
                // reloads the list.
                finish();
                startActivity(getIntent());

            } catch (Exception e) {
                // On failure the activity stays open and the message is logged and shown.
                Log.d("jsondata", e.getMessage());
                Toast.makeText(UploadPhotoListActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}

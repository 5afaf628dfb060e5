/*
 * Checks the My Attendance report and the list of photos that failed to upload, starting from a
 * signed-in user. Report data is created by posting check-ins and check-outs straight to the test
 * server, as the app would. Upload data is written as attendance rows in the local database, with
 * flags saying which photos were uploaded. Spinner changes and taps on upload are each followed by
 * a wait for the request to be answered before the list or database is checked.
 */
package in.calbelio.isplattendance.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import in.calbelio.isplattendance.AppTest;
import in.calbelio.isplattendance.Global.Database;
import in.calbelio.isplattendance.Global.G;
import in.calbelio.isplattendance.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** My Attendance and the upload photo list from a signed-in start. */
public class ReportAndUploadTest extends AppTest {

    @Before
    public void signedIn() throws Exception {
        signIn();
    }

    /** Posts to the stand-in as the app does: attendance kept from an earlier day's use. */
    private JSONObject post(int call, JSONObject body) throws Exception {
        // The base URL plus the string resource for the call gives the endpoint; the body is sent
        // as UTF-8 JSON and the reply is parsed as JSON.
        HttpURLConnection http = (HttpURLConnection) new URL(app.getString(R.string.Api_URL) + app.getString(call)).openConnection();
        http.setDoOutput(true);
        // Every body carries the token stored by signIn, as the app's own requests do.
        body.put("TokenID", G.TokenID(new Database(app)));
        http.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new JSONObject(new String(http.getInputStream().readAllBytes(), "UTF-8"));
    }

    private JSONObject checkIn() throws Exception {
        // The reply's attendanceID is what a later check-out must name to close that row.
        return post(R.string.Api_URL_AddCheckin, new JSONObject().put("UserID", "101").put("Notes", "in"));
    }

    private static int rows(ListView list) {
        // The report and upload lists each have one header view, which this count leaves out;
        // getView(1, …) is therefore the first data row.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static void select(Spinner spinner, int position) throws Exception {
        // Idling the looper delivers the selection to the listener, which starts a new request;
        // then the helper waits for its reply.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        waitForReplies();
    }

    @Test
    public void reportListsTheMonthAndAsksAgainOnEachChange() throws Exception {
        // One closed and one open attendance exist for this month. The default report type lists
        // one of them, and type 1 lists both.
        String closed = checkIn().getString("attendanceID");
        post(R.string.Api_URL_AddCheckout, new JSONObject().put("UserID", "101").put("AttendanceID", closed));
        checkIn();
        AttendanceReportActivity report = Robolectric.buildActivity(AttendanceReportActivity.class).setup().get();
        waitForReplies();
        Spinner month = report.findViewById(R.id.spMonth);
        Spinner year = report.findViewById(R.id.spYear);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.MONTH), month.getSelectedItemPosition());
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), year.getSelectedItem().toString());
        ListView list = report.findViewById(R.id.attendancelist);
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1, rows(list));

        select((Spinner) report.findViewById(R.id.spReportType), 1);
        assertEquals(2, rows(list));
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) row.findViewById(R.id.txtCheckin)).getText().length() > 0);

        // Moves to the next month in the same year; (MONTH + 1) % 12 turns December (11) into
        // January (0). No attendance exists there, so the list is empty.
        select(month, (now.get(Calendar.MONTH) + 1) % 12);
        assertEquals(0, rows(list));
    }

    private void storeRow(String id, String checkinUploaded, String checkoutUploaded) {
        ContentValues row = new ContentValues();
        row.put(Database.Attendance_COLUMN_ID, id);
        // The id goes into the check-in date, so the rows are distinct.
        row.put(Database.Attendance_COLUMN_Checkin_datetime, "2026-12-0" + id + " 09:00:00");
        row.put(Database.Attendance_COLUMN_Checkin_Photo, "IMG_101_" + id + ".jpg");
        row.put(Database.Attendance_COLUMN_Checkin_PhotoBase64, "cGhvdG8=");
        // "0" marks a photo as not uploaded and "1" as uploaded; the failed-upload queries and the
        // button count go by these two columns.
        row.put(Database.Attendance_COLUMN_Checkin_Photo_Uploaded, checkinUploaded);
        row.put(Database.Attendance_COLUMN_Checkout_Photo_Uploaded, checkoutUploaded);
        new Database(app).InsertData(Database.Attendance_TABLE_NAME, row);
    }

    @Test
    public void failedPhotoIsSentFromTheListAndItsRowDropped() throws Exception {
        // Only row 1 has a photo left to upload, its check-in photo, so the button reads "Upload
        // Photo (1)".
        storeRow("1", "0", "1");
        storeRow("2", "1", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button photos = main.findViewById(R.id.btnPhotoUpload);
        assertEquals("Upload Photo (1)", photos.getText().toString());
        photos.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();

        UploadPhotoListActivity upload = Robolectric.buildActivity(UploadPhotoListActivity.class, open).setup().get();
        ListView list = upload.findViewById(R.id.photouploadlist);
        assertEquals(1, rows(list));
        View row = list.getAdapter().getView(1, null, list);
        // The row's check-out photo is already uploaded, so its button is invisible.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btnCheckoutPhotoUpload).getVisibility());
        row.findViewById(R.id.btnCheckinPhotoUpload).performClick();
        waitForReplies();
        assertEquals(0, new Database(app).getFailedToUpload_Checkin_Photo().size());
        // After a successful upload the list screen finishes and starts itself again; the reloaded
        // list shows no rows.
        assertTrue(upload.isFinishing());

        Intent reload = shadowOf(upload).getNextStartedActivity();
        upload = Robolectric.buildActivity(UploadPhotoListActivity.class, reload).setup().get();
        assertEquals(0, rows((ListView) upload.findViewById(R.id.photouploadlist)));
    }

    @Test
    public void uploadWithoutNetworkShowsTheNoInternetDialog() {
        storeRow("1", "1", "0");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UploadPhotoListActivity upload = Robolectric.buildActivity(UploadPhotoListActivity.class).setup().get();
        ListView list = upload.findViewById(R.id.photouploadlist);
        // With no active network, the tap shows the no-internet dialog, and the check-out photo
        // stays counted as failed.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnCheckoutPhotoUpload).performClick();
        assertEquals(app.getString(R.string.alertbox_nointernet_message), dialogMessage());
        assertEquals(1, new Database(app).getFailedToUpload_Checkout_Photo().size());
    }
}

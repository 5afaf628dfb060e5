/*
 * Shows the signed-in user's attendance for a chosen report type, month and year, fetched from a
 * server. Setup fills the report-type and month spinners locally, then posts a request for the
 * available years. When the years come back, onTaskComplete fills the year spinner and requests
 * the attendance rows, which are then shown in the list. Each later spinner change sends a new
 * attendance request built from all three selections. Both server replies arrive through
 * onTaskComplete and are told apart by their source name.
 */
package in.calbelio.isplattendance.UI;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import in.calbelio.isplattendance.API.PostDataToServer;
import in.calbelio.isplattendance.API.TaskCompleted;
import in.calbelio.isplattendance.Adapter.MyAttendanceAdapter;
import in.calbelio.isplattendance.Global.Database;
import in.calbelio.isplattendance.Global.G;
import in.calbelio.isplattendance.Models.MonthModel;
import in.calbelio.isplattendance.Models.MyAttendanceDataModel;
import in.calbelio.isplattendance.Models.ReportTypeModel;
import in.calbelio.isplattendance.Models.YearModel;
import in.calbelio.isplattendance.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceReportActivity extends AppCompatActivity implements TaskCompleted, AdapterView.OnItemSelectedListener {


    Toolbar toolbar;
    private ActionBar actionbar;
    Spinner spReportType, spMonth, spYear;
    ArrayAdapter<MonthModel> adapter_month;
    ArrayAdapter<ReportTypeModel> adapter_rt;
    ListView attendancelist;


    MyAttendanceAdapter myAttendanceadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_report);
        // Must run before InitializeComponent, because the year request reads the token from this
        // database.
        G.AttendanceDB = new Database(this);
        InitializeComponent();
    }

    /**
     * Wires the toolbar, spinners and list header, and preselects the current month. In March the
     * month value is 2, which matches the "Feb" entry at index 1, so index 2 ("Mar") is selected.
     * In January the value is 0, nothing matches, and the spinner keeps its default first entry,
     * "Jan". Ends by posting the year request, whose reply is handled in onTaskComplete.
     */
    private void InitializeComponent() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setTitle("My Attendance");

        spReportType = findViewById(R.id.spReportType);
        spMonth = findViewById(R.id.spMonth);
        spYear = findViewById(R.id.spYear);

        spReportType.setOnItemSelectedListener(this);
        spMonth.setOnItemSelectedListener(this);
        spYear.setOnItemSelectedListener(this);

        attendancelist = findViewById(R.id.attendancelist);

        //Add Header in List
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.list_header_layout, attendancelist, false);
        attendancelist.addHeaderView(header, null, false);

        //set Report Type
        List<ReportTypeModel> Reportlist = new ArrayList<>();
        Reportlist.add(new ReportTypeModel("1", "Summary"));
        Reportlist.add(new ReportTypeModel("2", "Detail"));

        //set Month
        List<MonthModel> monthlist = new ArrayList<>();
        monthlist.add(new MonthModel("1", "Jan"));
        monthlist.add(new MonthModel("2", "Feb"));
        monthlist.add(new MonthModel("3", "Mar"));
        monthlist.add(new MonthModel("4", "Apr"));
        monthlist.add(new MonthModel("5", "May"));
        monthlist.add(new MonthModel("6", "Jun"));
        monthlist.add(new MonthModel("7", "Jul"));
        monthlist.add(new MonthModel("8", "Aug"));
        monthlist.add(new MonthModel("9", "Sep"));
        monthlist.add(new MonthModel("10", "Oct"));
        monthlist.add(new MonthModel("11", "Nov"));
        monthlist.add(new MonthModel("12", "Dec"));


        adapter_rt = new ArrayAdapter<ReportTypeModel>(this, android.R.layout.simple_spinner_item, Reportlist);
        adapter_rt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spReportType.setAdapter(adapter_rt);
        spReportType.setSelection(0);

        adapter_month = new ArrayAdapter<MonthModel>(this, android.R.layout.simple_spinner_item, monthlist);
        adapter_month.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMonth.setAdapter(adapter_month);
        // Calendar.MONTH is zero-based, so the matching entry sits one position before the current month
        int month = Calendar.getInstance().get(Calendar.MONTH);
        for (int i = 0; i < adapter_month.getCount(); i++) {
            if (adapter_month.getItem(i).getID().equalsIgnoreCase(String.valueOf(month))) {
                spMonth.setSelection(i + 1);
                break;
            }
        }

        //set Year
        JSONObject params = new JSONObject();
        try {
            params.put("TokenID", G.TokenID(G.AttendanceDB));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostDataToServer postdata = new PostDataToServer(this, getString(R.string.Api_URL) + getString(R.string.Api_URL_GetAttendanceYear));
        postdata.execute(params.toString());
    }

    /**
     * Matches the selected item's toString() against each month name and returns that entry's ID,
     * such as "3" for "Mar"; "0" is returned if nothing matches.
     */
    private String getSelectedMonthID() {
        String ID = "0";
        for (int i = 0; i < adapter_month.getCount(); i++) {
            if (adapter_month.getItem(i).getMonth().equalsIgnoreCase(spMonth.getSelectedItem().toString())) {
                ID = adapter_month.getItem(i).getID();
                break;
            }
        }
        return ID;
    }

    /**
     * Same lookup as getSelectedMonthID, over the report types: "Summary" gives "1" and "Detail"
     * gives "2".
     */
    private String getSelectedReportType() {
        String ID = "0";
        for (int i = 0; i < adapter_rt.getCount(); i++) {
            if (adapter_rt.getItem(i).getReportType().equalsIgnoreCase(spReportType.getSelectedItem().toString())) {
                ID = adapter_rt.getItem(i).getID();
                break;
            }
        }
        return ID;
    }


    /**
     * The toolbar's up arrow closes this screen; every item is still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                AttendanceReportActivity.this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskComplete(String result, String sourcename) {
        // A null result is dropped without any message to the user.
        if (result != null) {
            try {

                // Both sides are compared case-insensitively, so lowering the constant does not
                // change which source matches.
                if (sourcename.equalsIgnoreCase(G.SourceAPI_AttendanceYear.toLowerCase())) {

                    // Each entry's "year" field serves as both the ID and the label.
                    List<YearModel> listDataYear = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        YearModel m = new YearModel();
                        m.setID(jsonArray.getJSONObject(i).getString("year"));
                        m.setYear(jsonArray.getJSONObject(i).getString("year"));
                        listDataYear.add(m);
                    }

                    ArrayAdapter<YearModel> adapter_year = new ArrayAdapter<YearModel>(this, android.R.layout.simple_spinner_item, listDataYear);
                    adapter_year.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spYear.setAdapter(adapter_year);

                    // The current year is selected only if the server listed it; otherwise the
                    // spinner keeps its first year.
                    int year = Calendar.getInstance().get(Calendar.YEAR);
                    for (int i = 0; i < adapter_year.getCount(); i++) {
                        if (adapter_year.getItem(i).getID().equalsIgnoreCase(String.valueOf(year))) {
                            spYear.setSelection(i);
                            break;
                        }
                    }

                    // Loads the attendance for the selections now in place.
                    CallMyAttendanceDataAPI();

                } else if (sourcename.equalsIgnoreCase(G.SourceAPI_MyAttendanceData.toLowerCase())) {

                    // Each element must carry "attendanceDate", "checkin" and "checkout"; a
                    // missing key throws and lands in the catch below.
                    ArrayList<MyAttendanceDataModel> listDataAttendance = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MyAttendanceDataModel m = new MyAttendanceDataModel();
                        m.setAttendanceDate(jsonArray.getJSONObject(i).getString("attendanceDate"));
                        m.setCheckin(jsonArray.getJSONObject(i).getString("checkin"));
                        m.setCheckout(jsonArray.getJSONObject(i).getString("checkout"));

                        listDataAttendance.add(m);
                    }
                    // Each reply replaces the list's adapter with a new one holding only the
                    // latest rows.
                    myAttendanceadapter = new MyAttendanceAdapter(AttendanceReportActivity.this, listDataAttendance);
                    attendancelist.setAdapter(myAttendanceadapter);



                }

            } catch (Exception e) {
                // Any parsing error for either source is logged and shown to the user as a long
                // toast.
                Log.d("jsondata", e.getMessage());
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }


    private void CallMyAttendanceDataAPI() {
        // Until the year reply has filled spYear, no request is sent, so changes to the other
        // spinners made before then do nothing.
        if (spYear.getSelectedItem() != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("TokenID", G.TokenID(G.AttendanceDB));
                params.put("UserID", G.UserID(G.AttendanceDB));
                params.put("Year", spYear.getSelectedItem().toString());
                params.put("Month", getSelectedMonthID());
                params.put("ReportType", getSelectedReportType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PostDataToServer postData = new PostDataToServer(this, getString(R.string.Api_URL) + getString(R.string.Api_URL_GetAttendanceData));
            postData.execute(params.toString());
        }
    }

    /**
     * All three spinners trigger the same reload; selections from any other view are ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.spReportType) {
            CallMyAttendanceDataAPI();
        } else if (parent.getId() == R.id.spMonth) {
            CallMyAttendanceDataAPI();
        } else if (parent.getId() == R.id.spYear) {
            CallMyAttendanceDataAPI();
        }
    }

    /**
     * Clearing a selection leaves the current list as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}

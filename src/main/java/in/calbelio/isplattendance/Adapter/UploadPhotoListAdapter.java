/*
 * Lists attendance records, each row showing the check-in date-time plus separate buttons for
 * uploading the check-in and the check-out photo. Each button stays visible only when its upload
 * flag is non-null and not "1" in any letter case. A click passes the row's record and a check-in
 * or check-out label to the hosting UploadPhotoListActivity. The adapter therefore relies on its
 * context being that activity.
 */
package in.calbelio.isplattendance.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import in.calbelio.isplattendance.Models.AttendanceModel;
import in.calbelio.isplattendance.R;
import in.calbelio.isplattendance.UI.UploadPhotoListActivity;

import java.util.ArrayList;

public class UploadPhotoListAdapter extends BaseAdapter {

    public Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<AttendanceModel> list_myAttendanceDataModel;

    public UploadPhotoListAdapter(Context context, ArrayList<AttendanceModel> list_myAttendanceDataModel) {
        this.context = context;
        this.list_myAttendanceDataModel = list_myAttendanceDataModel;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list_myAttendanceDataModel.size();
    }

    @Override
    public Object getItem(int position) {
        return list_myAttendanceDataModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each row is inflated fresh, so both buttons start visible and need no reset to VISIBLE.
        // A reused view could still carry an earlier row's hidden button.
        View rowView = layoutInflater.inflate(R.layout.photouploadlist_row_layout, null);
        TextView txtDate = rowView.findViewById(R.id.txtAttandanceDate);
        Button btnCheckin = rowView.findViewById(R.id.btnCheckinPhotoUpload);
        Button btnCheckout = rowView.findViewById(R.id.btnCheckoutPhotoUpload);

        // The row's date label shows the check-in date-time, even for the check-out button.
        txtDate.setText(list_myAttendanceDataModel.get(position).getCheckin_DateTime());

        // Hide the upload button when the photo is already uploaded or its status is unknown
        if(list_myAttendanceDataModel.get(position).getCheckin_Photo_Uploaded() != null)
        {
            // For example "1" hides the button, while "0" or "" leaves it shown for upload.
            if(list_myAttendanceDataModel.get(position).getCheckin_Photo_Uploaded().equalsIgnoreCase("1"))
            {
                btnCheckin.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            btnCheckin.setVisibility(View.INVISIBLE);
        }
        // The check-out flag is checked on its own, so a row can show both buttons, one, or
        // neither.
        if(list_myAttendanceDataModel.get(position).getCheckout_Photo_Uploaded() != null)
        {
            if(list_myAttendanceDataModel.get(position).getCheckout_Photo_Uploaded().equalsIgnoreCase("1"))
            {
                btnCheckout.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            btnCheckout.setVisibility(View.INVISIBLE);
        }


        // The handler reads the list again at click time using the captured position. The cast
        // throws ClassCastException if the context is any other kind of Context.
        btnCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UploadPhotoListActivity) context).UploadPhoto(list_myAttendanceDataModel.get(position),context.getString(R.string.checkin));
            }
        });
        // It works the same way as the check-in handler but sends the check-out string resource as
        // the label.
        btnCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UploadPhotoListActivity) context).UploadPhoto(list_myAttendanceDataModel.get(position),context.getString(R.string.checkout));
            }
        });

        return rowView;
    }
}

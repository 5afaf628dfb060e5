/*
 * Binds a list of attendance records to a list view, with one row per record showing its date,
 * check-in and check-out text. The adapter keeps a reference to the caller's list rather than a
 * copy, so the count and the rows follow whatever that list holds when the view asks for them.
 */
package in.calbelio.isplattendance.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.calbelio.isplattendance.Models.MyAttendanceDataModel;
import in.calbelio.isplattendance.R;

import java.util.ArrayList;

public class MyAttendanceAdapter extends BaseAdapter {

    public Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<MyAttendanceDataModel> list_myAttendanceDataModel;

    public MyAttendanceAdapter(Context context, ArrayList<MyAttendanceDataModel> list_myAttendanceDataModel) {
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
        // The id is just the row index, so it names a position, not a record, and changes if the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so each row starts from
        // the layout's defaults. A null parent means the layout root's own layout params are not
        // applied.
        View rowView = layoutInflater.inflate(R.layout.list_row_layout, null);
        TextView txtDate = rowView.findViewById(R.id.txtAttandanceDate);
        TextView txtCheckin = rowView.findViewById(R.id.txtCheckin);
        TextView txtCheckOut = rowView.findViewById(R.id.txtCheckOut);

        txtDate.setText(list_myAttendanceDataModel.get(position).getAttendanceDate());
        txtCheckin.setText(list_myAttendanceDataModel.get(position).getCheckin());
        txtCheckOut.setText(list_myAttendanceDataModel.get(position).getCheckout());

        return rowView;
    }
}

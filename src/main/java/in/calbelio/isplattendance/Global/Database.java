/*
 * Wraps one SQLite file in an SQLiteOpenHelper and gives typed insert and read methods for five
 * tables: DBID/token, counter, users, FTP settings and attendance records. Each data method opens
 * the writable database, runs its statement or cursor, and closes the helper before it returns, so
 * the caller never has to pair open and close around it. Readers map cursor rows into model
 * objects by column name. Depending on the method, the result is a list, a single model left blank
 * when nothing matches, or a string that defaults to "0". The nested helper creates every table
 * with TEXT columns and brings older schema versions forward in place with ALTER TABLE.
 */
package in.calbelio.isplattendance.Global;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.calbelio.isplattendance.Models.AttendanceModel;
import in.calbelio.isplattendance.Models.DBIDModel;
import in.calbelio.isplattendance.Models.FTPModel;
import in.calbelio.isplattendance.Models.UserModel;

import java.util.ArrayList;

public class Database {
    public static final String DATABASE_NAME = "Calbelio_Attendance.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, with the stored version as
     * oldVersion, on the next open. A device with no database file runs onCreate instead and gets
     * the full current schema.
     */
    private static final int DATABASE_VERSION = 5;

    public static final String DBID_TABLE_NAME = "DBID_Master";
    public static final String DBID_COLUMN_DBID = "DBID";
    public static final String DBID_COLUMN_TokenID = "TokenID";

    /**
     * The counter table has a single TEXT primary-key column, so each distinct counter value is
     * its own row.
     */
    public static final String Counter_TABLE_NAME = "Counter_Master";
    public static final String Counter_COLUMN_ID = "CounterID";

    public static final String User_TABLE_NAME = "User_Master";
    public static final String User_COLUMN_ID = "ID";
    public static final String User_COLUMN_UserName = "UserName";

    public static final String FTP_TABLE_NAME = "FTP_Master";
    public static final String FTP_COLUMN_HOST = "FTP_HOST";
    public static final String FTP_COLUMN_PORT = "FTP_PORT";
    public static final String FTP_COLUMN_USER = "FTP_USER";
    public static final String FTP_COLUMN_PASS = "FTP_PASS";

    /**
     * Every attendance column, ID included, is declared TEXT, which is why queries on this table
     * cast id to int before they order by it or take its maximum.
     */
    public static final String Attendance_TABLE_NAME = "Attendance";
    public static final String Attendance_COLUMN_ID = "ID";
    public static final String Attendance_COLUMN_Checkin_datetime = "Checkin_datetime";
    public static final String Attendance_COLUMN_Checkin_Latitude = "Checkin_Latitude";
    public static final String Attendance_COLUMN_Checkin_Longitude = "Checkin_Longitude";
    public static final String Attendance_COLUMN_Checkin_MockSettingsON = "Checkin_MockSettingsON";
    public static final String Attendance_COLUMN_Checkin_BatteryLevel = "Checkin_BatteryLevel";
    public static final String Attendance_COLUMN_Checkin_Photo = "Checkin_Photo";
    public static final String Attendance_COLUMN_Checkin_PhotoBase64 = "Checkin_PhotoBase64";
    public static final String Attendance_COLUMN_Checkout_datetime = "Checkout_datetime";
    public static final String Attendance_COLUMN_Checkout_Latitude = "Checkout_Latitude";
    public static final String Attendance_COLUMN_Checkout_Longitude = "Checkout_Longitude";
    public static final String Attendance_COLUMN_Checkout_MockSettingsON = "Checkout_MockSettingsON";
    public static final String Attendance_COLUMN_Checkout_BatteryLevel = "Checkout_BatteryLevel";
    public static final String Attendance_COLUMN_Checkout_Photo = "Checkout_Photo";
    public static final String Attendance_COLUMN_Checkout_PhotoBase64 = "Checkout_PhotoBase64";
    /**
     * The upload flags are stored as the strings "0" and "1", and the failed-upload queries
     * compare them as text.
     */
    public static final String Attendance_COLUMN_Uploaded = "Uploaded";
    public static final String Attendance_COLUMN_AttendanceID = "AttendanceID";
    public static final String Attendance_COLUMN_Checkin_Photo_Uploaded = "Checkin_Photo_Uploaded";
    public static final String Attendance_COLUMN_Checkout_Photo_Uploaded = "Checkout_Photo_Uploaded";
    public static final String Attendance_COLUMN_Checkin_Notes = "Checkin_Notes";
    public static final String Attendance_COLUMN_Checkout_Notes = "Checkout_Notes";


    /**
     * Holds the handle from the last open(). After close() it points to a closed database until
     * open() runs again, so it is only valid between those two calls inside one method.
     */
    private SQLiteDatabase db;

    /**
     * Creates or upgrades the schema and hands out handles. Closing it closes the handle held in
     * db.
     */
    private DatabaseHelper DBHelper;
    private final Context context;

    /**
     * Does not touch the file. Creation or upgrade of the database happens on the first open().
     */
    public Database(Context dbCtx) {
        this.context = dbCtx;
        this.DBHelper = new DatabaseHelper(this.context);
    }

    /**
     * The first getWritableDatabase call can create the file or upgrade it, running onCreate or
     * onUpgrade. It returns this so a call can be chained, and it throws SQLException if the
     * database cannot be opened for writing.
     */
    public Database open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper's database, which makes the db field unusable until the next open().
     */
    public void close() {
        DBHelper.close();
    }

    /**
     * SQLiteDatabase.insert returns -1 instead of throwing when a row is rejected, for example on
     * a duplicate primary key. That value is discarded here, so the caller cannot tell whether the
     * row was stored.
     */
    public void InsertData(String TableName, ContentValues values) {
        open();
        db.insert(TableName, null, values);
        close();
    }
    /**
     * Runs one statement that returns no rows, such as UPDATE or DELETE. Any values must already
     * be written into the SQL text by the caller.
     */
    public void DoCommond(String sql) {
        open();
        db.execSQL(sql);
        close();
    }

    /**
     * The same with bind arguments, for SQL that takes values as parameters.
     */
    public void DoCommond(String sql, Object[] bindArgs) {
        // bindArgs fill the ? placeholders in order, so the array length must match the
        // placeholder count.
        open();
        db.execSQL(sql, bindArgs);
        close();
    }

    //region Master Tables
    public boolean DBID_insertData(DBIDModel dBIDModel) {
        // DBID is the primary key, so inserting an existing DBID is rejected by insert. The method
        // still returns true, meaning its result says nothing about whether the row was written.
        ContentValues initialValues = new ContentValues();
        initialValues.put(DBID_COLUMN_DBID, dBIDModel.getDBID());
        initialValues.put(DBID_COLUMN_TokenID, dBIDModel.getTokenID());
        open();
        db.insert(DBID_TABLE_NAME, null, initialValues);
        close();
        return true;
    }

    /**
     * When the table is empty, the list gets one placeholder model with two empty strings. The
     * returned list is therefore never empty, and callers must treat an empty DBID as "none
     * stored".
     */
    public ArrayList<DBIDModel> getDBIDData() {
        ArrayList<DBIDModel> dBIDModels = new ArrayList<DBIDModel>();
        DBIDModel dBIDModel;
        String selectQuery = "select * from " + DBID_TABLE_NAME;
        open();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                dBIDModel = new DBIDModel(cursor.getString(cursor.getColumnIndex(DBID_COLUMN_DBID)),
                        cursor.getString(cursor.getColumnIndex(DBID_COLUMN_TokenID)));
                dBIDModels.add(dBIDModel);
            } while (cursor.moveToNext());
        } else {
            dBIDModel = new DBIDModel("", "");
            dBIDModels.add(dBIDModel);
        }
        cursor.close();

        close();

        return dBIDModels;
    }

    public String getCounterCount() {
        // Stays "0" when the table has no rows. Otherwise the loop overwrites it on each row, so
        // the value of the last row the cursor visits wins. With no ORDER BY, that order is
        // whatever SQLite yields.
        String _count = "0";
        String selectQuery = "select * from " + Counter_TABLE_NAME;
        open();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                _count = cursor.getString(cursor.getColumnIndex(Counter_COLUMN_ID));
            } while (cursor.moveToNext());
        }
        cursor.close();

        close();

        return _count;
    }

    public boolean User_insertData(UserModel userModel) {
        // ID is the user table's primary key, so a second user with the same ID is rejected by
        // insert while true is still returned.
        ContentValues initialValues = new ContentValues();
        initialValues.put(User_COLUMN_ID, userModel.getID());
        initialValues.put(User_COLUMN_UserName, userModel.getUserName());
        open();
        db.insert(User_TABLE_NAME, null, initialValues);
        close();
        return true;
    }

    public ArrayList<UserModel> getUserData() {
        ArrayList<UserModel> userModels = new ArrayList<UserModel>();
        UserModel userModel;
        // Sorts by UserName in descending text order. With no users the list comes back empty, not
        // null.
        String selectQuery = "select * from " + User_TABLE_NAME + " Order By " + User_COLUMN_UserName + " Desc";
        open();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                userModel = new UserModel(cursor.getString(cursor.getColumnIndex(User_COLUMN_ID)),
                        cursor.getString(cursor.getColumnIndex(User_COLUMN_UserName)));
                userModels.add(userModel);
            } while (cursor.moveToNext());
        }
        cursor.close();

        close();

        return userModels;
    }

    public boolean FTP_insertData(FTPModel ftpModel) {
        // FTP_HOST is the primary key, so a different host is added as an extra row instead of
        // replacing the old one. getFTPData then reports whichever row it reads last.
        ContentValues initialValues = new ContentValues();
        initialValues.put(FTP_COLUMN_HOST, ftpModel.getHOST());
        initialValues.put(FTP_COLUMN_PORT, ftpModel.getPORT());
        initialValues.put(FTP_COLUMN_USER, ftpModel.getUSER());
        initialValues.put(FTP_COLUMN_PASS, ftpModel.getPASS());
        open();
        db.insert(FTP_TABLE_NAME, null, initialValues);
        close();
        return true;
    }

    public FTPModel getFTPData() {
        // With no rows the model is returned as its constructor left it. With several rows, each
        // one overwrites the setters, so the last row read determines the result.
        FTPModel ftpModel = new FTPModel();
        String selectQuery = "select * from " + FTP_TABLE_NAME;
        open();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                ftpModel.setHOST(cursor.getString(cursor.getColumnIndex(FTP_COLUMN_HOST)));
                ftpModel.setPORT(cursor.getString(cursor.getColumnIndex(FTP_COLUMN_PORT)));
                ftpModel.setUSER(cursor.getString(cursor.getColumnIndex(FTP_COLUMN_USER)));
                ftpModel.setPASS(cursor.getString(cursor.getColumnIndex(FTP_COLUMN_PASS)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        close();

        return ftpModel;
    }
    //endregion

    //region "Attendance Master Tables"
    public String getMaxAttendanceID() {
        // Returns the highest attendance id as a string, or "0" for an empty table.
        // Attendance_insertData uses it to pick the next id.
        String _maxAttendance = "0";
        // The cast makes the maximum numeric. As text, "9" sorts above "10", so max over
        // {"9","10"} would give "9", while the cast gives 10. As an aggregate, the query returns
        // one row even on an empty table, with NULL as its value.
        String selectQuery = "select max(CAST(id as int)) from " + Attendance_TABLE_NAME;
        open();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                _maxAttendance = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();

        close();
        // The NULL that an empty table produces arrives here as a null string and becomes "0", so
        // callers always get a parseable number.
        if (_maxAttendance == null || _maxAttendance.isEmpty()) {
            _maxAttendance = "0";
        }

        return _maxAttendance;
    }


    public boolean Attendance_insertData(AttendanceModel dataModel) {
        ContentValues initialValues = new ContentValues();
        // The new id is the current maximum plus one. With rows 3 and 7 present the new id is 8,
        // and with an empty table "0" gives 1. The result of max over an int cast is an integer
        // string, or "0" after the null check, so the parse sees digits.
        int ID = Integer.valueOf(getMaxAttendanceID());
        ID = ID + 1;
        initialValues.put(Attendance_COLUMN_ID, ID);
        initialValues.put(Attendance_COLUMN_Checkin_datetime, dataModel.getCheckin_DateTime());
        initialValues.put(Attendance_COLUMN_Checkin_Latitude, dataModel.getCheckin_Latitude());
        initialValues.put(Attendance_COLUMN_Checkin_Longitude, dataModel.getCheckin_Longitude());
        initialValues.put(Attendance_COLUMN_Checkin_MockSettingsON, dataModel.getCheckin_MockSettingsON());
        initialValues.put(Attendance_COLUMN_Checkin_BatteryLevel, dataModel.getCheckin_BatteryLevel());
        initialValues.put(Attendance_COLUMN_Checkin_Photo, dataModel.getCheckin_Photo());
        initialValues.put(Attendance_COLUMN_Checkin_PhotoBase64, dataModel.getCheckin_PhotoBase64());
        initialValues.put(Attendance_COLUMN_Checkout_datetime, dataModel.getCheckout_DateTime());
        initialValues.put(Attendance_COLUMN_Checkout_Latitude, dataModel.getCheckout_Latitude());
        initialValues.put(Attendance_COLUMN_Checkout_Longitude, dataModel.getCheckout_Longitude());
        initialValues.put(Attendance_COLUMN_Checkout_MockSettingsON, dataModel.getCheckout_MockSettingsON());
        initialValues.put(Attendance_COLUMN_Checkout_BatteryLevel, dataModel.getCheckout_BatteryLevel());
        initialValues.put(Attendance_COLUMN_Checkout_Photo, dataModel.getCheckout_Photo());
        initialValues.put(Attendance_COLUMN_Checkout_PhotoBase64, dataModel.getCheckout_PhotoBase64());
        // Every new row starts as not uploaded. The check-in photo flag is set to "1", so new rows
        // do not show up in getFailedToUpload_Checkin_Photo until that column is changed to '0'.
        initialValues.put(Attendance_COLUMN_Uploaded, "0");
        initialValues.put(Attendance_COLUMN_Checkin_Photo_Uploaded, "1");
        // Checkout_Photo_Uploaded is not put, so it stays NULL. A NULL does not equal '0', so the
        // row is left out of getFailedToUpload_Checkout_Photo until an UPDATE sets it.
        initialValues.put(Attendance_COLUMN_AttendanceID, dataModel.getAttendaceID());
        initialValues.put(Attendance_COLUMN_Checkin_Notes, dataModel.getCheckin_Notes());
        initialValues.put(Attendance_COLUMN_Checkout_Notes, dataModel.getCheckout_Notes());
        open();
        // Every existing attendance row is deleted before the insert, so after this call the table
        // holds only the new record. The id was computed before the delete, so numbering still
        // climbs: an old row 4 is removed and the new row gets 5.
        db.execSQL("Delete From " + Attendance_TABLE_NAME);
        db.insert(Attendance_TABLE_NAME, null, initialValues);
        close();
        return true;
    }

    public ArrayList<AttendanceModel> getAttendanceData() {
        ArrayList<AttendanceModel> dataModels = new ArrayList<AttendanceModel>();
        AttendanceModel dataModel;
        // Ordering by the integer cast gives numeric order, so 2 comes before 10, unlike plain
        // text ordering.
        String selectQuery = "select * from " + Attendance_TABLE_NAME + " " +
                " Order By CAST(id as int)";
        open();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // The two notes columns and the two photo flag columns are not copied, so those
                // model fields keep their constructor values.
                dataModel = new AttendanceModel();
                dataModel.setID(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_ID)));
                dataModel.setCheckin_DateTime(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_datetime)));
                dataModel.setCheckin_Latitude(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_Latitude)));
                dataModel.setCheckin_Longitude(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_Longitude)));
                dataModel.setCheckin_MockSettingsON(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_MockSettingsON)));
                dataModel.setCheckin_BatteryLevel(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_BatteryLevel)));
                dataModel.setCheckin_Photo(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_Photo)));
                dataModel.setCheckin_PhotoBase64(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_PhotoBase64)));
                dataModel.setCheckout_DateTime(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_datetime)));
                dataModel.setCheckout_Latitude(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_Latitude)));
                dataModel.setCheckout_Longitude(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_Longitude)));
                dataModel.setCheckout_MockSettingsON(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_MockSettingsON)));
                dataModel.setCheckout_BatteryLevel(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_BatteryLevel)));
                dataModel.setCheckout_Photo(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_Photo)));
                dataModel.setCheckout_PhotoBase64(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_PhotoBase64)));
                dataModel.setUploaded(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Uploaded)));
                dataModel.setAttendaceID(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_AttendanceID)));

                dataModels.add(dataModel);
            } while (cursor.moveToNext());
        }
        cursor.close();

        close();

        return dataModels;
    }

    public AttendanceModel getAttendanceLastRowData() {
        // When the table is empty this blank model is returned unchanged, so callers see unset
        // fields instead of null.
        AttendanceModel dataModel= new AttendanceModel();
        String selectQuery = "select * from " + Attendance_TABLE_NAME + " " +
                " Order By CAST(id as int)";
        open();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            // Because rows are sorted by numeric id, the last row is the one with the highest id.
            // Only that row is read.
            cursor.moveToLast();

            dataModel.setID(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_ID)));
            dataModel.setCheckin_DateTime(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_datetime)));
            dataModel.setCheckin_Latitude(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_Latitude)));
            dataModel.setCheckin_Longitude(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_Longitude)));
            dataModel.setCheckin_MockSettingsON(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_MockSettingsON)));
            dataModel.setCheckin_BatteryLevel(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_BatteryLevel)));
            dataModel.setCheckin_Photo(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_Photo)));
            dataModel.setCheckin_PhotoBase64(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_PhotoBase64)));
            dataModel.setCheckout_DateTime(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_datetime)));
            dataModel.setCheckout_Latitude(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_Latitude)));
            dataModel.setCheckout_Longitude(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_Longitude)));
            dataModel.setCheckout_MockSettingsON(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_MockSettingsON)));
            dataModel.setCheckout_BatteryLevel(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_BatteryLevel)));
            dataModel.setCheckout_Photo(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_Photo)));
            dataModel.setCheckout_PhotoBase64(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_PhotoBase64)));
            dataModel.setUploaded(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Uploaded)));
            dataModel.setAttendaceID(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_AttendanceID)));

        }
        cursor.close();

        close();

        return dataModel;
    }

    public AttendanceModel getAttendancePenddingCheckoutData() {
        AttendanceModel dataModel= new AttendanceModel();
        // Matches only SQL NULL. A row whose checkout time was stored as an empty string does not
        // count as pending.
        String selectQuery = "select * from " + Attendance_TABLE_NAME +
                " Where " + Attendance_COLUMN_Checkout_datetime + " is null";
        open();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            // Only the first matching row is read. With several open check-ins and no ORDER BY,
            // which one comes first is up to SQLite.
            cursor.moveToFirst();

            dataModel.setID(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_ID)));
            dataModel.setCheckin_DateTime(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_datetime)));
            dataModel.setCheckin_Latitude(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_Latitude)));
            dataModel.setCheckin_Longitude(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_Longitude)));
            dataModel.setCheckin_MockSettingsON(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_MockSettingsON)));
            dataModel.setCheckin_BatteryLevel(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_BatteryLevel)));
            dataModel.setCheckin_Photo(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_Photo)));
            dataModel.setCheckin_PhotoBase64(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_PhotoBase64)));
            dataModel.setCheckout_DateTime(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_datetime)));
            dataModel.setCheckout_Latitude(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_Latitude)));
            dataModel.setCheckout_Longitude(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_Longitude)));
            dataModel.setCheckout_MockSettingsON(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_MockSettingsON)));
            dataModel.setCheckout_BatteryLevel(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_BatteryLevel)));
            dataModel.setCheckout_Photo(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_Photo)));
            dataModel.setCheckout_PhotoBase64(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_PhotoBase64)));
            dataModel.setUploaded(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Uploaded)));
            dataModel.setAttendaceID(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_AttendanceID)));

        }
        cursor.close();

        close();

        return dataModel;
    }




    public ArrayList<AttendanceModel> getFailedToUpload_Checkin_Photo() {
        ArrayList<AttendanceModel> dataModels = new ArrayList<AttendanceModel>();
        AttendanceModel dataModel;
        // Compares the flag with the text '0'. Rows holding NULL or "1" in this column are not
        // returned.
        String selectQuery = "select * from " + Attendance_TABLE_NAME +
                " Where " + Attendance_COLUMN_Checkin_Photo_Uploaded + "='0'";
        open();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // Only the id, the check-in photo columns and AttendanceID are filled in. The
                // model's other fields keep their constructor values.
                dataModel = new AttendanceModel();
                dataModel.setID(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_ID)));
                dataModel.setCheckin_Photo(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_Photo)));
                dataModel.setCheckin_PhotoBase64(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_PhotoBase64)));
                dataModel.setAttendaceID(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_AttendanceID)));

                dataModels.add(dataModel);
            } while (cursor.moveToNext());
        }
        cursor.close();

        close();

        return dataModels;
    }

    public ArrayList<AttendanceModel> getFailedToUpload_Checkout_Photo() {
        ArrayList<AttendanceModel> dataModels = new ArrayList<AttendanceModel>();
        AttendanceModel dataModel;
        // Rows whose Checkout_Photo_Uploaded is NULL, as Attendance_insertData leaves it, fail
        // this comparison and are left out.
        String selectQuery = "select * from " + Attendance_TABLE_NAME +
                " Where " + Attendance_COLUMN_Checkout_Photo_Uploaded + "='0'";
        open();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // Only the id, the checkout photo columns and AttendanceID are copied.
                dataModel = new AttendanceModel();
                dataModel.setID(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_ID)));
                dataModel.setCheckout_Photo(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_Photo)));
                dataModel.setCheckout_PhotoBase64(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_PhotoBase64)));
                dataModel.setAttendaceID(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_AttendanceID)));

                dataModels.add(dataModel);
            } while (cursor.moveToNext());
        }
        cursor.close();

        close();

        return dataModels;
    }
    /**
     * Returns every attendance row in no set order. Both photo upload flags are copied so a caller
     * can choose which photo of each row still needs sending.
     */
    public ArrayList<AttendanceModel> getAttendanceData_PhotoUpload() {
        ArrayList<AttendanceModel> dataModels = new ArrayList<AttendanceModel>();
        AttendanceModel dataModel;
        String selectQuery = "select * from " + Attendance_TABLE_NAME;
        open();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                dataModel = new AttendanceModel();
                dataModel.setID(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_ID)));
                dataModel.setCheckin_DateTime(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_datetime)));
                dataModel.setCheckin_Photo(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_Photo)));
                dataModel.setCheckin_PhotoBase64(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_PhotoBase64)));
                dataModel.setCheckout_Photo(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_Photo)));
                dataModel.setCheckout_PhotoBase64(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_PhotoBase64)));
                dataModel.setCheckin_Photo_Uploaded(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkin_Photo_Uploaded)));
                dataModel.setCheckout_Photo_Uploaded(cursor.getString(cursor.getColumnIndex(Attendance_COLUMN_Checkout_Photo_Uploaded)));
                dataModels.add(dataModel);
            } while (cursor.moveToNext());
        }
        cursor.close();

        close();

        return dataModels;
    }

    //endregion

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // The null argument selects the default cursor factory. Passing DATABASE_VERSION here
            // is what makes the helper compare the stored version and run onCreate or onUpgrade.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // An SQLException stops the remaining statements in this block and is only printed.
            // onCreate then returns normally with the tables after the failing statement not
            // created.
            try {

                String CREATE_DBID_TABLE = "create table " + DBID_TABLE_NAME + " (" +
                        DBID_COLUMN_DBID + " TEXT primary key, " +
                        DBID_COLUMN_TokenID + " TEXT " +
                        ");";
                // Dropping first means the following create does not fail on a table left under
                // the same name.
                String DROP_DBID_TABLE = "DROP TABLE IF EXISTS " + DBID_TABLE_NAME;
                db.execSQL(DROP_DBID_TABLE);
                db.execSQL(CREATE_DBID_TABLE);


                // The counter table is created with only its key column.
                String CREATE_Counter_TABLE = "create table " + Counter_TABLE_NAME + " (" +
                        Counter_COLUMN_ID + " TEXT primary key" +
                        ");";
                String DROP_Counter_TABLE = "DROP TABLE IF EXISTS " + Counter_TABLE_NAME;
                db.execSQL(DROP_Counter_TABLE);
                db.execSQL(CREATE_Counter_TABLE);


                String CREATE_User_TABLE = "create table " + User_TABLE_NAME + " (" +
                        User_COLUMN_ID + " TEXT primary key, " +
                        User_COLUMN_UserName + " TEXT " +
                        ");";
                String DROP_User_TABLE = "DROP TABLE IF EXISTS " + User_TABLE_NAME;
                db.execSQL(DROP_User_TABLE);
                db.execSQL(CREATE_User_TABLE);


                // The FTP table keys rows by host and keeps port, user and password as TEXT.
                String CREATE_FTP_TABLE = "create table " + FTP_TABLE_NAME + " (" +
                        FTP_COLUMN_HOST + " TEXT primary key, " +
                        FTP_COLUMN_PORT + " TEXT, " +
                        FTP_COLUMN_USER + " TEXT, " +
                        FTP_COLUMN_PASS + " TEXT " +
                        ");";
                String DROP_FTP_TABLE = "DROP TABLE IF EXISTS " + FTP_TABLE_NAME;
                db.execSQL(DROP_FTP_TABLE);
                db.execSQL(CREATE_FTP_TABLE);
                db.execSQL(DROP_FTP_TABLE);
                db.execSQL(CREATE_FTP_TABLE);


                // A fresh install creates every column at once, including those that onUpgrade
                // adds to older files, so both paths end with the same attendance columns.
                String CREATE_Attendance_TABLE = "create table " + Attendance_TABLE_NAME + " (" +
                        Attendance_COLUMN_ID + " TEXT primary key, " +
                        Attendance_COLUMN_Checkin_datetime + " TEXT, " +
                        Attendance_COLUMN_Checkin_Latitude + " TEXT, " +
                        Attendance_COLUMN_Checkin_Longitude + " TEXT, " +
                        Attendance_COLUMN_Checkin_MockSettingsON + " TEXT, " +
                        Attendance_COLUMN_Checkin_BatteryLevel + " TEXT, " +
                        Attendance_COLUMN_Checkin_Photo + " TEXT, " +
                        Attendance_COLUMN_Checkin_PhotoBase64 + " TEXT, " +
                        Attendance_COLUMN_Checkout_datetime + " TEXT, " +
                        Attendance_COLUMN_Checkout_Latitude + " TEXT, " +
                        Attendance_COLUMN_Checkout_Longitude + " TEXT, " +
                        Attendance_COLUMN_Checkout_MockSettingsON + " TEXT, " +
                        Attendance_COLUMN_Checkout_BatteryLevel + " TEXT, " +
                        Attendance_COLUMN_Checkout_Photo + " TEXT, " +
                        Attendance_COLUMN_Checkout_PhotoBase64 + " TEXT, " +
                        Attendance_COLUMN_Uploaded + " TEXT, " +
                        Attendance_COLUMN_AttendanceID + " TEXT, " +
                        Attendance_COLUMN_Checkin_Photo_Uploaded + " TEXT, " +
                        Attendance_COLUMN_Checkout_Photo_Uploaded + " TEXT, " +
                        Attendance_COLUMN_Checkin_Notes + " TEXT, " +
                        Attendance_COLUMN_Checkout_Notes + " TEXT " +
                        ");";
                String DROP_Attendance_TABLE = "DROP TABLE IF EXISTS " + Attendance_TABLE_NAME;
                db.execSQL(DROP_Attendance_TABLE);
                db.execSQL(CREATE_Attendance_TABLE);

            } catch (SQLException e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Each branch matches one exact old version and brings it straight to the current
            // schema in one step; branches do not chain. ALTER TABLE ADD COLUMN throws if the
            // column already exists, so each list must name exactly the columns that version
            // lacks. A version 1 file lacks the token, both photo flags, both notes and both
            // Base64 columns.
            if (oldVersion == 1) {
                db.execSQL("Alter Table " + DBID_TABLE_NAME + " Add Column " + DBID_COLUMN_TokenID + " TEXT;");
                db.execSQL("Alter Table " + Attendance_TABLE_NAME + " Add Column " + Attendance_COLUMN_Checkin_Photo_Uploaded + " TEXT;");
                db.execSQL("Alter Table " + Attendance_TABLE_NAME + " Add Column " + Attendance_COLUMN_Checkout_Photo_Uploaded + " TEXT;");
                db.execSQL("Alter Table " + Attendance_TABLE_NAME + " Add Column " + Attendance_COLUMN_Checkin_Notes + " TEXT;");
                db.execSQL("Alter Table " + Attendance_TABLE_NAME + " Add Column " + Attendance_COLUMN_Checkout_Notes + " TEXT;");
                db.execSQL("Alter Table " + Attendance_TABLE_NAME + " Add Column " + Attendance_COLUMN_Checkin_PhotoBase64 + " TEXT;");
                db.execSQL("Alter Table " + Attendance_TABLE_NAME + " Add Column " + Attendance_COLUMN_Checkout_PhotoBase64 + " TEXT;");
            }


            // Version 2 already has the two photo upload flag columns, so only the TokenID, notes
            // and Base64 columns are added.
            if (oldVersion == 2) {
                db.execSQL("Alter Table " + DBID_TABLE_NAME + " Add Column " + DBID_COLUMN_TokenID + " TEXT;");
                db.execSQL("Alter Table " + Attendance_TABLE_NAME + " Add Column " + Attendance_COLUMN_Checkin_Notes + " TEXT;");
                db.execSQL("Alter Table " + Attendance_TABLE_NAME + " Add Column " + Attendance_COLUMN_Checkout_Notes + " TEXT;");
                db.execSQL("Alter Table " + Attendance_TABLE_NAME + " Add Column " + Attendance_COLUMN_Checkin_PhotoBase64 + " TEXT;");
                db.execSQL("Alter Table " + Attendance_TABLE_NAME + " Add Column " + Attendance_COLUMN_Checkout_PhotoBase64 + " TEXT;");
            }

            // Versions 3 and 4 get only the token and the two Base64 columns. Every attendance row
            // is then deleted, so records stored under those versions, uploaded or not, are gone
            // after the upgrade.
            if (oldVersion == 3 || oldVersion == 4) {
                db.execSQL("Alter Table " + DBID_TABLE_NAME + " Add Column " + DBID_COLUMN_TokenID + " TEXT;");
                db.execSQL("Alter Table " + Attendance_TABLE_NAME + " Add Column " + Attendance_COLUMN_Checkin_PhotoBase64 + " TEXT;");
                db.execSQL("Alter Table " + Attendance_TABLE_NAME + " Add Column " + Attendance_COLUMN_Checkout_PhotoBase64 + " TEXT;");
                db.execSQL("Delete From " + Attendance_TABLE_NAME );
            }

        }
    }
}

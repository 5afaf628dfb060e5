/*
 * Holds one row of attendance history as unparsed strings: a date plus check-in and check-out
 * values. Only the implicit no-argument constructor exists, so every value is null until set.
 */
package in.calbelio.isplattendance.Models;

public class MyAttendanceDataModel {
    String _attendancedate, _checkin, _checkout;

    public String getAttendanceDate() {
        return this._attendancedate;
    }

    public void setAttendanceDate(String data) {
        this._attendancedate = data;
    }

    public String getCheckin() {
        return this._checkin;
    }

    public void setCheckin(String data) {
        this._checkin = data;
    }

    public String getCheckout() {
        return this._checkout;
    }

    public void setCheckout(String data) {
        this._checkout = data;
    }

}

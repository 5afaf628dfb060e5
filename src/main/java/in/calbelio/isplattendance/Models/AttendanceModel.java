/*
 * Plain data holder for one attendance record. It pairs a check-in side and a check-out side that
 * carry the same values: time, latitude, longitude, battery level, photo reference and its Base64
 * text, mock-setting flag, notes and a photo-upload flag. It also holds two record IDs and an
 * overall uploaded flag. Every value, coordinates and flags included, is a String, so this class
 * does no parsing or validation. Nothing is set on construction, so each getter returns null until
 * its setter runs.
 */
package in.calbelio.isplattendance.Models;

public class AttendanceModel {

    /**
     * The fields are package-private, so other classes in the Models package can read and write
     * them directly without the accessors.
     */
    String _id, _attendanceid, _checkin_datetime, _checkin_latitude, _checkin_longitude, _checkin_batterylevel, _checkout_datetime, _checkout_latitude, _checkout_longitude, _checkout_batterylevel, _checkin_photo, _checkin_photobase64, _checkout_photo, _checkout_photobase64, _checkin_mocksettingson, _checkout_mocksettingson, _uploaded, _checkin_notes, _checkout_notes, _checkin_photo_uploaded, _checkout_photo_uploaded;

    /**
     * getID/setID use _id, while the attendance-ID accessors use the separate _attendanceid field;
     * nothing copies one into the other.
     */
    public String getID() {
        return this._id;
    }

    public void setID(String value) {
        this._id = value;
    }

    public String getCheckin_DateTime() {
        return this._checkin_datetime;
    }

    public void setCheckin_DateTime(String value) {
        this._checkin_datetime = value;
    }

    public String getCheckin_Latitude() {
        return this._checkin_latitude;
    }

    public void setCheckin_Latitude(String value) {
        this._checkin_latitude = value;
    }

    public String getCheckin_Longitude() {
        return this._checkin_longitude;
    }

    public void setCheckin_Longitude(String value) {
        this._checkin_longitude = value;
    }

    public String getCheckin_MockSettingsON() {
        return this._checkin_mocksettingson;
    }

    public void setCheckin_MockSettingsON(String value) {
        this._checkin_mocksettingson = value;
    }

    public String getCheckin_BatteryLevel() {
        return this._checkin_batterylevel;
    }

    public void setCheckin_BatteryLevel(String value) {
        this._checkin_batterylevel = value;
    }

    public String getCheckin_Photo() {
        return this._checkin_photo;
    }

    public void setCheckin_Photo(String value) {
        this._checkin_photo = value;
    }

    /**
     * This Base64 text is kept apart from the plain photo field; G.encodeTobase64 produces text of
     * this kind from a Bitmap.
     */
    public String getCheckin_PhotoBase64() {
        return this._checkin_photobase64;
    }

    public void setCheckin_PhotoBase64(String value) {
        this._checkin_photobase64 = value;
    }

    public String getCheckout_DateTime() {
        return this._checkout_datetime;
    }

    public void setCheckout_DateTime(String value) {
        this._checkout_datetime = value;
    }

    public String getCheckout_Latitude() {
        return this._checkout_latitude;
    }

    public void setCheckout_Latitude(String value) {
        this._checkout_latitude = value;
    }

    public String getCheckout_Longitude() {
        return this._checkout_longitude;
    }

    public void setCheckout_Longitude(String value) {
        this._checkout_longitude = value;
    }

    public String getCheckout_MockSettingsON() {
        return this._checkout_mocksettingson;
    }

    public void setCheckout_MockSettingsON(String value) {
        this._checkout_mocksettingson = value;
    }

    public String getCheckout_BatteryLevel() {
        return this._checkout_batterylevel;
    }

    public void setCheckout_BatteryLevel(String value) {
        this._checkout_batterylevel = value;
    }

    public String getCheckout_Photo() {
        return this._checkout_photo;
    }

    public void setCheckout_Photo(String value) {
        this._checkout_photo = value;
    }

    public String getCheckout_PhotoBase64() {
        return this._checkout_photobase64;
    }

    public void setCheckout_PhotoBase64(String value) {
        this._checkout_photobase64 = value;
    }

    /**
     * The uploaded flag is free text, and no particular value is enforced here.
     */
    public String getUploaded() {
        return this._uploaded;
    }

    public void setUploaded(String value) {
        this._uploaded = value;
    }

    public String getAttendaceID() {
        return this._attendanceid;
    }

    public void setAttendaceID(String value) {
        this._attendanceid = value;
    }

    public String getCheckin_Notes() {
        return this._checkin_notes;
    }

    public void setCheckin_Notes(String value) {
        this._checkin_notes = value;
    }

    public String getCheckout_Notes() {
        return this._checkout_notes;
    }

    public void setCheckout_Notes(String value) {
        this._checkout_notes = value;
    }

    /**
     * Each photo has its own upload flag, tracked separately from the record-level getUploaded
     * value.
     */
    public String getCheckin_Photo_Uploaded() {
        return this._checkin_photo_uploaded;
    }

    public void setCheckin_Photo_Uploaded(String value) {
        this._checkin_photo_uploaded = value;
    }

    public String getCheckout_Photo_Uploaded() {
        return this._checkout_photo_uploaded;
    }

    public void setCheckout_Photo_Uploaded(String value) {
        this._checkout_photo_uploaded = value;
    }
}

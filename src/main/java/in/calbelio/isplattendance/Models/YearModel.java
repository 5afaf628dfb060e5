/*
 * Holds a year ID and year text as strings; toString yields the year text for display lists. Both
 * fields stay null until set.
 */
package in.calbelio.isplattendance.Models;

public class YearModel {

    String _id, _year;

    public String getID() {
        return this._id;
    }

    public void setID(String value) {
        this._id = value;
    }

    public String getYear() {
        return this._year;
    }

    public void setYear(String value) {
        this._year = value;
    }

    @Override
    public String toString() {
        return this._year;
    }


}

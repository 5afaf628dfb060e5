/*
 * Pairs a month ID with its display text. toString returns only the text, so an ArrayAdapter shows
 * the month name while the ID remains available through getID.
 */
package in.calbelio.isplattendance.Models;

public class MonthModel{

    String _id, _month;

    public MonthModel(){

    }

    public MonthModel(String id, String month){
        this._id = id;
        this._month = month;
    }

    public String getID() {
        return this._id;
    }

    public void setID(String value) {
        this._id = value;
    }

    public String getMonth() {
        return this._month;
    }

    public void setMonth(String value) {
        this._month = value;
    }

    @Override
    public String toString() {
        return this._month;
    }
}

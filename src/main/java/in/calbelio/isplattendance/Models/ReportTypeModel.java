/*
 * Pairs a report-type ID with its name. toString returns the name alone, so a spinner or list
 * built on toString displays the name, and the ID is read back through getID.
 */
package in.calbelio.isplattendance.Models;

public class ReportTypeModel {

    String _id, _reporttype;

    public ReportTypeModel() {

    }

    public ReportTypeModel(String _id, String _reporttype) {
        this._id = _id;
        this._reporttype = _reporttype;
    }

    public String getID() {
        return this._id;
    }

    public void setID(String value) {
        this._id = value;
    }

    public String getReportType() {
        return this._reporttype;
    }

    public void setReportType(String value) {
        this._reporttype = value;
    }

    @Override
    public String toString() {
        return this._reporttype;
    }

}

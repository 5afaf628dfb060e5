/*
 * Holds the DBID and token string pair that G.DBID_and_Token returns from the first database row.
 */
package in.calbelio.isplattendance.Models;

public class DBIDModel {

    String _dbid, _tokenid;

    public DBIDModel() {

    }

    /**
     * A null token becomes an empty string, but a null DBID stays null; the no-argument
     * constructor leaves both null.
     */
    public DBIDModel(String _dbid, String _tokenid) {
        this._dbid = _dbid;
        if ( _tokenid == null){ this._tokenid = "";
        } else { this._tokenid = _tokenid; }
    }

    public String getDBID() {
        return this._dbid;
    }

    public void setDBID(String value) {
        this._dbid = value;
    }

    public String getTokenID() {
        return this._tokenid;
    }

    public void setTokenID(String value) {
        this._tokenid = value;
    }
}

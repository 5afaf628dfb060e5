/*
 * Pairs a user ID with a username; G.UserID reads getID from the first stored user. toString
 * returns only the username for display.
 */
package in.calbelio.isplattendance.Models;

public class UserModel {
    String _id, _username;

    public UserModel() {

    }

    public UserModel(String _id, String _username) {
        this._id = _id;
        this._username = _username;
    }

    public String getID() {
        return this._id;
    }

    public void setID(String value) {
        this._id = value;
    }

    public String getUserName() {
        return this._username;
    }

    public void setUserName(String value) {
        this._username = value;
    }

    @Override
    public String toString() {
        return this._username;
    }
}

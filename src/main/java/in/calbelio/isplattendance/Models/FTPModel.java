/*
 * Holds FTP connection settings (host, port, user and password) as strings. The port is text and
 * must be parsed before numeric use, and each field is null until its setter runs.
 */
package in.calbelio.isplattendance.Models;

public class FTPModel {

    String _host, _port, _user, _pass;

    public String getHOST() {
        return this._host;
    }

    public void setHOST(String set) {
        this._host = set;
    }

    public String getPORT() {
        return this._port;
    }

    public void setPORT(String set) {
        this._port = set;
    }

    public String getUSER() {
        return this._user;
    }

    public void setUSER(String set) {
        this._user = set;
    }

    public String getPASS() {
        return this._pass;
    }

    public void setPASS(String set) {
        this._pass = set;
    }
}

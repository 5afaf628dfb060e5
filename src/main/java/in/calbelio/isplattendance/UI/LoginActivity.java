/*
 * Runs the sign-in screen: it asks for runtime permissions, gets a token for a DBID from the
 * server, shows the logo and the login form, and sends either typed credentials or the stored user
 * ID to the login API before opening MainActivity. Requests go out through GetDataFromServer,
 * PostDataToServer and ImageAPI, and their replies come back through the two onTaskComplete
 * callbacks. The fields TokenUpdate and CheckLoginStatus are set just before each request and read
 * again when its reply arrives, which tells the callbacks which request a reply belongs to. The
 * panels lldbid, llloginform, llpermission and llnointernetconnection are shown or hidden to match
 * the current step.
 */
package in.calbelio.isplattendance.UI;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import in.calbelio.isplattendance.API.GetDataFromServer;
import in.calbelio.isplattendance.API.ImageAPI;
import in.calbelio.isplattendance.API.ImageTaskCompleted;
import in.calbelio.isplattendance.API.PostDataToServer;
import in.calbelio.isplattendance.API.TaskCompleted;
import in.calbelio.isplattendance.Global.Database;
import in.calbelio.isplattendance.Global.G;
import in.calbelio.isplattendance.Models.DBIDModel;
import in.calbelio.isplattendance.Models.UserModel;
import in.calbelio.isplattendance.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements TaskCompleted, ImageTaskCompleted {
    /**
     * Both flags are shared between a request and its callback. TokenUpdate true means the token
     * request came from onCreate for a stored DBID, and false means it came from the Done button.
     * CheckLoginStatus true means an automatic check of the stored user, and false means a typed
     * login. A second request sent before the first reply arrives overwrites them.
     */
    boolean TokenUpdate = false, CheckLoginStatus = false;
    ImageView ivlogo;
    LinearLayout lldbid, llpermission, llloginform, llnointernetconnection;
    EditText txtDBID, txtUserName, txtPassword;
    Button btnlogin, btnPermission, btnDone;
    DBIDModel dbidModel;
    /**
     * Filled from G.uniqueID_Retrive just before each login request and sent as the IMEI field.
     */
    String IMEINumber = "";
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // G.AttendanceDB must exist before anything else here, since G.DBID_and_Token, LoginScreen
        // and the token and login callbacks all read it through this static field.
        G.AttendanceDB = new Database(this);
        InitializeComponent();
        // The permission request does not block: LoginScreen below still runs at once, and it runs
        // again from onRequestPermissionsResult once every permission is granted.
        CheckAndRequestPermissions();
        dbidModel = G.DBID_and_Token(G.AttendanceDB);
        if (G.CheckInternet(LoginActivity.this)) {
            // A DBID stored without a token, for example DBID "42" with TokenID "", starts a token
            // fetch whose URL ends in "42". With TokenUpdate true, the reply updates DBID_Master
            // instead of inserting a new row.
            if (dbidModel.getDBID().length() > 0 && dbidModel.getTokenID().length() == 0) {
                TokenUpdate = true;
                GetDataFromServer obj = new GetDataFromServer(LoginActivity.this, getString(R.string.Api_URL) + getString(R.string.Api_URL_Token) + G.DBID(G.AttendanceDB));
                obj.execute();
            }
        }
        LoginScreen();
    }//End of onCreate

    private void LoginScreen() {
        if (G.CheckInternet(LoginActivity.this)) {
            // This runs on every online visit to this screen, so each one resets CounterID in
            // Counter_Master to 0.
            G.AttendanceDB.DoCommond("Update Counter_Master Set CounterID=0");
            if (dbidModel.getDBID().length() > 0) {
                // A saved logo skips the download. Without one, ImageAPI fetches Logo_URL + DBID +
                // ".jpg", and the login form appears only when onTaskComplete(Bitmap) receives the
                // image.
                String logo = G.RetriveLogo(LoginActivity.this);
                if (logo != null) {
                    Bitmap bit = G.decodeBase64(logo);
                    ivlogo.setImageBitmap(bit);
                    lldbid.setVisibility(View.GONE);
                    llloginform.setVisibility(View.VISIBLE);
                } else {
                    ImageAPI imgobj = new ImageAPI(LoginActivity.this);
                    imgobj.execute(getString(R.string.Logo_URL) + G.DBID(G.AttendanceDB) + ".jpg");
                }
            }//End of dbidModel.getDBID().length() > 0
            // A stored user is re-checked by UID with CheckLoginStatus "1" and no password, and a
            // good reply goes straight to MainActivity.
            if (G.UserID(G.AttendanceDB).length() > 0) {
                IMEINumber = G.uniqueID_Retrive(LoginActivity.this);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("TokenID", dbidModel.getTokenID());
                    obj.put("IMEI", IMEINumber);
                    obj.put("UID", G.UserID(G.AttendanceDB));
                    obj.put("CheckLoginStatus", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CheckLoginStatus = true;
                PostDataToServer post = new PostDataToServer(LoginActivity.this, getString(R.string.Api_URL) + getString(R.string.Api_URL_Login));
                post.execute(obj.toString());
            }
        } else {
            // Only the no-internet panel stays visible. This method sets up no retry; LoginScreen
            // runs again only from onRequestPermissionsResult.
            lldbid.setVisibility(View.GONE);
            llloginform.setVisibility(View.GONE);
            llnointernetconnection.setVisibility(View.VISIBLE);
        }
    }//End of LoginScreen

    /**
     * Binds the views and wires the three buttons, and must run before any code touches the view
     * fields. Done requests a token for the typed DBID with TokenUpdate false, so the reply stores
     * a new DBID row. Login sends the user name, password and stored token with CheckLoginStatus
     * "0", but only when Validation returns false. Permission repeats the permission request.
     */
    private void InitializeComponent() {
        ivlogo = findViewById(R.id.ivlogo);
        lldbid = findViewById(R.id.lldbid);
        llpermission = findViewById(R.id.llpermission);
        llloginform = findViewById(R.id.llloginform);
        llnointernetconnection = findViewById(R.id.llnointernetconnection);

        txtDBID = findViewById(R.id.txtDBID);
        txtUserName = findViewById(R.id.txtUserName);
        txtPassword = findViewById(R.id.txtPassword);

        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (G.CheckInternet(LoginActivity.this)) {
                    if (txtDBID.getText().toString().trim().length() > 0) {
                        TokenUpdate = false;
                        GetDataFromServer obj = new GetDataFromServer(LoginActivity.this, getString(R.string.Api_URL) + getString(R.string.Api_URL_Token) + txtDBID.getText().toString());
                        obj.execute();
                    } else {
                        G.showAlertDialog(LoginActivity.this, "Error", "Please Enter DBID", false);
                    }//End of txtDBID.getText().toString().trim().length() > 0
                } else {
                    G.showAlertDialog(LoginActivity.this, getResources().getString(R.string.alertbox_nointernet_title), getResources().getString(R.string.alertbox_nointernet_message), false);
                }//End of G.CheckInternet
            }
        });

        btnlogin = findViewById(R.id.btnlogin);
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.CheckInternet(LoginActivity.this)) {
                    if (Validation() != true) {
                        IMEINumber = G.uniqueID_Retrive(LoginActivity.this);
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("TokenID", dbidModel.getTokenID());
                            obj.put("UserName", txtUserName.getText().toString());
                            obj.put("Password", txtPassword.getText().toString());
                            obj.put("IMEI", IMEINumber);
                            obj.put("CheckLoginStatus", "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CheckLoginStatus = false;
                        PostDataToServer post = new PostDataToServer(LoginActivity.this, getString(R.string.Api_URL) + getString(R.string.Api_URL_Login));
                        post.execute(obj.toString());
                    }
                } else {
                    lldbid.setVisibility(View.GONE);
                    llloginform.setVisibility(View.GONE);
                    llnointernetconnection.setVisibility(View.VISIBLE);
                    G.showAlertDialog(LoginActivity.this, getResources().getString(R.string.alertbox_nointernet_title), getResources().getString(R.string.alertbox_nointernet_message), false);
                }//End of G.CheckInternet
            }
        });

        btnPermission = findViewById(R.id.btnPermission);
        btnPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckAndRequestPermissions();
            }
        });
    }//End of InitializeComponent

    /**
     * Returns true when there is an error, so callers go ahead only on false. The user name is
     * checked first, so at most one alert is shown. Lengths are not trimmed, so a single space
     * passes.
     */
    private boolean Validation() {
        boolean isError = false;
        if (txtUserName.getText().length() == 0) {
            G.showAlertDialog(LoginActivity.this, "Error", "Username should not be a blank", false);
            isError = true;
        } else {
            if (txtPassword.getText().length() == 0) {
                G.showAlertDialog(LoginActivity.this, "Error", "Password should not be a blank", false);
                isError = true;
            }
        }//End of txtUserName.getText().length() == 0
        return isError;
    }//End of Validation

    @Override
    public void onTaskComplete(String output, String ApiSource) {
        try {
            // A null output is dropped without any message, and the screen stays as it was.
            if (output != null) {
                // Startup refresh: the returned token, logo and unique ID are saved, and the
                // existing DBID_Master row gets the new token. The panels stay as LoginScreen set
                // them.
                if (ApiSource.equalsIgnoreCase(G.SourceAPI_Token.toLowerCase()) && TokenUpdate) {
                    JSONObject jsondata = new JSONObject(output);
                    String tokenID = jsondata.getString("tokenID");
                    String logo = jsondata.getString("logo");
                    String uniqueID = jsondata.getString("uniqueID");
                    dbidModel.setTokenID(tokenID);
                    G.SaveLogo(LoginActivity.this, logo);
                    G.uniqueID_Save(LoginActivity.this, uniqueID);
                    // quotes are doubled so the server value cannot break out of the SQL literal
                    G.AttendanceDB.DoCommond("Update DBID_Master Set TokenID='" + tokenID.replace("'", "''") + "'");
                } else if (ApiSource.equalsIgnoreCase(G.SourceAPI_Token.toLowerCase()) && !TokenUpdate) {
                    JSONObject jsondata = new JSONObject(output);
                    String tokenID = jsondata.getString("tokenID");
                    // A tokenID reading "null", in any case, means the typed DBID was not
                    // accepted; nothing is saved, and the DBID panel stays open for another try.
                    if (tokenID.equalsIgnoreCase("null") != true) {
                        String logo = jsondata.getString("logo");
                        String uniqueID = jsondata.getString("uniqueID");
                        dbidModel.setTokenID(tokenID);
                        G.SaveLogo(LoginActivity.this, logo);
                        G.uniqueID_Save(LoginActivity.this, uniqueID);
                        // Only this path inserts a DBID row, pairing the typed text with the new
                        // token. The logo just saved is then decoded, and the login form replaces
                        // the DBID panel.
                        G.AttendanceDB.DBID_insertData(new DBIDModel(txtDBID.getText().toString(), tokenID));
                        Bitmap bit = G.decodeBase64(G.RetriveLogo(LoginActivity.this));
                        ivlogo.setImageBitmap(bit);
                        lldbid.setVisibility(View.GONE);
                        llloginform.setVisibility(View.VISIBLE);
                    } else {
                        G.showAlertDialog(LoginActivity.this, "Wrong DBID", "Please Contact Acme Support Co.", false);
                    }
                } else if (ApiSource.equalsIgnoreCase(G.SourceAPI_Login.toLowerCase())) {
                    JSONObject jsondata = new JSONObject(output);
                    String loginStatus = jsondata.getString("loginStatus");
                    // Order matters here. An inactive status with CheckLoginStatus true means the
                    // stored user was deactivated, so that user is deleted. The same status from a
                    // typed login only means wrong credentials, and that case is tested second.
                    if (loginStatus.equalsIgnoreCase(getString(R.string.loginstatus_inactive).toLowerCase()) && CheckLoginStatus) {
                        G.showAlertDialog(LoginActivity.this, "Error", "User Account Inactive", false);
                        G.AttendanceDB.DoCommond("Delete From User_Master");
                    } else if (loginStatus.equalsIgnoreCase(getString(R.string.loginstatus_inactive).toLowerCase())) {
                        G.showAlertDialog(LoginActivity.this, "Error", "Sorry! Incorrect user or password.", false);
                    } else if (loginStatus.equalsIgnoreCase(getString(R.string.loginstatus_expired).toLowerCase())) {
                        G.showAlertDialog(LoginActivity.this, "Error", "User Account Expired.", false);
                        // An expired account deletes the stored user whichever request produced
                        // the reply.
                        G.AttendanceDB.DoCommond("Delete From User_Master");
                    } else if (loginStatus.equalsIgnoreCase(getString(R.string.loginstatus_alreadyregistered).toLowerCase())) {
                        G.showAlertDialog(LoginActivity.this, "Error", "User Already Registered", false);
                    } else {
                        // Only a typed login rewrites User_Master, replacing any old row with the
                        // uid and userName from the reply; an automatic re-check leaves the row
                        // alone. In both cases MainActivity starts and this activity finishes, so
                        // Back does not return here.
                        if (!CheckLoginStatus) {
                            G.AttendanceDB.DoCommond("Delete From User_Master");
                            G.AttendanceDB.User_insertData(new UserModel(jsondata.getString("uid"), jsondata.getString("userName")));
                        }
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } catch (Exception ex) {
            // Any unparsable reply or missing key ends here, and the screen is left unchanged
            // apart from a message.
            Log.d("jsondata", ex.getMessage());
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }//End of onTaskComplete

    @Override
    public void onTaskComplete(Bitmap output) {
        try {
            // A null bitmap changes no panel.
            if (output != null) {
                G.SaveLogo(LoginActivity.this, output);
                ivlogo.setImageBitmap(output);
                lldbid.setVisibility(View.GONE);
                llloginform.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Log.d("jsondata", ex.getMessage());
        }
    }//End of onTaskComplete

    /**
     * Returns true only when every permission in G.appPermissions is already granted, or on
     * versions before M, which grant permissions at install time. The request code
     * G.PERMISSION_REQUEST_CODE must match the one checked in onRequestPermissionsResult.
     */
    public boolean CheckAndRequestPermissions() {
        boolean isGranted = false;
        // Only permissions not yet granted are requested. For example, with three in
        // G.appPermissions and one already granted, two are requested and false is returned. The
        // callers in this class ignore the result and rely on onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = 0;
            List<String> permissionsNeeded = new ArrayList<String>();
            for (String s : G.appPermissions) {
                permissionCheck = ContextCompat.checkSelfPermission(LoginActivity.this, s);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(s);
                }
            }
            if (!permissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(LoginActivity.this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), G.PERMISSION_REQUEST_CODE);
                isGranted = false;
            } else {
                isGranted = true;
            }
        }//End if Build.VERSION_CODES.M
        else {
            isGranted = true;
        }
        return isGranted;
    }//End of CheckAndRequestPermissions

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == G.PERMISSION_REQUEST_CODE) {
            HashMap<String, Integer> permissionResults = new HashMap<String, Integer>();
            int deniedCount = 0;
            //gather permission grant results
            for (int i = 0; i < grantResults.length; i++) {
                //add only permissions which are denied
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // Only denied entries go into the map, keyed by permission name. An empty
                    // grantResults array leaves deniedCount at 0 and so counts as all granted.
                    permissionResults.put(permissions[i], grantResults[i]);
                    deniedCount++;
                }
            }
            //check if all permissions are granted
            if (deniedCount == 0) {
                // With nothing denied, the DBID panel replaces the permission panel and
                // LoginScreen runs again. That call may switch straight to the login form when a
                // logo is already saved.
                llpermission.setVisibility(View.GONE);
                lldbid.setVisibility(View.VISIBLE);
                LoginScreen();
            } else {
                lldbid.setVisibility(View.GONE);
                llloginform.setVisibility(View.GONE);
                llpermission.setVisibility(View.VISIBLE);

                // HashMap order is unspecified, so whichever denied entry comes first decides the
                // dialog, and the break shows at most one. For example, grants {GRANTED, DENIED}
                // give deniedCount 1 and one dialog about the second permission.
                for (Map.Entry<String, Integer> entry : permissionResults.entrySet()) {
                    String permName = entry.getKey();
                    //permission is denied (this is the first time, when "never ask again" is not checked)
                    //so ask again explaining the usage of permission
                    //shouldShowRequestPermissionRationale will return true
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permName)) {
                        //show dialog of explanation
                        AlertDialog dialog = null;
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        dialog = builder.create();
                        dialog.setTitle("Permissions");
                        dialog.setMessage(getString(R.string.Required_Permission));
                        // OK asks again for every permission still missing, not just the one that
                        // chose this dialog.
                        dialog.setButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CheckAndRequestPermissions();
                            }
                        });
                        dialog.show();
                        break;
                    } else {
                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        //Show User Message
                        AlertDialog dialog = null;
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        dialog = builder.create();
                        dialog.setTitle("Permissions");
                        dialog.setMessage("You have denied some permissions. Allow all permissions at [Setting] > [Permissions]");
                        dialog.setButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's details page in system settings and finishes
                                // the login screen.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                        dialog.show();
                        break;
                    }
                }
            }
        }
    }//End of onRequestPermissionsResult
}

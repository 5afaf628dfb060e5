/*
 * Walks LoginActivity through its panels: the DBID entry, the login form, the no-connection panel
 * and the permission panel. Each test starts from a fresh database and the test server set up by
 * AppTest. The helpers enterDbid and login type into the fields, tap, and wait until every loading
 * dialog has closed before the test reads dialogs, the database or the next started activity. Some
 * tests store state first, such as an old version-one database, a DBID without a token, or a
 * signed-in user. They then check what the screen does at start.
 */
package in.calbelio.isplattendance.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import in.calbelio.isplattendance.AppTest;
import in.calbelio.isplattendance.Global.Database;
import in.calbelio.isplattendance.Global.G;
import in.calbelio.isplattendance.Models.DBIDModel;
import in.calbelio.isplattendance.Models.UserModel;
import in.calbelio.isplattendance.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends AppTest {

    /**
     * Each call builds a new activity through its whole lifecycle, so start-up checks run against
     * whatever is stored at that moment.
     */
    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Waits for the token request to be answered, so the stored token, logo and device id can be
     * read right after this returns.
     */
    private LoginActivity enterDbid(String dbid) throws Exception {
        LoginActivity activity = start();
        ((EditText) activity.findViewById(R.id.txtDBID)).setText(dbid);
        activity.findViewById(R.id.btnDone).performClick();
        waitForReplies();
        return activity;
    }

    /**
     * Returns null when no activity was started, which is how a failed login shows in
     * loginErrorsShowTheirDialogs.
     */
    private Intent login(LoginActivity activity, String user, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.txtUserName)).setText(user);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        activity.findViewById(R.id.btnlogin).performClick();
        waitForReplies();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startsOnTheDbidPanelAndAsksForAnEmptyDbid() {
        LoginActivity activity = start();
        assertEquals(R.style.AppTheme, activity.getThemeResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lldbid).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llloginform).getVisibility());
        // An empty DBID is caught before any request, so no waiting is needed.
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals("Please Enter DBID", dialogMessage());
    }

    @Test
    public void knownDbidStoresTokenLogoAndDeviceIdAndShowsTheLoginForm() throws Exception {
        LoginActivity activity = enterDbid("ACME");
        // The returned DBID and a non-empty token show that the server's reply was stored.
        DBIDModel stored = G.DBID_and_Token(new Database(app));
        assertEquals("ACME", stored.getDBID());
        assertTrue(stored.getTokenID().length() > 0);
        assertNotNull(G.RetriveLogo(app));
        assertNotNull(G.uniqueID_Retrive(app));
        assertEquals(View.GONE, activity.findViewById(R.id.lldbid).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llloginform).getVisibility());
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.ivlogo)).getDrawable());
    }

    @Test
    public void dbidIsStoredAfterAnUpgradeFromAVersionOneDatabase() throws Exception {
        // Builds a version-one schema by hand, with a DBID table that has no token column.
        // Entering a DBID must then go through the upgrade and still store a token.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(Database.DATABASE_NAME), null);
        old.execSQL("create table DBID_Master (DBID TEXT primary key)");
        old.execSQL("create table Counter_Master (CounterID TEXT primary key)");
        old.execSQL("create table User_Master (ID TEXT primary key, UserName TEXT)");
        old.execSQL("create table Attendance (ID TEXT primary key, Checkin_datetime TEXT)");
        old.setVersion(1);
        old.close();
        enterDbid("ACME");
        assertTrue(G.DBID_and_Token(new Database(app)).getTokenID().length() > 0);
    }

    @Test
    public void unknownDbidSaysWrongDbidAndStoresNothing() throws Exception {
        // An unknown DBID gets a titled error dialog, leaves the stored DBID empty and keeps the
        // DBID panel shown.
        LoginActivity activity = enterDbid("NOPE");
        assertEquals("Wrong DBID", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("", G.DBID(new Database(app)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lldbid).getVisibility());
    }

    @Test
    public void storedDbidWithoutTokenGetsItsTokenAndDownloadsTheLogo() throws Exception {
        // A DBID stored with an empty token makes start-up fetch the token and the logo and go
        // straight to the login form.
        new Database(app).DBID_insertData(new DBIDModel("ACME", ""));
        LoginActivity activity = start();
        waitForReplies();
        assertTrue(G.TokenID(new Database(app)).length() > 0);
        assertNotNull(G.RetriveLogo(app));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llloginform).getVisibility());
    }

    @Test
    public void rightNameAndPasswordStoreTheUserAndOpenHome() throws Exception {
        Intent next = login(enterDbid("ACME"), "john", "secret");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", G.UserID(new Database(app)));
    }

    /**
     * The attempts run in order on one activity: blank name, blank password, wrong password,
     * unknown name and expired account, each of which starts nothing. Then a good login starts
     * home.
     */
    @Test
    public void loginErrorsShowTheirDialogs() throws Exception {
        LoginActivity activity = enterDbid("ACME");
        assertNull(login(activity, "", "secret"));
        assertEquals("Username should not be a blank", dialogMessage());
        assertNull(login(activity, "john", ""));
        assertEquals("Password should not be a blank", dialogMessage());
        assertNull(login(activity, "john", "wrong"));
        assertEquals("Sorry! Incorrect user or password.", dialogMessage());
        assertNull(login(activity, "mary", "secret"));
        assertEquals("Sorry! Incorrect user or password.", dialogMessage());
        assertNull(login(activity, "olga", "secret"));
        assertEquals("User Account Expired.", dialogMessage());
        assertNotNull(login(activity, "john", "secret"));
        // Changing the stored device id makes the same good login come from another device, which
        // the server refuses.
        G.uniqueID_Save(app, "another device");
        assertNull(login(activity, "john", "secret"));
        assertEquals("User Already Registered", dialogMessage());
    }

    @Test
    public void storedActiveUserOpensHomeAtStart() throws Exception {
        signIn();
        // A stored active user is checked with the server at start-up, and home opens with the
        // user id kept.
        LoginActivity activity = start();
        waitForReplies();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("101", G.UserID(new Database(app)));
    }

    @Test
    public void storedInactiveOrExpiredUserIsRemovedAtStart() throws Exception {
        signIn();
        Database db = new Database(app);
        String[][] cases = {{"102", "User Account Inactive"}, {"103", "User Account Expired."}};
        for (String[] user : cases) {
            // Clears the stored user before each case, so only one user row exists when the screen
            // starts.
            db.DoCommond("Delete From User_Master");
            db.User_insertData(new UserModel(user[0], "someone"));
            LoginActivity activity = start();
            waitForReplies();
            assertEquals(user[1], dialogMessage());
            // Both an inactive and an expired account are deleted locally, show their message and
            // start nothing.
            assertEquals("", G.UserID(db));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void withoutNetworkTheNoConnectionPanelShows() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, only the no-connection panel shows, and the done button answers
        // with the no-internet dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llnointernetconnection).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lldbid).getVisibility());
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals(app.getString(R.string.alertbox_nointernet_message), dialogMessage());
    }

    @Test
    public void deniedPermissionsShowThePanelAndADialog() {
        shadowOf(app).denyPermissions(G.appPermissions);
        LoginActivity activity = start();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The test expects the three permissions in G.appPermissions to be requested at start.
        assertEquals(3, asked.length);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Denying all three shows the permission panel in place of the DBID panel, plus an
        // explanatory dialog.
        activity.onRequestPermissionsResult(G.PERMISSION_REQUEST_CODE, asked, denied);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llpermission).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lldbid).getVisibility());
        assertTrue(dialogMessage().startsWith("You have denied some permissions"));

        // When the system would show a rationale for the camera, a single denial gets the
        // required-permission message instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(G.PERMISSION_REQUEST_CODE, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.Required_Permission), dialogMessage());
    }
}

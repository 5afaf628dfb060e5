package in.calbelio.isplattendance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.Looper;

import in.calbelio.isplattendance.Global.Database;
import in.calbelio.isplattendance.Global.G;
import in.calbelio.isplattendance.Models.DBIDModel;
import in.calbelio.isplattendance.Models.UserModel;

import java.net.URI;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.AttendanceServer;

/** Runs each test against a fresh attendance server stand-in on the port that Api_URL names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected AttendanceServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(G.appPermissions);
        server = new AttendanceServer(URI.create(app.getString(R.string.Api_URL)).getPort(), Paths.get("stubs/server"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: the app's requests run on real threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits until every request's loading dialog is gone: its reply has then been handled. */
    protected static void waitForReplies() throws InterruptedException {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** A signed-in start: the stand-in's token for ACME, its logo and unique id, and user john. */
    protected void signIn() throws Exception {
        String url = app.getString(R.string.Api_URL) + app.getString(R.string.Api_URL_Token) + "ACME";
        JSONObject token = new JSONObject(new String(new URL(url).openStream().readAllBytes(), "UTF-8"));
        Database db = new Database(app);
        db.DBID_insertData(new DBIDModel("ACME", token.getString("tokenID")));
        db.User_insertData(new UserModel("101", "john"));
        G.SaveLogo(app, token.getString("logo"));
        G.uniqueID_Save(app, token.getString("uniqueID"));
    }
}

/*
 * Drives the check-in and check-out flow screen by screen: home, CameraPhotoActivity,
 * CameraActivity, SaveActivity and back to home, each built with Robolectric and handed the intent
 * the previous one started. The setup signs in and scripts the device, with two cameras, free
 * storage, a GPS fix, a battery level, mock locations off and an accelerometer. The helpers
 * takePhoto and checkInOrOut replay a user's taps and feed results back. The tests then check the
 * stored attendance row and what home shows next. Two tests work on CameraActivity and on the
 * error paths alone, one of them with a shadow whose back camera fails to open.
 */
package in.calbelio.isplattendance.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import in.calbelio.isplattendance.AppTest;
import in.calbelio.isplattendance.Global.Database;
import in.calbelio.isplattendance.Global.G;
import in.calbelio.isplattendance.Models.AttendanceModel;
import in.calbelio.isplattendance.R;

import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Home, check-in and check-out from a signed-in start, with Robolectric's shadows as the device. */
public class CheckInOutTest extends AppTest {
    /**
     * Set by checkInOrOut so that a test can assert on the extras CameraPhotoActivity sent to
     * SaveActivity.
     */
    private Intent saveIntent;

    @Before
    public void device() throws Exception {
        signIn();
        // The back camera gets id 0 and orientation 90, the front camera id 1 and orientation 270.
        // The camera test relies on these ids to tell which camera was opened.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Registers free space on external storage so the capture passes its storage check;
        // errorPathsOfTheCheckInFlow later registers zero free blocks to trigger the error.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5726);
        here.setLongitude(88.3639);
        // CameraPhotoActivity asks the GPS provider first, so this fix is what it sends, and the
        // test expects "22.5726" as the stored check-in latitude.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Level 45 of scale 50 makes BatteryLevel return "90", the value the tests expect in both
        // the check-in and check-out columns.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // Mock locations are off in settings, which goes with the "0" the check-in test expects in
        // the mock column.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        // Gives CameraActivity a sensor to listen to; the camera test expects exactly one listener
        // while the screen is resumed.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** A device whose back camera (id 0) fails to open. */
    @Implements(Camera.class)
    public static class BackCameraFailsToOpen extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            if (cameraId == 0) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }
    }

    /**
     * Builds a fresh home screen through its whole lifecycle on each call, so the labels reflect
     * what the database holds at that moment.
     */
    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The camera screen as a user meets it: preview up, a photo taken, the photo handed back. */
    private Intent takePhoto(Intent cameraIntent) throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        SurfaceView surface = camera.findViewById(R.id.imgSurface);
        // The fake holder never creates a surface by itself, so each registered callback is told
        // that one was created, letting CameraActivity open its camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        camera.findViewById(R.id.imgCapture).performClick();
        byte[] jpeg = getClass().getResourceAsStream("/photo.jpg").readAllBytes();
        // The shadow camera delivers no picture, so the JPEG callback is read by field name
        // through reflection and called with the test resource; renaming that field in
        // CameraActivity breaks this helper.
        Camera.PictureCallback picture = ReflectionHelpers.getField(camera, "jpegCallback");
        picture.onPictureTaken(jpeg, null);
        // Keeps running the main looper until the screen finishes. A result is only set at that
        // point, and the helper then returns it for CameraPhotoActivity.
        waitFor(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        return shadowOf(camera).getResultIntent();
    }

    /** From a tap on the home tile to the home screen that SaveActivity opens. */
    private Intent checkInOrOut(Intent cameraPhotoIntent, String notes) throws Exception {
        CameraPhotoActivity cameraPhoto = Robolectric.buildActivity(CameraPhotoActivity.class, cameraPhotoIntent).setup().get();
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Park Street, Kolkata");
        // The address must be scripted before the tap on next, because the geocoder lookup happens
        // at click time.
        shadowOf((Geocoder) ReflectionHelpers.getField(cameraPhoto, "geocoder")).setFromLocation(Collections.singletonList(address));
        // CameraPhotoActivity starts the camera from onCreate, so the request is already queued
        // once setup returns.
        ShadowActivity.IntentForResult cameraIntent = shadowOf(cameraPhoto).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), cameraIntent.intent.getComponent().getClassName());
        // Feeding back the RESULT_OK intent runs onActivityResult, which stores the file name and
        // fills the image view checked below.
        shadowOf(cameraPhoto).receiveResult(cameraIntent.intent, Activity.RESULT_OK, takePhoto(cameraIntent.intent));
        assertNotNull(((ImageView) cameraPhoto.findViewById(R.id.imgPhoto)).getDrawable());
        ((EditText) cameraPhoto.findViewById(R.id.txtNotes)).setText(notes);
        cameraPhoto.findViewById(R.id.btnNext).performClick();
        saveIntent = shadowOf(cameraPhoto).getNextStartedActivity();
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, saveIntent).setup().get();
        // A second tap before the reply posts nothing more.
        save.findViewById(R.id.btnSave).performClick();
        save.findViewById(R.id.btnSave).performClick();
        // SaveActivity's reply is handled only once its loading dialog has closed, so the next
        // started activity can be read afterwards.
        waitForReplies();
        return shadowOf(save).getNextStartedActivity();
    }

    @Test
    public void homeShowsCheckInDownloadsTheLogoAndOpensItsScreens() throws Exception {
        // With the logo removed, home has to download it, which is why the test waits for replies
        // before checking it.
        app.getSharedPreferences("Attendance", Context.MODE_PRIVATE).edit().remove("logo").commit();
        MainActivity main = home();
        assertEquals("Check-In", text(main, R.id.txtcheckinout));
        assertEquals("", text(main, R.id.txtstatus));
        waitForReplies();
        assertNotNull(G.RetriveLogo(app));
        assertNotNull(((ImageView) main.findViewById(R.id.ivlogo)).getDrawable());
        // The upload button stays hidden here, because this test stores no attendance rows.
        assertEquals(View.GONE, main.findViewById(R.id.btnPhotoUpload).getVisibility());
        main.findViewById(R.id.btnMyAttendance).performClick();
        assertEquals(AttendanceReportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkInPostsTheAttendanceAndHomeThenOffersCheckOut() throws Exception {
        MainActivity main = home();
        // The tile starts CameraPhotoActivity tagged "Check-In" and finishes home; the test checks
        // both.
        main.findViewById(R.id.llcheckinout).performClick();
        Intent cameraPhotoIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("Check-In", cameraPhotoIntent.getStringExtra("Checkin_Checkout"));
        assertTrue(main.isFinishing());

        Intent next = checkInOrOut(cameraPhotoIntent, "at the office");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AttendanceModel row = new Database(app).getAttendanceLastRowData();
        // The first attendance the server issues gets id "1".
        assertEquals("1", row.getAttendaceID());
        assertEquals("22.5726", row.getCheckin_Latitude());
        assertEquals("0", row.getCheckin_MockSettingsON());
        assertEquals("90", row.getCheckin_BatteryLevel());
        // The photo name carries the user id 101 stored by signIn.
        assertTrue(row.getCheckin_Photo().startsWith("IMG_101_"));
        assertNotNull(row.getCheckin_PhotoBase64());
        // An empty check-out time marks the row as open, which is why the rebuilt home offers
        // Check-Out.
        assertNull(row.getCheckout_DateTime());
        assertEquals("1 Park Street, Kolkata", saveIntent.getStringExtra("Address"));
        assertEquals("at the office", saveIntent.getStringExtra("Notes"));

        main = home();
        assertEquals("Check-Out", text(main, R.id.txtcheckinout));
        assertEquals("Check-In: " + row.getCheckin_DateTime(), text(main, R.id.txtstatus));
    }

    @Test
    public void checkOutAfterConfirmingClosesTheOpenAttendance() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.llcheckinout).performClick();
        checkInOrOut(shadowOf(main).getNextStartedActivity(), "in");
        main = home();
        main.findViewById(R.id.llcheckinout).performClick();
        // Checking out goes through a confirmation dialog first. The positive button only posts
        // the start, hence the looper idle before the intent is read.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to Check-Out ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent cameraPhotoIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("Check-Out", cameraPhotoIntent.getStringExtra("Checkin_Checkout"));

        checkInOrOut(cameraPhotoIntent, "out");
        AttendanceModel row = new Database(app).getAttendanceLastRowData();
        assertNotNull(row.getCheckout_DateTime());
        assertEquals("90", row.getCheckout_BatteryLevel());
        main = home();
        assertEquals("Check-In", text(main, R.id.txtcheckinout));
        assertEquals("Check-Out: " + row.getCheckout_DateTime(), text(main, R.id.txtstatus));
    }

    @Test
    public void cameraOpensTheFrontCameraSwitchesToTheBackAndCyclesItsFlash() {
        // The camera opens once the surface exists, and the first one opened is the front camera,
        // id 1.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = controller.get();
        SurfaceView surface = camera.findViewById(R.id.imgSurface);
        camera.surfaceCreated(surface.getHolder());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ImageView flash = camera.findViewById(R.id.imgFlashOnOff);
        // The flash control is hidden on the front camera and starts on auto.
        assertEquals(View.GONE, flash.getVisibility());
        assertEquals(R.drawable.ic_flash_auto, shadowOf(flash.getDrawable()).getCreatedFromResId());
        // The fake surface has no Surface, so a flash mode shows when the next camera opens.
        flash.performClick();
        camera.findViewById(R.id.imgChangeCamera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // After one tap on the flash and a switch to the back camera, the icon shows on. A further
        // tap and a switch back to the front show off, so the cycle runs auto, on, off.
        assertEquals(View.VISIBLE, flash.getVisibility());
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        camera.findViewById(R.id.imgChangeCamera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.GONE, flash.getVisibility());
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // The orientation sensor is listened to only while the screen shows.
        ShadowSensorManager sensors = shadowOf((SensorManager) camera.getSystemService(Context.SENSOR_SERVICE));
        assertEquals(1, sensors.getListeners().size());
        // Pausing removes the orientation listener and resuming adds it back.
        controller.pause();
        assertEquals(0, sensors.getListeners().size());
        controller.resume();
        assertEquals(1, sensors.getListeners().size());
    }

    @Test
    @Config(shadows = BackCameraFailsToOpen.class)
    public void errorPathsOfTheCheckInFlow() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.surfaceCreated(((SurfaceView) camera.findViewById(R.id.imgSurface)).getHolder());
        // The front camera is captured before the switch. The back camera then fails to open, and
        // the next capture must not autofocus the front camera, which has already been released.
        Camera front = ReflectionHelpers.getField(camera, "camera");
        camera.findViewById(R.id.imgChangeCamera).performClick();
        camera.findViewById(R.id.imgCapture).performClick();
        assertTrue(shadowOf(front).isReleased());
        assertTrue("the released camera was used", !shadowOf(front).hasRequestedAutoFocus());

        // Zero free and available blocks make the capture stop with a toast instead of taking a
        // picture.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
        camera.findViewById(R.id.imgCapture).performClick();
        assertEquals("Memory is not available", ShadowToast.getTextOfLatestToast());

        Intent checkIn = new Intent(app, CameraPhotoActivity.class).putExtra("Checkin_Checkout", "Check-In");
        CameraPhotoActivity cameraPhoto = Robolectric.buildActivity(CameraPhotoActivity.class, checkIn).setup().get();
        // A cancelled camera result with no data sends CameraPhotoActivity home and finishes it.
        shadowOf(cameraPhoto).receiveResult(shadowOf(cameraPhoto).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), shadowOf(cameraPhoto).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cameraPhoto.isFinishing());

        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, checkIn).setup().get();
        // Back is refused on the save screen: a dialog tells the user to press Save, and the
        // screen stays open.
        save.onBackPressed();
        assertEquals("Click Save to proceed", dialogMessage());
        assertTrue(!save.isFinishing());

        // With no active network, both Save and the home tile show the no-internet dialog, and
        // home stays open.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String noInternet = app.getString(R.string.alertbox_nointernet_message);
        save.findViewById(R.id.btnSave).performClick();
        assertEquals(noInternet, dialogMessage());
        MainActivity main = home();
        main.findViewById(R.id.llcheckinout).performClick();
        assertEquals(noInternet, dialogMessage());
        assertTrue(!main.isFinishing());
    }
}

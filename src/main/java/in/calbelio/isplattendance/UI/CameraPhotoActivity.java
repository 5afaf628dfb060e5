/*
 * Reads whether this is a check-in or a check-out from its starting intent, builds a geocoder,
 * wires the views, and launches the camera screen as soon as it is created. A successful camera
 * result stores the returned file name and shows the photo; any other result for that request
 * leaves for the home screen. Everything else the button sends is read at the moment of the tap:
 * the notes, the mock flag, the battery level, the last known fix and an address looked up for it.
 */
package in.calbelio.isplattendance.UI;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import in.calbelio.isplattendance.Global.G;
import in.calbelio.isplattendance.R;

import java.io.IOException;
import java.util.List;

/**
 * Joins the camera and the save screen: it opens CameraActivity at once, shows the photo that comes
 * back with a notes field, and its button starts SaveActivity with the location, mock-location
 * flag, battery level, notes and address. A cancelled camera goes back to MainActivity.
 */
public class CameraPhotoActivity extends AppCompatActivity {

    /**
     * onActivityResult matches on this code, and it is the only request this screen starts.
     */
    private int REQUEST_CAMERA = 1;

    ImageView imgPhoto;
    EditText txtNotes;
    Button btnNext;
    /**
     * CheckInOutTest reads this field by name through reflection to script the addresses it
     * returns, so renaming it breaks that test.
     */
    Geocoder geocoder;

    /**
     * Checkin_Checkout is passed on to SaveActivity unchanged; camera_photo_filename stays null
     * until a camera result with RESULT_OK arrives.
     */
    String Checkin_Checkout, camera_photo_filename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_photo);
        Checkin_Checkout = getIntent().getStringExtra("Checkin_Checkout");
        geocoder = new Geocoder(this);
        InitializeComponent();
        startActivityForResult(new Intent(this, CameraActivity.class), REQUEST_CAMERA);
    }

    /**
     * When there is no fix, Latitude, Longitude and Address all go out as empty strings. A fix
     * still sends its coordinates if the geocoder throws or finds nothing; for example, latitude
     * 22.5726 is sent as "22.5726".
     */
    private void InitializeComponent() {
        imgPhoto = findViewById(R.id.imgPhoto);
        txtNotes = findViewById(R.id.txtNotes);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraPhotoActivity.this, SaveActivity.class);
                intent.putExtra("Checkin_Checkout", Checkin_Checkout);
                intent.putExtra("camera_photo_filename", camera_photo_filename);
                intent.putExtra("Notes", txtNotes.getText().toString());
                boolean mock = G.isMockSettingsON(CameraPhotoActivity.this) || G.getListOfFakeLocationApps(CameraPhotoActivity.this).size() > 0;
                intent.putExtra("MockSettingsON", mock ? "1" : "0");
                intent.putExtra("BatteryLevel", BatteryLevel());
                String Latitude = "", Longitude = "", address = "";
                Location location = LastKnownLocation();
                if (location != null) {
                    Latitude = String.valueOf(location.getLatitude());
                    Longitude = String.valueOf(location.getLongitude());
                    try {
                        List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && addresses.size() > 0) {
                            address = addresses.get(0).getAddressLine(0);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra("Latitude", Latitude);
                intent.putExtra("Longitude", Longitude);
                intent.putExtra("Address", address);
                startActivity(intent);
            }
        });
    }

    /**
     * GPS first, then the network provider; null when neither has a fix yet.
     */
    private Location LastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /**
     * Percent from the sticky battery broadcast, for example level 45 of scale 50 gives "90".
     */
    private String BatteryLevel() {
        // With a null receiver nothing is registered, so nothing needs unregistering; the call
        // returns the last sticky battery intent.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer division truncates: level 7 of scale 9 gives 700 / 9 = 77.
        return String.valueOf(level * 100 / scale);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            camera_photo_filename = data.getStringExtra("camera_photo_filename");
            // The shown image comes from G.RetriveInOutPhoto passed through G.decodeBase64, not
            // from the returned file name.
            imgPhoto.setImageBitmap(G.decodeBase64(G.RetriveInOutPhoto(this)));
        } else if (requestCode == REQUEST_CAMERA) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}

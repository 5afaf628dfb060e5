/*
 * Shows a full-screen camera preview through the older android.hardware.Camera API, takes one
 * photo and returns it to the calling screen as a Base64 JPEG and a generated file name. onCreate
 * wires the views, an orientation listener and the surface callbacks. surfaceCreated opens camera
 * id 0 or 1 according to flag and starts the preview, and surfaceChanged and the flash button
 * reapply settings through refreshCamera. A tap on the capture button runs autofocus and then
 * takePicture, whose jpegCallback restarts the preview and hands the bytes to SavePicTask on a
 * serial background executor, which downsamples, rotates, compresses and encodes the image into
 * FileBase64. Its onPostExecute re-enables capture and, 100 ms later, passes FileBase64 to
 * G.SaveInOutPhoto, sets RESULT_OK and finishes; the camera field, flag, flashType and mPhotoAngle
 * are shared by the UI handlers, the sensor listener and the camera callbacks.
 */
package in.calbelio.isplattendance.UI;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.calbelio.isplattendance.Global.G;
import in.calbelio.isplattendance.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own SurfaceHolder callback, so the preview surface's lifecycle drives opening,
 * configuring and releasing the camera. It is also the click listener for the camera-switch and
 * flash buttons.
 */
public class CameraActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Last Base64 string produced by getPhotoBase64String on the background thread; the delayed
     * runnable in SavePicTask.onPostExecute reads it on the main thread.
     */
    private String FileBase64;
    /**
     * Open camera, or null before surfaceCreated succeeds, after surfaceDestroyed, or while
     * switching cameras.
     */
    private Camera camera;
    private TextView hintTextView;
    private ImageView imgCapture;
    private ImageView imgFlashOnOff;
    private SurfaceView imgSurface;
    private ImageView imgChangeCamera;
    private Camera.PictureCallback jpegCallback;
    private MediaRecorder mediaRecorder;
    /**
     * Most recent save task; onPictureTaken and onBackPressed cancel it while it is still running.
     */
    private SavePicTask savePicTask;
    private SurfaceHolder surfaceHolder;
    private TextView textCounter;
    private Handler customHandler = new Handler();
    /**
     * Camera selector, also passed as the camera id. 0 opens camera 0 and shows the flash
     * controls, 1 opens camera 1 and hides them; it starts at 1.
     */
    int flag = 1;
    private File tempFile = null;
    int MAX_VIDEO_SIZE_UPLOAD = 25;
    private File folder = null;
    OrientationEventListener myOrientationEventListener;
    /**
     * Device rotation snapped by normalize to 0, 90, 180 or 270; getPhotoRotation combines it with
     * the sensor mounting angle at capture time.
     */
    private int mPhotoAngle = 90;
    /**
     * Flash mode cycled by flashToggle: 1 auto, 2 on (torch where listed), 3 off.
     */
    int flashType = 1;
    private long timeInMilliseconds = 0;
    /**
     * Start point for the elapsed-time display, taken when the activity object is constructed.
     */
    private long startTime = SystemClock.uptimeMillis();
    private long updatedTime = 0;
    private long timeSwapBuff = 0;
    /**
     * Formats elapsed time as mm:ss in textCounter; for example an updatedTime of 75,000 ms gives
     * 75 s, that is 1 minute 15 seconds, shown as "01:15".
     */
    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            CameraActivity.this.timeInMilliseconds = SystemClock.uptimeMillis() - CameraActivity.this.startTime;
            CameraActivity.this.updatedTime = CameraActivity.this.timeSwapBuff + CameraActivity.this.timeInMilliseconds;
            int secs = (int) (CameraActivity.this.updatedTime / 1000);
            int mins = secs / 60;
            int secs2 = secs % 60;
            CameraActivity.this.textCounter.setText(String.format("%02d", mins) + ":" + String.format("%02d", secs2));
            // Reposts itself with no delay, so once started it keeps running on the main looper
            // until onPause removes all callbacks from customHandler.
            CameraActivity.this.customHandler.postDelayed(this, 0L);
        }
    };
    /**
     * Device orientation snapped to 0, 90, 180 or 270 through the iVals table in the listener.
     */
    int iOrientation = 0;
    int mOrientation = 90;

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Re-enables the orientation listener that onPause disabled, so mPhotoAngle tracks the
            // device again after the activity returns.
            if (this.myOrientationEventListener != null) {
                this.myOrientationEventListener.enable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initControls must run first because it assigns imgSurface, which captureImageCallback
        // needs in order to get the surface holder.
        initControls();
        identifyOrientationEvents();
        captureImageCallback();
        // flag starts at 1, so camera 1 is the first one opened and the flash controls start
        // hidden; switching to camera 0 shows them.
        if (this.flag == 1) {
            this.imgFlashOnOff.setVisibility(View.GONE);
            findViewById(R.id.textFlashLabel).setVisibility(View.GONE);
        }
    }

    private void cancelSavePicTaskIfNeed() {
        // Only a task that is still running is cancelled; cancel(true) also interrupts its
        // background thread, and a cancelled task does not reach onPostExecute.
        if (this.savePicTask != null && this.savePicTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.savePicTask.cancel(true);
        }
    }

    /**
     * Despite the name, writes nothing to storage. It decodes the JPEG bytes scaled toward the
     * screen size, rotates them by orientat degrees and returns the Base64 of a new JPEG, or ""
     * when any step throws.
     */
    public String saveToSDCard(byte[] data, int orientat) throws IOException {
        String str = "";
        try {
            BitmapFactory.Options localOptions = new BitmapFactory.Options();
            // The first pass reads only the image size into outWidth and outHeight without
            // allocating pixels, so calculateInSampleSize can pick a factor before the real
            // decode.
            localOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, localOptions);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Example: a 4000 x 3000 photo on a 1080 x 1920 screen gives a sample size of 2, so
            // the second decode yields about 2000 x 1500.
            localOptions.inSampleSize = calculateInSampleSize(localOptions, displayMetrics.widthPixels, displayMetrics.heightPixels);
            localOptions.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, localOptions);
            if (orientat != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientat);
                Bitmap curThumb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap can return its source unchanged. The original is recycled only when
                // a new bitmap was made, so the bitmap about to be encoded is not recycled first.
                if (bitmap != curThumb) {
                    bitmap.recycle();
                }
                str = getPhotoBase64String(curThumb);
                if (curThumb != null) {
                    curThumb.recycle();
                }
            } else {
                str = getPhotoBase64String(bitmap);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns the factor BitmapFactory uses to shrink the decode. When width exceeds height it
     * divides height by reqHeight, otherwise width by reqWidth, rounding to the nearest integer.
     * Example: 4000 x 3000 against 1080 x 1920 gives round(3000 / 1920) = round(1.5625) = 2. An
     * image within both limits gives 1. A result of 0 is possible, e.g. 1200 x 600 against 1080 x
     * 1920 gives round(0.3125) = 0, and BitmapFactory treats that like 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / reqHeight);
            } else {
                inSampleSize = Math.round((float) width / reqWidth);
            }
        } else {
            inSampleSize = 1;
        }
        return inSampleSize;
    }

    /**
     * Compresses the bitmap to JPEG in memory and encodes it. The result is also kept in
     * FileBase64 because the delayed runnable in onPostExecute reads that field rather than the
     * task result.
     */
    private String getPhotoBase64String(Bitmap myphoto) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // JPEG quality is fixed at 50. Base64.DEFAULT breaks the output into lines.
        myphoto.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
        this.FileBase64 = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
        return this.FileBase64;
    }

    /**
     * Registers this activity for surface events and builds the picture callback, which fires only
     * after captureImage calls takePicture.
     */
    private void captureImageCallback() {
        this.surfaceHolder = this.imgSurface.getHolder();
        this.surfaceHolder.addCallback(this);
        // Older platforms require push buffers for a camera preview surface.
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.jpegCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // takePicture stops the preview, so refreshCamera restarts it before the slower
                // save work begins.
                CameraActivity.this.refreshCamera();
                CameraActivity.this.cancelSavePicTaskIfNeed();
                // The rotation is computed now, from mPhotoAngle at the moment the picture
                // arrived, and passed into the task so later sensor changes do not alter it.
                CameraActivity.this.savePicTask = new SavePicTask(data, CameraActivity.this.getPhotoRotation());
                // The serial executor runs save tasks one at a time in the order they were
                // submitted.
                CameraActivity.this.savePicTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        };
    }

    private void identifyOrientationEvents() {
        // Receives the physical device angle in degrees (0 to 359, or -1 when unknown) and keeps
        // iOrientation, mOrientation and mPhotoAngle up to date.
        this.myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                int[] iVals = {0, 0, 0, 90, 90, 90, 90, 90, 90, 180, 180, 180, 180, 180, 180, 270, 270, 270, 270, 270, 270, 0, 0, 0};
                if (orientation != -1) {
                    // Each 15-degree band picks one entry from the 24-entry table; e.g. 100 gives
                    // index 6 and 90, and 350 gives index 23 and 0.
                    int newOrientation = iVals[orientation / 15];
                    if (CameraActivity.this.iOrientation != newOrientation) {
                        CameraActivity.this.iOrientation = newOrientation;
                        // iOrientation 0 sets mOrientation to 90, 270 sets it to 0 and 90 sets it
                        // to 180; 180 leaves mOrientation as it was.
                        if (CameraActivity.this.iOrientation == 0) {
                            CameraActivity.this.mOrientation = 90;
                        } else if (CameraActivity.this.iOrientation == 270) {
                            CameraActivity.this.mOrientation = 0;
                        } else if (CameraActivity.this.iOrientation == 90) {
                            CameraActivity.this.mOrientation = 180;
                        }
                    }
                    // Updated on every known reading, even when the banded iOrientation did not
                    // change; e.g. 100 gives 90.
                    CameraActivity.this.mPhotoAngle = CameraActivity.this.normalize(orientation);
                }
            }
        };
        // The listener is enabled only when the device can report orientation; otherwise
        // mPhotoAngle stays at its initial 90.
        if (this.myOrientationEventListener.canDetectOrientation()) {
            this.myOrientationEventListener.enable();
        }
    }

    private void initControls() {
        // The recorder created here is freed in onPause through releaseMediaRecorder.
        this.mediaRecorder = new MediaRecorder();
        this.imgSurface = findViewById(R.id.imgSurface);
        this.textCounter = findViewById(R.id.textCounter);
        this.imgCapture = findViewById(R.id.imgCapture);
        this.imgFlashOnOff = findViewById(R.id.imgFlashOnOff);
        this.imgChangeCamera = findViewById(R.id.imgChangeCamera);
        // The elapsed-time counter starts hidden.
        this.textCounter.setVisibility(View.GONE);
        this.hintTextView = findViewById(R.id.hintTextView);
        this.imgChangeCamera.setOnClickListener(this);
        // Enables the capture button before the flash button gets its listener; if no camera has
        // opened when it is tapped, captureImage returns without doing anything.
        activeCameraCapture();
        this.imgFlashOnOff.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling a running save means its onPostExecute never runs, so G.SaveInOutPhoto is not
        // reached for a photo still being processed.
        cancelSavePicTaskIfNeed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgChangeCamera:
                // The open camera must be released before surfaceCreated opens the other one. flag
                // 0 means camera id 0 with the flash button shown. flag 1 means camera id 1 with
                // the flash button hidden. The field is cleared so that a failed open leaves no
                // released camera in it.
                if (this.camera != null) {
                    this.camera.stopPreview();
                    this.camera.release();
                    this.camera = null;
                }
                if (this.flag == 0) {
                    this.imgFlashOnOff.setVisibility(View.GONE);
                    findViewById(R.id.textFlashLabel).setVisibility(View.GONE);
                    this.flag = 1;
                } else {
                    this.imgFlashOnOff.setVisibility(View.VISIBLE);
                    findViewById(R.id.textFlashLabel).setVisibility(View.VISIBLE);
                    this.flag = 0;
                }
                // Calling surfaceCreated directly opens the newly selected camera on the existing
                // surface; flashType is kept across switches.
                surfaceCreated(this.surfaceHolder);
                return;
            case R.id.imgFlashOnOff:
                flashToggle();
                return;
            default:
                return;
        }
    }

    /**
     * Cycles 1 to 2 to 3 and back to 1, leaving any other value unchanged. refreshCamera then
     * applies the new mode and icon, but only while camera 0 is selected.
     */
    private void flashToggle() {
        if (this.flashType == 1) {
            this.flashType = 2;
        } else if (this.flashType == 2) {
            this.flashType = 3;
        } else if (this.flashType == 3) {
            this.flashType = 1;
        }
        refreshCamera();
    }

    private void captureImage() {
        // No camera is open when opening it failed.
        if (this.camera == null) {
            return;
        }
        // The picture is taken whether or not focusing succeeded, since success is not checked.
        this.camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                camera.takePicture(null, null, CameraActivity.this.jpegCallback);
            }
        });
        // Runs right after autofocus is requested, so the button is dimmed and ignores taps before
        // the shot completes; onPostExecute turns it back on.
        inActiveCameraCapture();
    }

    /**
     * The recorder is freed and the field cleared, so a later pause frees nothing twice.
     */
    private void releaseMediaRecorder() {
        if (this.mediaRecorder != null) {
            this.mediaRecorder.reset();
            this.mediaRecorder.release();
            this.mediaRecorder = null;
        }
    }

    /**
     * Stops the preview, rebuilds focus and flash parameters from the camera's current settings
     * and restarts the preview through refrechCameraPriview. It runs when the surface changes,
     * after each picture and on every flash toggle. Any exception, including one from a camera
     * that failed to open, is caught and printed.
     */
    public void refreshCamera() {
        if (this.surfaceHolder.getSurface() != null) {
            try {
                this.camera.stopPreview();
                Camera.Parameters parameters = this.camera.getParameters();
                List<String> FocusModes = parameters.getSupportedFocusModes();
                // Continuous picture focus is preferred and auto is the fallback; with neither
                // listed, the current focus mode is kept.
                if (FocusModes.contains("continuous-picture")) {
                    parameters.setFocusMode("continuous-picture");
                } else if (FocusModes.contains("auto")) {
                    parameters.setFocusMode("auto");
                }
                // Flash is configured only for camera 0, matching the flash button being visible
                // only when flag is 0.
                if (this.flag == 0) {
                    if (this.flashType == 1) {
                        parameters.setFlashMode("auto");
                        this.imgFlashOnOff.setImageResource(R.drawable.ic_flash_auto);
                    } else if (this.flashType == 2) {
                        // "on" is set first and then replaced by "torch" when the camera lists it,
                        // which keeps the light lit continuously; "on" remains when neither mode
                        // is listed or the list is null.
                        parameters.setFlashMode("on");
                        if (this.camera != null) {
                            Camera.Parameters param = this.camera.getParameters();
                            if (param != null) {
                                List<String> flashMode = param.getSupportedFlashModes();
                                if (flashMode != null) {
                                    if (flashMode.contains("torch")) {
                                        parameters.setFlashMode("torch");
                                    } else if (flashMode.contains("on")) {
                                        parameters.setFlashMode("on");
                                    }
                                }
                            }
                        }
                        this.imgFlashOnOff.setImageResource(R.drawable.ic_flash_on);
                    } else if (this.flashType == 3) {
                        parameters.setFlashMode("off");
                        this.imgFlashOnOff.setImageResource(R.drawable.ic_flash_off);
                    }
                }
                refrechCameraPriview(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the parameters, then the display orientation, then binds the surface and starts the
     * preview; an exception at any step skips the steps after it.
     */
    private void refrechCameraPriview(Camera.Parameters parameters) {
        try {
            this.camera.setParameters(parameters);
            setCameraDisplayOrientation(this.flag);
            this.camera.setPreviewDisplay(this.surfaceHolder);
            this.camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the preview rotation from the sensor mounting angle in CameraInfo and the current
     * screen rotation. cameraId takes the same 0 or 1 as flag.
     */
    public void setCameraDisplayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // On one device model matched by Build.MODEL, camera 1 is handled as if the screen were at
        // ROTATION_180.
        if (Build.MODEL.equalsIgnoreCase("Nexus 6") && this.flag == 1) {
            rotation = Surface.ROTATION_180;
        }
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Example: a back camera mounted at 90 with the screen at ROTATION_0 gives (90 - 0 + 360)
        // % 360 = 90. A front camera mounted at 270 gives (270 + 0) % 360 = 270, then (360 - 270)
        // % 360 = 90.
        int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? ((360 - ((info.orientation + degrees) % 360)) % 360) : ((info.orientation - degrees) + 360) % 360;
        this.camera.setDisplayOrientation(result);
    }

    /**
     * Returns the supported preview size with the largest pixel area; on ties the earlier size is
     * kept, and an empty list gives null.
     */
    private Camera.Size getBestPreviewSize(Camera.Parameters parameters) {
        Camera.Size bestSize = null;
        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
        for (Camera.Size currentSize : sizeList) {
            if (bestSize == null) {
                bestSize = currentSize;
            }
            if (currentSize.width * currentSize.height > bestSize.width * bestSize.height) {
                bestSize = currentSize;
            }
        }
        return bestSize;
    }

    // Takes the first size, then the last later size larger than 200000 pixels
    private Camera.Size getSmallestPictureSize(Camera.Parameters parameters) {
        // Example: [640 x 480, 320 x 240, 1280 x 720] starts with 640 x 480, skips 320 x 240
        // (76,800 pixels) and ends with 1280 x 720; an empty list gives null.
        Camera.Size smallestSize = null;
        List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
        for (Camera.Size currentSize : sizeList) {
            if (smallestSize != null) {
                int currentArea = currentSize.width * currentSize.height;
                if (currentArea <= 200000) {
                    continue;
                }
            }
            smallestSize = currentSize;
        }
        return smallestSize;
    }

    /**
     * Opens camera 0 or 1 according to flag, sets focus mode, preview and picture sizes and
     * display orientation, and starts the preview. If opening throws, it returns with camera still
     * null and no preview. onClick also calls it directly after a camera switch.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (this.flag == 0) {
                this.camera = Camera.open(0);
            } else {
                this.camera = Camera.open(1);
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return;
        }
        try {
            Camera.Parameters parameters = this.camera.getParameters();
            List<String> mFocusModes = parameters.getSupportedFocusModes();
            if (mFocusModes.contains("continuous-picture")) {
                parameters.setFocusMode("continuous-picture");
            } else if (mFocusModes.contains("auto")) {
                parameters.setFocusMode("auto");
            }
            Camera.Size PreviewSize = getBestPreviewSize(parameters);
            Camera.Size PictureSize = getSmallestPictureSize(parameters);
            // Sizes are set only when both lookups gave a result; otherwise the camera keeps its
            // defaults.
            if (PreviewSize != null && PictureSize != null) {
                parameters.setPreviewSize(PreviewSize.width, PreviewSize.height);
                parameters.setPictureSize(PictureSize.width, PictureSize.height);
            }
            this.camera.setParameters(parameters);
            setCameraDisplayOrientation(this.flag);
            this.camera.setPreviewDisplay(this.surfaceHolder);
            this.camera.startPreview();
            // These flash settings change only the local parameters object and the icon, after the
            // preview has started; this method does not pass them to setParameters again, and
            // unlike refreshCamera it updates the icon for either camera.
            if (this.flashType == 1) {
                parameters.setFlashMode("auto");
                this.imgFlashOnOff.setImageResource(R.drawable.ic_flash_auto);
            } else if (this.flashType == 2) {
                parameters.setFlashMode("on");
                if (this.camera != null) {
                    Camera.Parameters param = this.camera.getParameters();
                    if (param != null) {
                        List<String> flashMode = param.getSupportedFlashModes();
                        if (flashMode != null) {
                            if (flashMode.contains("torch")) {
                                parameters.setFlashMode("torch");
                            } else if (flashMode.contains("on")) {
                                parameters.setFlashMode("on");
                            }
                        }
                    }
                }
                this.imgFlashOnOff.setImageResource(R.drawable.ic_flash_on);
            } else if (this.flashType == 3) {
                parameters.setFlashMode("off");
                this.imgFlashOnOff.setImageResource(R.drawable.ic_flash_off);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the camera when the surface goes away; surfaceCreated opens it again when the
     * surface returns. If camera is already null, the exception is caught and printed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Each size or format change reapplies parameters, orientation and the surface binding
        // through refreshCamera.
        refreshCamera();
    }

    /**
     * Grows the capture button to twice its size over 100 ms; invalidating the parent on every
     * frame redraws the area the enlarged button spills into.
     */
    private void scaleUpAnimation() {
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(this.imgCapture, "scaleX", 2.0f);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(this.imgCapture, "scaleY", 2.0f);
        scaleUpX.setDuration(100L);
        scaleUpY.setDuration(100L);
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleUpX).with(scaleUpY);
        scaleUpX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((View) CameraActivity.this.imgCapture.getParent()).invalidate();
            }
        });
        scaleDown.start();
    }

    /**
     * Returns the capture button to normal scale over 100 ms, the counterpart of scaleUpAnimation.
     */
    private void scaleDownAnimation() {
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(this.imgCapture, "scaleX", 1.0f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(this.imgCapture, "scaleY", 1.0f);
        scaleDownX.setDuration(100L);
        scaleDownY.setDuration(100L);
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleDownX).with(scaleDownY);
        scaleDownX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((View) CameraActivity.this.imgCapture.getParent()).invalidate();
            }
        });
        scaleDown.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (this.customHandler != null) {
                // Passing null removes every pending callback and message, which stops
                // updateTimerThread along with anything else posted to customHandler.
                this.customHandler.removeCallbacksAndMessages(null);
            }
            // The camera itself is released in surfaceDestroyed, not here.
            releaseMediaRecorder();
            if (this.myOrientationEventListener != null) {
                this.myOrientationEventListener.disable();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restores full opacity and a click listener that captures only when isSpaceAvailable reports
     * enough free storage, and shows a toast otherwise.
     */
    private void activeCameraCapture() {
        if (this.imgCapture != null) {
            this.imgCapture.setAlpha(1.0f);
            this.imgCapture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CameraActivity.this.isSpaceAvailable()) {
                        CameraActivity.this.captureImage();
                    } else {
                        Toast.makeText(CameraActivity.this, "Memory is not available", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Dims the button to half opacity and removes its listener, so taps do nothing until
     * activeCameraCapture runs again.
     */
    private void inActiveCameraCapture() {
        if (this.imgCapture != null) {
            this.imgCapture.setAlpha(0.5f);
            this.imgCapture.setOnClickListener(null);
        }
    }

    public boolean isSpaceAvailable() {
        // The threshold is 100 x 1024 = 102,400 bytes, that is 100 KB free on external storage.
        return freeMemory() >= 100.0d * 1024.0d;
    }

    public double freeMemory() {
        // Free bytes are available blocks times block size, computed as doubles; e.g. 25,000
        // blocks of 4,096 bytes give 102,400,000 bytes.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        double free = statFs.getAvailableBlocks();
        double blockSize = statFs.getBlockSize();
        return free * blockSize;
    }

    /**
     * Divides by 1024 at most twice, giving no suffix below 1024, then "KB" and "MB"; larger
     * values stay in MB. Example: 1,572,864 becomes 1,536 and then 1.5, returning "1.5MB";
     * 2,097,152,000 becomes 2000.0, returning "2,000.0MB".
     */
    public static String formatSize(double size) {
        double size2;
        int Units = 0;
        if (size >= 1024.0d) {
            Units = 1;
            size2 = size / 1024.0d;
        } else {
            size2 = size;
        }
        if (size2 >= 1024.0d) {
            Units = Units + 1;
            size2 /= 1024.0d;
        }
        String suffix = null;
        switch (Units) {
            case 1:
                suffix = "KB";
                break;
            case 2:
                suffix = "MB";
                break;
        }
        StringBuilder s = new StringBuilder(Double.toString(size2));
        // Commas group the digits before the decimal point only.
        for (int i = s.indexOf(".") - 3; i > 0; i -= 3) {
            s.insert(i, ',');
        }
        if (suffix != null) {
            s.append(suffix);
        }
        return s.toString();
    }

    /**
     * Runs saveToSDCard off the main thread and delivers its Base64 string to onPostExecute on the
     * main thread.
     */
    private class SavePicTask extends AsyncTask<Void, Void, String> {
        private byte[] data;
        private int rotation = 0;

        public SavePicTask(byte[] data, int rotation) {
            this.data = data;
            this.rotation = rotation;
        }

        @Override
        protected String doInBackground(Void... v) {
            try {
                // An exception becomes a null result, which onPostExecute handles as a failed
                // save.
                return CameraActivity.this.saveToSDCard(this.data, this.rotation);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            // Capture is re-enabled before the delayed result is delivered. A failed save gives
            // "" or null and returns nothing, so the user can take the photo again.
            CameraActivity.this.activeCameraCapture();
            if (result == null || result.isEmpty()) {
                return;
            }
            CameraActivity.this.tempFile = new File(result);
            // The new Handler is created on the main thread, so the runnable runs there 100 ms
            // later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The name joins the photo_prefix string resource, EMPID and a yyyyMMdd_HHmmss
                    // timestamp with underscores and ends in .jpg; no file with this name is
                    // written here.
                    String EMPID = G.UserID(G.AttendanceDB);
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String imageFileName = CameraActivity.this.getString(R.string.photo_prefix) + "_" + EMPID + "_" + timeStamp + ".jpg";
                    Intent returnIntent = new Intent();
                    // FileBase64 is passed to G.SaveInOutPhoto here; the result Intent carries
                    // only the file name under "camera_photo_filename".
                    G.SaveInOutPhoto(CameraActivity.this, CameraActivity.this.FileBase64);
                    returnIntent.putExtra("camera_photo_filename", imageFileName);
                    CameraActivity.this.setResult(RESULT_OK, returnIntent);
                    CameraActivity.this.finish();
                }
            }, 100L);
        }
    }

    /**
     * Snaps an angle to a quarter turn: above 45 up to 135 gives 90, up to 225 gives 180, up to
     * 315 gives 270, and everything else, including 0 to 45 and 316 to 359, gives 0. Example: 300
     * gives 270 and 330 gives 0.
     */
    private int normalize(int degrees) {
        if (degrees <= 315 && degrees > 45) {
            if (degrees > 45 && degrees <= 135) {
                return 90;
            }
            if (degrees > 135 && degrees <= 225) {
                return 180;
            }
            if (degrees <= 225 || degrees > 315) {
                throw new RuntimeException("Error....");
            }
            return 270;
        }
        return 0;
    }

    /**
     * Combines the snapped device angle with the camera's mounting angle, using flag as the camera
     * id. For a back camera it returns (mount + angle) % 360, e.g. 90 + 90 gives 180. For a front
     * camera it returns (mount - angle + 360) % 360, e.g. 270 - 90 gives 180.
     */
    private int getPhotoRotation() {
        int angle = this.mPhotoAngle;
        Camera.CameraInfo info = new Camera.CameraInfo();
        if (this.flag == 0) {
            Camera.getCameraInfo(0, info);
        } else {
            Camera.getCameraInfo(1, info);
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = ((info.orientation - angle) + 360) % 360;
        } else {
            angle = (info.orientation + angle) % 360;
        }
        return angle;
    }
}

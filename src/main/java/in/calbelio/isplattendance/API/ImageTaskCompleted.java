/*
 * Callback receiving the Bitmap from ImageAPI, or null on failure.
 */
package in.calbelio.isplattendance.API;

import android.graphics.Bitmap;

public interface ImageTaskCompleted {
        void onTaskComplete(Bitmap result);
    }

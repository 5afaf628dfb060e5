/*
 * Downloads an image from the URL passed to execute, decodes it into a Bitmap off the main thread,
 * then dismisses the progress dialog and gives the Bitmap to the context's ImageTaskCompleted
 * callback. A failed download or undecodable data reaches the callback as null.
 */
package in.calbelio.isplattendance.API;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import in.calbelio.isplattendance.Global.G;
import in.calbelio.isplattendance.R;

import java.io.InputStream;
import java.net.URL;

public class ImageAPI extends AsyncTask<String, Void, Bitmap> {
        private Context context;
        private ImageTaskCompleted mCallback;
        private ProgressDialog progDailog;

        public ImageAPI(Context cxt) {
            context = cxt;
            // The context must implement ImageTaskCompleted, or this cast throws
            // ClassCastException.
            mCallback = (ImageTaskCompleted) context;
        }

        @Override
        protected void onPreExecute() {
            progDailog = G.showProgressDialog(context, context.getString(R.string.loading));
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(final String... params) {
            // Only the first execute argument is read.
            final String url = params[0];
            Bitmap bitmap = null;
            // try-with-resources closes the stream whether decoding succeeds or throws.
            try (final InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (final Exception e) {
                // Log refuses a null message, and some exceptions have none.
                Log.e("Error Message", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            // A failure while dismissing is swallowed so the callback still runs.
            try {
                if (progDailog != null && progDailog.isShowing()) {
                    progDailog.dismiss();
                }
            } catch (Exception e) {
            }
            mCallback.onTaskComplete(result);
            cancel(true);
        }
    }

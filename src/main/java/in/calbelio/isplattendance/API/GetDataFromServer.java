/*
 * Runs an HTTP GET against the URL given to the constructor on a background thread and hands the
 * response body to the owning context. onPreExecute shows a progress dialog and reads the token on
 * the main thread, and doInBackground sends that token as an Authorization header when it is not
 * empty. onPostExecute dismisses the dialog, then either shows a weak-internet alert or calls the
 * context's TaskCompleted callback tagged with G.SourceAPI_Token. The weakinternet flag carries
 * the unknown-host case from the background thread to onPostExecute.
 */
package in.calbelio.isplattendance.API;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import in.calbelio.isplattendance.Global.G;
import in.calbelio.isplattendance.R;

import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class GetDataFromServer extends AsyncTask<String, Void, String> {
        boolean weakinternet = false;
        private TaskCompleted mCallback;
        private Context context;
        private String ServerUrl;
        private ProgressDialog progDailog;
        private String TokenID;

        public GetDataFromServer(Context cxt, String sUrl) {
            context = cxt;
            ServerUrl = sUrl;
            // The context must implement TaskCompleted, or this cast throws ClassCastException
            // when the task is built.
            mCallback = (TaskCompleted) context;
        }

        @Override
        protected void onPreExecute() {
            progDailog = G.showProgressDialog(context, context.getString(R.string.loading));
            // Read on the main thread, which shares the database and closes it after every call.
            TokenID = G.TokenID(G.AttendanceDB);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Cleared before the request; only an UnknownHostException sets it.
            weakinternet = false;
            HttpClient client = new DefaultHttpClient();
            // The timeout is in milliseconds, so 100000 is 100 seconds to connect; it does not
            // bound reading the reply.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 100000);
            HttpGet get = new HttpGet(ServerUrl);
            try {
                get.addHeader("content-type", "application/json");
                if (TokenID.length() > 0) {
                    get.addHeader("Authorization", "basic " + TokenID);
                }
                HttpResponse reponse = client.execute(get);
                return EntityUtils.toString(reponse.getEntity());
            } catch (UnknownHostException e) {
                // This case shows an alert in onPostExecute and skips the callback.
                weakinternet = true;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the client's connections once the reply has been read or has failed.
                client.getConnectionManager().shutdown();
            }
            // Any other failure gives the callback a null result.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            if (weakinternet) {
                G.showAlertDialog(context, context.getString(R.string.PhotoUploadError_Title), context.getString(R.string.WeakInternet), false);
            } else {
                mCallback.onTaskComplete(result, G.SourceAPI_Token);
            }
            cancel(true);
        }
    }

/*
 * Posts a JSON string as a UTF-8 body to the URL given to the constructor and routes the reply to
 * the context's TaskCompleted callback, tagged by which endpoint was called. The constructor
 * replaces G.AttendanceDB, onPreExecute shows a progress dialog and reads the token on the main
 * thread, and doInBackground sends it in an Authorization header. onPostExecute dismisses the
 * dialog, shows a weak-internet alert on an unknown host, and otherwise compares ServerUrl
 * case-insensitively with Api_URL joined to each endpoint path to choose the source tag. A URL
 * matching none of the six endpoints gets no callback.
 */
package in.calbelio.isplattendance.API;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import in.calbelio.isplattendance.Global.Database;
import in.calbelio.isplattendance.Global.G;
import in.calbelio.isplattendance.R;

import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class PostDataToServer extends AsyncTask<String, Void, String> {
        boolean weakinternet = false;
        private TaskCompleted mCallback;
        private Context context;
        private String ServerUrl;
        private ProgressDialog progDailog;
        private String TokenID;

        public PostDataToServer(Context cxt, String sUrl) {
            // Assigned before any run so onPreExecute passes a Database built on this context to
            // G.TokenID.
            G.AttendanceDB = new Database(cxt);
            context = cxt;
            ServerUrl = sUrl;
            // The context must implement TaskCompleted, or this cast throws ClassCastException.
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
            weakinternet = false;
            // The body is the first execute argument.
            String json = params[0];
            HttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 100000);
            HttpPost post = new HttpPost(ServerUrl);
            try {
                StringEntity se = new StringEntity(json, "UTF-8");
                post.addHeader("content-type", "application/json");
                // Unlike GetDataFromServer, the header is sent even when the token is empty, as
                // just "basic ".
                post.addHeader("Authorization", "basic " + TokenID);
                post.setEntity(se);
                // Execute POST request to the given URL
                HttpResponse response = client.execute(post);
                return EntityUtils.toString(response.getEntity());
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
            // Any other failure gives the callback a null result, still tagged by endpoint.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (progDailog != null && progDailog.isShowing()) {
                progDailog.dismiss();
            }
            if (weakinternet) {
                G.showAlertDialog(
                        context,
                        context.getString(R.string.PhotoUploadError_Title),
                        context.getString(R.string.WeakInternet),
                        false
                );
            } else {
                // For example, a task built with Api_URL + Api_URL_Login reports SourceAPI_Login;
                // the match ignores letter case, but a URL with extra text such as a query string
                // matches no branch.
                if (ServerUrl.equalsIgnoreCase(context.getString(R.string.Api_URL) + context.getString(R.string.Api_URL_Login))) {
                    mCallback.onTaskComplete(result, G.SourceAPI_Login);
                } else if (ServerUrl.equalsIgnoreCase(context.getString(R.string.Api_URL) + context.getString(R.string.Api_URL_AddCheckin))) {
                    mCallback.onTaskComplete(result, G.SourceAPI_Checkin);
                } else if (ServerUrl.equalsIgnoreCase(context.getString(R.string.Api_URL) + context.getString(R.string.Api_URL_AddCheckout))) {
                    mCallback.onTaskComplete(result, G.SourceAPI_Checkout);
                } else if (ServerUrl.equalsIgnoreCase(context.getString(R.string.Api_URL) + context.getString(R.string.Api_URL_AddPhoto))) {
                    mCallback.onTaskComplete(result, G.SourceAPI_Photo);
                } else if (ServerUrl.equalsIgnoreCase(context.getString(R.string.Api_URL) + context.getString(R.string.Api_URL_GetAttendanceYear))) {
                    mCallback.onTaskComplete(result, G.SourceAPI_AttendanceYear);
                } else if (ServerUrl.equalsIgnoreCase(context.getString(R.string.Api_URL) + context.getString(R.string.Api_URL_GetAttendanceData))) {
                    mCallback.onTaskComplete(result, G.SourceAPI_MyAttendanceData);
                }
            }
            cancel(true);
        }

    }

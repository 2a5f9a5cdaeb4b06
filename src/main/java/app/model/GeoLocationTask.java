/*
 * Posts one cell tower's identifiers as JSON to the configured geolocation url on a background
 * thread and returns the raw response text. doInBackground builds the request body from its first
 * four arguments plus fixed values, sends it with DefaultHttpClient and passes the response stream
 * to readStream. Any Exception on the way gives a null result, while the pre and post hooks add
 * nothing to AsyncTask's own behaviour.
 */
package app.model;

import android.os.AsyncTask;

import app.constants.AppConstants;
import app.logging.ExceptionLogger;

import org.apache.http.entity.StringEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoLocationTask extends AsyncTask<String , Void , String> {
    /**
     * Reads the whole stream as text and closes it on both the success path and the failure path.
     * An IOException is logged and gives null rather than a partial string.
     */
    private static String readStream(InputStream inputStream) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream));
            // Line breaks are dropped, because readLine strips them and lines are joined with
            // nothing between them: "a" and "b" come back as "ab".
            String text = "";
            String line;
            while ((line = reader.readLine()) != null) {
                text += line;
            }
            inputStream.close();
            return text;
        } catch (IOException e) {
            ExceptionLogger.logException("convertInputStreamToString", e);
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String response = null;
            try {

                org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
                String url = AppConstants.geoLocationUrl;
                org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(url);

                JSONObject jsonObjGroup = new JSONObject();
                JSONArray jsonArrayMain = new JSONArray();
                JSONObject jsonObjRecord = new JSONObject();
                jsonObjRecord.accumulate("cellId", strings[0]);
                jsonObjRecord.accumulate("locationAreaCode", strings[1]);
                jsonObjRecord.accumulate("mobileCountryCode", strings[2]);
                jsonObjRecord.accumulate("mobileNetworkCode", strings[3]);

                // These three values are fixed and do not come from the arguments.
                jsonObjRecord.accumulate("age", 0);
                jsonObjRecord.accumulate("signalStrength", -60);
                jsonObjRecord.accumulate("timingAdvance", 15);

                jsonArrayMain.put(jsonObjRecord);
                // The body has the form {"cellTowers":[{...}]}, an array with exactly one tower
                // record.
                jsonObjGroup.accumulate("cellTowers", jsonArrayMain);


                String param = jsonObjGroup.toString();

                StringEntity se = new StringEntity(param);
                post.setEntity(se);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");


                // A missing entity makes this line throw, and the catch below turns that into a
                // null result.
                InputStream inputStream = httpClient.execute(post).getEntity().getContent();
                if (inputStream != null) {
                    response = readStream(inputStream);
                    return response;
                }

            } catch (Exception ex) {
                // Every Exception from building, sending or reading ends here, is printed, and
                // leads to the null return.
                ex.printStackTrace();
            }

        } catch (Throwable tr) {
            // Rethrowing keeps Errors and other Throwables visible to AsyncTask instead of hiding
            // them as null.
            throw tr;
        }
        return null ;
    }

    @Override
    protected void onPostExecute(String s) {
        // Does no more with the result than the superclass does.
        super.onPostExecute(s);
    }
}

/*
 * Posts a request JSON over HTTPS, taking the URL, method, content type and timeouts from that
 * same JSON under keys produced by ParentalUtils.translate. The outcome is reported through
 * PermissionCallback.requestPermission. doInBackground checks connectivity and then calls
 * sendRequest; each exit of sendRequest sets resultCode and calls onPostExecute itself, so the
 * listener hears back inside that call. Codes are -1 success, 0 handshake failure, 1 no network, 2
 * no response and 3 any other failure.
 */
package app.net.connectivity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.constants.AppConstants;
import app.constants.BaseUrlResolver;
import app.constants.ParentalUtils;
import app.callback.PermissionCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

public class HttpTask extends AsyncTask<String, Integer, String> {

	private Context context;
	private PermissionCallback listener;
	private JSONObject requestJson;
	String[] taskParams;
	private String requestUrl;
	Activity activity;
	/**
	 * Starts at 3, the generic failure code, until a path in sendRequest or doInBackground sets
	 * it.
	 */
	int resultCode=3;
	/**
	 * Set only in sendRequest; onPostExecute compares it with resolved endpoint URLs to decide how
	 * to shape the result.
	 */
	String currentUrl;

	public HttpTask(PermissionCallback listener, JSONObject jsonTemp,
			Context mainActivity, Activity mActivity) {
		context = mainActivity;
		this.listener = listener;
		activity = mActivity;
		requestJson = jsonTemp;
	}

	@Override
	public void onPreExecute() {

	}

	/**
	 * Returns the first response line on success and null otherwise. A missing JSON key, or a
	 * non-https URL that fails the HttpsURLConnection cast, lands in the generic catch as code 3.
	 */
	private String sendRequest() {

		HttpsURLConnection con = null;
		try {
			Log.d(">>><<<<", "connection");
			String url = requestJson.getString(ParentalUtils.translate(context,
					AppConstants.urlTypeKey));
			String urlMethod = requestJson.getString(ParentalUtils.translate(
					context, AppConstants.urlMethodKey));
			String urlRequestProperty = requestJson.getString(ParentalUtils
					.translate(context, AppConstants.urlRequestPropertyKey));
			int readTimeout = requestJson.getInt(ParentalUtils.translate(
					context, AppConstants.urlReadTimeoutKey));
			int connectionTimeout = requestJson.getInt(ParentalUtils.translate(
					context, AppConstants.urlConnectTimeoutKey));
			requestUrl = url;
			URL object = new URL(url);
			currentUrl = url;

			// the certificate must always be valid for this fixed host
			HostnameVerifier hv = new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return HttpsURLConnection.getDefaultHostnameVerifier()
							.verify("api.service.example",
									session);

				}

			};
			con = (HttpsURLConnection) object.openConnection();
			con.setHostnameVerifier(hv);
			con.setConnectTimeout(connectionTimeout);
			con.setRequestMethod(urlMethod);
			con.setRequestProperty("Content-Type", urlRequestProperty);
			con.setRequestProperty("Accept", "application/json");
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setReadTimeout(readTimeout);
			try {
				con.connect();
				Log.d("HTTPSASYNC>>>", "connected");
			} catch (Exception e) {
				this.resultCode = 1; // network
				Log.d("HTTPSASYNC >>>", e.getMessage());
				onPostExecute(null);
				return null;
			}
			// The body is the whole request JSON, including the URL and setting fields, encoded
			// with the platform default charset.
			byte[] postDataBytes = requestJson.toString().getBytes();

			OutputStream wr = con.getOutputStream();
			wr.write(postDataBytes);
			wr.flush();
			wr.close();

			Log.d("HTTPSASYNC>>>", "push value");

			BufferedReader in = null;
			InputStream is = null;
			// HttpURLConnection throws here for error statuses such as 404, which leaves in null,
			// so those become code 2 rather than 3.
			try {
				is = con.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				in = new BufferedReader(isr);

			} catch (Exception e) {
				Log.d("HTTPSASYNC>>>", e.getMessage());
			}

			if (in == null) {
				Log.d("HTTPSASYNC>>>", "3");
				this.resultCode = 2; // no response
				onPostExecute(null);
				return null;
			}

			// Only the first line is read, so a response body spread over several lines is cut at
			// the first line break.
			String json = in.readLine();
			Log.d("HTTPSASYNC>>>", json);
				this.resultCode = -1; // success
				onPostExecute(json);
				return json;

		} catch (SSLHandshakeException e) {	
				this.resultCode = 0; // https
				onPostExecute(null);
				return null;
			
		
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("HTTPSASYNC>>>", "2");
				this.resultCode = 3; // request failed
				onPostExecute(null);
				return null;
		
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	@Override
	public String doInBackground(String... params) {
		String result = null;
		try {
			taskParams=params;
			if (!ConnectivityChecker.isConnectedWithTimeout()) {
				Log.d(">>><<<<", "not connected");
				requestUrl = requestJson.optString(ParentalUtils.translate(context, AppConstants.urlTypeKey));
				resultCode = 1; // network
				onPostExecute(null);
				return null;
			}
			if (params != null && params.length > 0) {
				String respond = sendRequest();
				if (respond != null) {
					result = respond;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(">>><<<<", "exception");
		}
		return result;

	}

	@Override
	public void onProgressUpdate(Integer... progress) {

	}

	@Override
	public void onPostExecute(String result) {
		try {
			// Any failure code passes a null response along with that code and returns; only -1
			// builds a result object.
			JSONObject returnObject = new JSONObject();
			switch (resultCode) {
			case -1: // success
				break;
			case 0: // https
				listener.requestPermission(requestUrl, null, taskParams, resultCode, activity);
				return;
			case 1: // network
			case 2: // no response
				listener.requestPermission(requestUrl, null, taskParams, resultCode, activity);
				return;
					case 3:
						listener.requestPermission(requestUrl, null,
								taskParams, resultCode, activity);
						return;
					}
			// Holds the raw response line. For the authentication, feedback and satisfaction
			// endpoints it is overwritten with the response's own result field, and URLs match
			// only by exact string equality.
			returnObject.put(AppConstants.resultKey,result);
			if(currentUrl.equals(BaseUrlResolver.resolveUrl(context,
					ParentalUtils.translate(context, AppConstants.authenticationPath)))){
				String password=requestJson.getString(ParentalUtils.translate(context, AppConstants.passwordKey));
				String wizard=requestJson.getString(AppConstants.isWizardKey);
				// For authentication the result is the server's own code, and the password and
				// wizard flag from the request are echoed back.
				returnObject.put(AppConstants.resultKey,new JSONObject(result).optString(AppConstants.resultKey));
				returnObject.put(AppConstants.passwordValueKey, password);
				returnObject.put(AppConstants.isWizardKey, wizard);	
			}else if(currentUrl.equals(BaseUrlResolver.resolveUrl(context,
					ParentalUtils.translate(context, AppConstants.parentFeedbackPath)))){
				returnObject.put(AppConstants.resultKey,new JSONObject(result).optString(AppConstants.resultKey));
			}else if(currentUrl.equals(BaseUrlResolver.resolveUrl(context,
					ParentalUtils.translate(context, AppConstants.parentSatisfactionPath)))){
				boolean isAccept=requestJson.getBoolean(ParentalUtils.translate(context, AppConstants.isUserActionKey));
				returnObject.put(ParentalUtils.translate(context, AppConstants.isUserActionKey),isAccept);
				returnObject.put(AppConstants.resultKey,new JSONObject(result).optString(AppConstants.resultKey));
			}else if(currentUrl.equals(BaseUrlResolver.resolveUrl(context,
					ParentalUtils.translate(context, AppConstants.postLicenseCodePath)))){
				// For the license endpoint the raw response stays, and the license value from the
				// request is echoed.
				returnObject.put(ParentalUtils.translate(context, AppConstants.licenseKey),requestJson.getString(ParentalUtils.translate(context, AppConstants.licenseKey)));
			}
					// If the response is not valid JSON for an endpoint that parses it, the
					// exception is printed and the listener is not called.
					listener.requestPermission(requestUrl,
								returnObject.toString(), taskParams,-1, activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Sends requests through RequestLauncher and HttpTask to a local HTTPS server on port 8443 and
 * checks what reaches the PermissionCallback. The test class is itself the callback:
 * requestPermission records the reply body, the result code and the number of calls, and send
 * returns the parsed reply. The codes seen here are -1 for an answered request, 2 for an HTTP
 * error and 1 when the server cannot be reached. The server is started before each test and
 * stopped after it.
 */
package app.net.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import app.applist.RequestLauncher;
import app.callback.PermissionCallback;
import app.constants.AppConstants;
import app.constants.BaseUrlResolver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** HttpTask through RequestLauncher against the stand-in server, with the request JSON Communication builds. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest implements PermissionCallback {
    private final Context context = RuntimeEnvironment.getApplication();
    private String reply;
    /**
     * Starts at 99, a value no callback gives in these tests, so an unchanged code shows the
     * callback never ran.
     */
    private int code = 99;
    private int calls;

    @Before
    public void startServer() throws Exception {
        StandInServer.start(8443);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Override
    public void requestPermission(String url, String result, String[] params, int resultCode, Activity activity) {
        reply = result;
        code = resultCode;
        calls++;
    }

    private JSONObject send(String path, String key, Object value) throws Exception {
        // A path starting with "/" is resolved against the base URL; anything else is used as a
        // full address.
        JSONObject json = new JSONObject()
                .put(AppConstants.urlTypeKey, path.startsWith("/") ? BaseUrlResolver.resolveUrl(context, path) : path)
                .put(AppConstants.urlMethodKey, "POST")
                .put(AppConstants.urlRequestPropertyKey, "application/json")
                .put(AppConstants.urlReadTimeoutKey, 15000)
                .put(AppConstants.urlConnectTimeoutKey, 15000)
                .put(AppConstants.accountUserNameKey, "device-1")
                .put(key, value);
        // Registration requests also carry the wizard flag.
        if (path.equals(AppConstants.authenticationPath)) {
            json.put(AppConstants.isWizardKey, true);
        }
        // The reply is read right after start returns, so the tests rely on the request and the
        // callback having finished inside this call.
        RequestLauncher.start(json, this, context, null);
        // When the callback gave no body, reply stays null and send returns null, which the error
        // tests check.
        return reply == null ? null : new JSONObject(reply);
    }

    @Test
    public void parentRegistrationIsAcceptedWithItsPassword() throws Exception {
        JSONObject answer = send(AppConstants.authenticationPath, AppConstants.passwordKey, "5bc321d213e91c51bdc9f308e3206873acf1293f");
        assertEquals(-1, code);
        assertEquals("200", answer.getString(AppConstants.resultKey));
        assertEquals("5bc321d213e91c51bdc9f308e3206873acf1293f", answer.getString(AppConstants.passwordValueKey));
    }

    @Test
    public void registrationIsAnsweredOnce() throws Exception {
        send(AppConstants.authenticationPath, AppConstants.passwordKey, "5bc321d213e91c51bdc9f308e3206873acf1293f");
        // One request must produce exactly one callback.
        assertEquals(1, calls);
    }

    @Test
    public void refusedRegistrationKeepsTheServersCode() throws Exception {
        JSONObject request = new JSONObject().put(AppConstants.passwordKey, "5bc321d213e91c51bdc9f308e3206873acf1293f")
                .put(AppConstants.isWizardKey, true);
        // Skips the network: the task is given the URL and a success code directly. onPostExecute
        // is then fed a refusing body, to check that the server's "401" reaches the callback
        // unchanged.
        HttpTask task = new HttpTask(this, request, context, null);
        task.currentUrl = BaseUrlResolver.resolveUrl(context, AppConstants.authenticationPath);
        task.resultCode = -1;
        task.onPostExecute("{\"result\":\"401\"}");
        assertEquals("401", new JSONObject(reply).getString(AppConstants.resultKey));
    }

    @Test
    public void satisfactionChoiceIsAccepted() throws Exception {
        JSONObject answer = send(AppConstants.parentSatisfactionPath, AppConstants.isUserActionKey, true);
        assertEquals(-1, code);
        assertEquals("200", answer.getString(AppConstants.resultKey));
    }

    @Test
    public void licenceKeyIsRefused() throws Exception {
        JSONObject answer = send(AppConstants.postLicenseCodePath, AppConstants.licenseKey, "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY");
        assertEquals(-1, code);
        // The result field is itself a JSON string whose own result is "403", so it is parsed a
        // second time.
        assertEquals("403", new JSONObject(answer.getString(AppConstants.resultKey)).getString(AppConstants.resultKey));
    }

    @Test
    public void httpErrorGivesTheNoResponseCode() throws Exception {
        // by address, so the kept-alive connection of this 404 is not reused by the stopped-server test
        assertNull(send("https://127.0.0.1:8443/parent/missing", AppConstants.isUserActionKey, true));
        assertEquals(2, code);
    }

    @Test
    public void stoppedServerGivesTheNetworkFailureCode() throws Exception {
        // Stopping the server first makes the connection fail, instead of returning an HTTP error.
        StandInServer.stop();
        assertNull(send(AppConstants.parentSatisfactionPath, AppConstants.isUserActionKey, true));
        assertEquals(1, code);
    }
}

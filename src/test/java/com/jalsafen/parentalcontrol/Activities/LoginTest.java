/*
 * Robolectric tests drive LoginActivity and HelpActivity against a stored parent record and check
 * which intents the screens start. The parent row's title is the SHA-1 hash of the secret, and its
 * sort order is 1 for the number password and 2 for the pattern case. The helpers drain
 * Robolectric's queues of started services and activities, so each test empties them before the
 * action it checks. A right password does not start MainActivity directly: the screen sends a
 * Communication intent with action "9", and one test then runs Communication with that action to
 * see MainActivity started.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Services.Communication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.constants.AesUtil;
import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.model.ListEntry;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The Robolectric application used by the DAO, the prefs and the shadows that record started
     * intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts the parent before the activity is built, so LoginActivity finds the record while
     * setup() runs its creation and resume.
     */
    private LoginActivity loginWithNumberPassword() {
        ListEntry parent = new ListEntry();
        parent.setTitle(AesUtil.sha1Hash("13579"));
        parent.setSortOrder(1);
        new AppDataAccess(null, app).insertParent(parent);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Actions of the Communication intents started since the last call. */
    private List<String> communicationActions() {
        // getNextStartedService removes each intent it returns, so a call sees only intents
        // started after the previous call; intents for other services are consumed and dropped.
        List<String> actions = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null)
            if (Communication.class.getName().equals(i.getComponent().getClassName())) actions.add(i.getAction());
        return actions;
    }

    /**
     * Same draining as communicationActions, but for activities; names come back in start order.
     */
    private List<String> startedActivities() {
        List<String> names = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) names.add(i.getComponent().getClassName());
        return names;
    }

    /**
     * The text must be set before the click, because the click handler reads it.
     */
    private void typeAndLogIn(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.login_password_editText)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void rightNumberPasswordOpensMainThroughAction9() {
        LoginActivity login = loginWithNumberPassword();
        // Discards the intents started while the activity was set up, so the next call holds only
        // those from the login click.
        communicationActions();
        typeAndLogIn(login, "13579");
        List<String> actions = communicationActions();
        assertTrue(actions.contains("9"));
        // Empties the activity queue, then runs Communication with action "9" (create, then
        // startCommand with flags 0 and start id 1), so only the activity that this command starts
        // is checked.
        startedActivities();
        Robolectric.buildService(Communication.class, new Intent(app, Communication.class).setAction("9")).create().startCommand(0, 1);
        assertTrue(startedActivities().contains(MainActivity.class.getName()));
    }

    @Test
    public void wrongNumberPasswordDoesNotOpenMain() {
        LoginActivity login = loginWithNumberPassword();
        communicationActions();
        typeAndLogIn(login, "24680");
        assertFalse(communicationActions().contains("9"));
        // A wrong password leaves the login screen open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordWithoutPhoneSendsSupportAction11() {
        LoginActivity login = loginWithNumberPassword();
        communicationActions();
        // The tap opens a dialog whose call button is reached through the static
        // DialogHelper.supportCallButton.
        login.findViewById(R.id.forgotPassword_textView).performClick();
        DialogHelper.supportCallButton.performClick();
        // Comparing with the whole list requires exactly one Communication intent, with action
        // "11".
        assertEquals(List.of("11"), communicationActions());
    }

    @Test
    public void patternLoginShowsForgotPattern() {
        ListEntry parent = new ListEntry();
        // The hash is taken over "[1, 2, 3]", the string form a List of three cells prints as.
        parent.setTitle(AesUtil.sha1Hash("[1, 2, 3]"));
        parent.setSortOrder(2);
        new AppDataAccess(null, app).insertParent(parent);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView forgot = login.findViewById(R.id.forgotPassword_textView);
        // isShown is true only if the view and all its ancestors are visible.
        assertTrue(forgot.isShown());
        assertEquals("Forgot pattern?", forgot.getText().toString());
    }

    /**
     * The pref is written before HelpActivity is built, so the page it loads reflects this
     * language; the returned value is the URL last passed to the WebView's loadUrl.
     */
    private String helpPage(int language) {
        PrefsHelper.putInt(app, "PARENTALCONTROL", "LANGUAGE", language);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        return shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void helpPageFollowsTheLanguagePref() {
        // Language 1 gives help.html and 2 gives helpf.html.
        assertEquals("file:///android_asset/help.html", helpPage(1));
        assertEquals("file:///android_asset/helpf.html", helpPage(2));
    }
}

/*
 * Tests the feedback tab of ContactUsActivity by clicking its widgets and catching the service
 * intents it starts. setUp opens the activity on its default tab and takes the fragment from the
 * static FeedbackFragment.getInstance. It then drains the services started during startup, so
 * nextCommunication only sees intents caused by each test's own clicks.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalsafen.parentalcontrol.Activities.ContactUsActivity;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Services.Communication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.constants.AppConstants;
import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.model.IntPair;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FeedbackFragment feedback;

    @Before
    public void setUp() {
        PrefsHelper.putInt(app, "PARENTALCONTROL", "LANGUAGE", 1);
        Robolectric.buildActivity(ContactUsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        feedback = FeedbackFragment.getInstance();
        while (shadowOf(app).getNextStartedService() != null) ;
    }

    private Intent nextCommunication() {
        Intent i;
        // Services other than Communication are skipped, and running out of intents fails the
        // test.
        while ((i = shadowOf(app).getNextStartedService()) != null)
            if (Communication.class.getName().equals(i.getComponent().getClassName())) return i;
        throw new AssertionError("no Communication intent");
    }

    @Test
    public void feedbackTextIsSentWithItsType() {
        feedback.textInput.setText("More reports please");
        // Spinner position 2 is sent as type "3", one more than the index.
        feedback.typeSpinner.setSelection(2);
        // Idling lets the selection listener run before the save click.
        shadowOf(Looper.getMainLooper()).idle();
        feedback.saveLabel.performClick();
        Intent sent = nextCommunication();
        // Text feedback goes out with action "2".
        assertEquals("2", sent.getAction());
        assertEquals("More reports please", sent.getStringExtra(AppConstants.textKey));
        assertEquals("3", sent.getStringExtra(AppConstants.typeKey));
    }

    @Test
    public void tappedFaceIsSavedPendingAndSentWithAction4() {
        feedback.sadIcon.performClick();
        // Tapping a face stores the pair at once, before anything is sent: first the face value 0,
        // then 1.
        IntPair saved = new AppDataAccess(null, app).getSatisfaction();
        assertEquals(0, saved.getFirst());
        assertEquals(1, saved.getSecond());
        feedback.satisfactionSaveLabel.performClick();
        Intent sent = nextCommunication();
        assertEquals("4", sent.getAction());
        // The type extra repeats the stored face value, and the user-action flag is set because
        // the send came from the save label.
        assertEquals("0", sent.getStringExtra(AppConstants.typeKey));
        assertTrue(sent.getBooleanExtra(AppConstants.isUserActionKey, false));
    }
}

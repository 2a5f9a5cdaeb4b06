/*
 * Checks that PurpleLabeledSwitch flips its state on each click and reports the new state to its
 * listener. Starting from on, two clicks must report false and then true, in that order.
 */
package com.jalsafen.parentalcontrol.Libraries.customswitch.purpletoggle;

import static org.junit.Assert.assertEquals;

import com.jalsafen.parentalcontrol.Libraries.customswitch.purpletoggle.listener.PurpleToggleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurpleLabeledSwitchTest {
    @Test
    public void eachClickTellsTheListenerTheNewState() {
        final List<Boolean> states = new ArrayList<>();
        // Built with a null attribute set, so no XML attributes are applied.
        PurpleLabeledSwitch toggle = new PurpleLabeledSwitch(RuntimeEnvironment.getApplication(), null);
        toggle.setOn(true);
        // The listener is attached after setOn, so the initial state is never recorded in the
        // list.
        toggle.setOnToggledListener(new PurpleToggleListener() {
            @Override
            public void onToggled(PurpleLabeledSwitch labeledSwitch, boolean isOn) {
                states.add(isOn);
            }
        });
        toggle.performClick();
        toggle.performClick();
        assertEquals(List.of(false, true), states);
    }
}

package com.jalsafen.parentalcontrol.Libraries.customswitch.purpletoggle.listener;

import com.jalsafen.parentalcontrol.Libraries.customswitch.purpletoggle.PurpleLabeledSwitch;

public interface PurpleToggleListener {
    void onToggled(PurpleLabeledSwitch labeledSwitch, boolean isOn);
}

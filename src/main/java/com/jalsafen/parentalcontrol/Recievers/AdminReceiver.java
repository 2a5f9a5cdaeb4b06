package com.jalsafen.parentalcontrol.Recievers;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device-admin component; its policies (camera disable) are declared in res/xml/device_admin.xml.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}

/*
 * Adds up how long Bluetooth stays on each day. A STATE_ON broadcast stores the current time in an
 * instance field. A later STATE_OFF broadcast turns the elapsed time into seconds, adds the total
 * already saved for today's row and saves it, then clears the field. Only an OFF seen by the same
 * instance that saw the ON is counted.
 */
package com.jalsafen.parentalcontrol.Recievers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.TimedValue;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class BluetoothReceiver extends BroadcastReceiver{
    private ParentalDatabaseHelper dbHelper;
    public AppDataAccess dataManager;
    /**
     * Zero means no ON broadcast has been seen since the last save.
     */
    long turnOnTimeMillis=0;

    @Override
    public void onReceive (Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null ){
            return;
        }

        // The data access objects are rebuilt on every broadcast with a non-null action, even when
        // the action is not handled below.
        dbHelper = new ParentalDatabaseHelper(context);
        dataManager = new AppDataAccess(dbHelper, context);


        BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        Calendar calendar = Calendar.getInstance();

        TimedValue bluetoothTimes = new TimedValue();

        // Calendar.MONTH is zero-based, so the fifth of March gives "year/2/5". This string,
        // together with the name, is what findUsage and saveUsage receive.
        String value = String.valueOf(calendar.get(Calendar.YEAR)) + "/" +
                calendar.get(Calendar.MONTH)+ "/"+
                calendar.get(Calendar.DAY_OF_MONTH);
        bluetoothTimes.setValue(value);
        bluetoothTimes.setName(String.valueOf(10005));

        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
            final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (bluetoothState){
                case BluetoothAdapter.STATE_ON:
                    turnOnTimeMillis = calendar.getTimeInMillis();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    // Without a recorded ON time the elapsed time is unknown, so nothing is saved.
                    if (turnOnTimeMillis == 0){
                        return;
                    }
                    long turnOffTimeMillis = calendar.getTimeInMillis();

                    long elapsedMillis= turnOffTimeMillis - turnOnTimeMillis ;
                    // Truncates to whole seconds. For example, ON at 10,000 ms and OFF at 95,500
                    // ms gives 85,500 ms, which becomes 85 s; with 300 s already saved, 385 is
                    // stored.
                    long duration = TimeUnit.MILLISECONDS.toSeconds(elapsedMillis);
                    TimedValue savedUsage = dataManager.findUsage(bluetoothTimes);
                    if(savedUsage != null){
                        duration= duration + savedUsage.getTimestamp();
                    }
                    bluetoothTimes.setTimestamp(duration);

                    dataManager.saveUsage(bluetoothTimes);
                    // Cleared so that a repeated OFF broadcast does not add the same interval
                    // again.
                    turnOnTimeMillis=0;
                    break;
            }
        }
    }
}

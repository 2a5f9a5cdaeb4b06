/*
 * Reports the state of the server connection. onCreate reads the boolean connection extra, which
 * defaults to false, binds the views and first fills them with the disconnected wording. It then
 * restyles them for the given state. When connected, the negative button is hidden and the retry
 * button becomes a green close button with a "send request" message. When disconnected, the close
 * button is shown and the retry button is red. The retry button closes the dialog only if
 * ConnectivityChecker reports a connection at tap time. activeDialog tracks the foreground
 * instance, and the saved language is reapplied on create, pause and resume.
 */
package com.jalsafen.parentalcontrol.Dialogs;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.net.connectivity.ConnectivityChecker;
import app.constants.LocaleSwitcher;
import app.logging.ExceptionLogger;
import app.constants.PrefsHelper;
import app.constants.ParentalUtils;
import app.constants.AppConstants;

import com.jalsafen.parentalcontrol.R;

public class ConnectionDialog extends AppCompatActivity {

    /**
     * Null whenever no instance is in the foreground: onCreate and onResume set it, and onPause
     * clears it.
     */
    public static ConnectionDialog activeDialog;
    public TextView messageView;
    public TextView titleView;
    View backgroundView;
    Button retryButton;
    Button negativeButton;

    /**
     * Must run after setContentView; if it fails, the views stay null and the later setup in
     * onCreate fails into its catch.
     */
    private void bindViews(){
        try{
            negativeButton = findViewById(R.id.negativeBtn);
            retryButton = findViewById(R.id.try_Connection_Btn);
            messageView = findViewById(R.id.message_dialog);
            titleView = findViewById(R.id.title);
            backgroundView = findViewById(R.id.background);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Always writes the disconnected wording, so calling it again later resets the texts to that
     * state whatever the extra said.
     */
    public void updateTexts(){
        try {
            titleView.setText(ParentalUtils.getLocalizedString(getApplicationContext(),R.string.connect_server));
            messageView.setText(ParentalUtils.getLocalizedString(getApplicationContext(),R.string.cannot_connect_to_server));
            retryButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(),R.string.try_again));
            negativeButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(),R.string.close));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // The saved language is applied before the layout is inflated: a stored LANGUAGE of 1
            // gives "en", and any other value gives "fa".
            LocaleSwitcher.setAppLocale(this,PrefsHelper.getInt(getApplicationContext(),"PARENTALCONTROL","LANGUAGE") == 1 ? "en" : "fa");

            setContentView(R.layout.dialog_connection);

            // The orientation is left unspecified only on API level 26 exactly; every other level
            // locks to portrait.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            activeDialog = this;

            // A missing extra counts as not connected, so the retry layout is shown by default.
            boolean connected = getIntent().getBooleanExtra(AppConstants.isConnectedKey,false);

            bindViews();

            updateTexts();

            // This branch overwrites the title, message and retry text that updateTexts just set,
            // so the stored state decides what the user finally sees.
            if (connected) {
                negativeButton.setVisibility(View.GONE);

                titleView.setText(ParentalUtils.getLocalizedString(getApplicationContext(),R.string.network_connected));

                // In the connected state, the retry button acts as the only way out, styled green
                // with the close label.
                retryButton.setBackgroundResource(R.drawable.d_curved_shape_green);

                retryButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(),R.string.close_));

                messageView.setText(ParentalUtils.getLocalizedString(getApplicationContext(),R.string.send_request));

            } else {
                negativeButton.setVisibility(View.VISIBLE);

                titleView.setText(ParentalUtils.getLocalizedString(getApplicationContext(),R.string.connect_server));

                retryButton.setBackgroundResource(R.drawable.frame_button_red_full);

                retryButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(),R.string.try_again));

                messageView.setText(ParentalUtils.getLocalizedString(getApplicationContext(),R.string.cannot_connect_to_server));
            }

            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The check runs at tap time, not from the extra: if the connection is
                        // down, a tap leaves the dialog open, even in the connected layout where
                        // this button is labelled close.
                        if (ConnectivityChecker.isConnected()) {
                            finish();
                        }
                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                    }
                }
            });

            // Closes unconditionally; this button is visible only in the disconnected layout.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        finish();
                    } catch (Exception e) {
                        ExceptionLogger.logException("", e);
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        try{
            activeDialog = null;
            LocaleSwitcher.setAppLocale(this,PrefsHelper.getInt(getApplicationContext(),"PARENTALCONTROL","LANGUAGE") == 1 ? "en" : "fa");

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try{
            activeDialog = this;
            LocaleSwitcher.setAppLocale(this,PrefsHelper.getInt(getApplicationContext(),"PARENTALCONTROL","LANGUAGE") == 1 ? "en" : "fa");

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

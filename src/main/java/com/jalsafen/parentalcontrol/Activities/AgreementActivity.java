package com.jalsafen.parentalcontrol.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.R;

/**
 * The terms of use, shown on the first run. Accepting stores 2, so the splash opens the wizard
 * until the wizard itself stores 1; declining closes the app.
 */
public class AgreementActivity extends AppCompatActivity {

    TextView pageNameView, agreementView;
    Button acceptButton, declineButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_agreement);
            LocaleSwitcher.setAppLocale(this, (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1 ? "en" : "fa"));
            pageNameView = findViewById(R.id.page_name);
            agreementView = findViewById(R.id.agreement_textView);
            acceptButton = findViewById(R.id.accept_btn);
            declineButton = findViewById(R.id.decline_btn);
            pageNameView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.terms_of_use));
            agreementView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.terms_of_use_text));
            acceptButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.accept));
            declineButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.decline));

            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrefsHelper.putInt(getApplicationContext(), "PARENTALCONTROL", "DONT_SHOW_AGREEMENT_WIZARD", 2);
                    startActivity(new Intent(AgreementActivity.this, WizardStepperActivity.class));
                    finish();
                }
            });
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAffinity();
                }
            });
        } catch (Exception e) { ExceptionLogger.logException("AgreementActivity", e); }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ParentalUtils.checking = true;
    }
}

/*
 * Runs a first-run setup wizard that takes the parent through a fixed order of grants: a
 * registered password, device admin, the accessibility service, usage access, drawing over other
 * apps and, on one manufacturer's devices, a protected-app setting. onCreate builds the views, the
 * localized texts and one click listener per step. Each listener opens the matching system screen,
 * or re-runs onResume when the grant already exists. onResume decides progress: it re-reads every
 * grant, shows only the frame of the first missing one and moves the step indicator to it. When
 * nothing blocks, it stores completion flags, starts MainActivity if none is active and finishes.
 * The static currentActivity and currentWizard fields point other code at the visible instance and
 * are cleared on pause, stop, destroy and back.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Layout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.constants.AppConstants;
import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.logging.ExceptionLogger;
import app.model.ListEntry;

import com.jalsafen.parentalcontrol.Libraries.stepperWizard.StepIndicator;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Recievers.AdminReceiver;
import com.jalsafen.parentalcontrol.Services.Communication;

import java.util.Set;

public class WizardStepperActivity extends AppCompatActivity
{
	/**
	 * Number of positions in the step indicator. onCreate lowers it to 4 below Android N, where
	 * the overlay step is skipped. onResume may size the indicator one larger for the
	 * protected-app step.
	 */
	int stepsCount = 5;
	/**
	 * Set in onCreate and onResume, and cleared in onPause, onStop, onDestroy and onBackPressed,
	 * so it is non-null only while this wizard is in the foreground.
	 */
	public static Activity currentActivity;
	/**
	 * Cleared only in onPause, unlike currentActivity, which the other lifecycle callbacks also
	 * clear.
	 */
	public static WizardStepperActivity currentWizard;
	/**
	 * Both indicator fields are looked up with the same view id, so they refer to one view.
	 */
	StepIndicator stepIndicator;
	StepIndicator progressStepper;
	private TextView passDescText, skipPassText, adminDescText, skipAdminText, accessibilityDescText, skipAccessibilityText,
			skipOverAppsText, accessibilityInfoText, usageStateDescText,
			skipUsageAccessText, usageAccessInfoText, batteryText, skipBatteryText,goodLockDescText;
	private TextView adminButton, accessibilityButton, passButton, batteryButton,
			usageStateButton, overAppsButton,goodLockButton;
	private LinearLayout adminFrame, accessibilityFrame, overAppsFrame, usageStateFrame, passFrame, batteryFrame,goodLockFrame;
	private TextView overAppsDescText;
	private AppDataAccess userRepository;
	private ParentalDatabaseHelper localStore;

	private DevicePolicyManager devicePolicyManager;
	private ComponentName adminComponent;
	/**
	 * Refreshed on every onResume. The order in which onResume tests them decides which frame is
	 * shown.
	 */
	boolean adminActive, accessibilityActive, usageAccessActive, protectedAppActive, overlayAllowed;
	// the battery prompt is opened once per wizard screen
	boolean batteryRequested;

	int currentStep = 0;
	ListEntry currentUser = null;


	/**
	 * Creates the database helper and AppDataAccess on the first call only, because the guard is
	 * on userRepository. If construction throws, userRepository stays null, and later getParent
	 * calls fail inside the callers' catch blocks.
	 */
	private void initServices()
	{
		try
		{
			if (userRepository == null)
			{
				localStore = new ParentalDatabaseHelper(getApplicationContext());
				userRepository = new AppDataAccess(localStore, getApplicationContext());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void initViews()
	{
		try
		{
			stepIndicator = findViewById(R.id.step_indicator);
			passDescText = findViewById(R.id.wiz_set_pass_des);
			skipPassText = findViewById(R.id.skipPass_textView);
			adminDescText = findViewById(R.id.wiz_set_admin_des);
			skipAdminText = findViewById(R.id.skipAdmin_textView);
			accessibilityDescText = findViewById(R.id.wiz_set_accessibility_des);
			skipAccessibilityText = findViewById(R.id.skipAccessibility_textView);
			skipOverAppsText = findViewById(R.id.skipOverApps_textView);
			accessibilityInfoText = findViewById(R.id.accessibilityInfo_textView);
			usageStateDescText = findViewById(R.id.wiz_set_usageStatey_des);
			skipUsageAccessText = findViewById(R.id.skipUsageAccess_textView);
			usageAccessInfoText = findViewById(R.id.usageAccessInfo_textView);
			batteryText = findViewById(R.id.wiz_battery);
			skipBatteryText = findViewById(R.id.skipBattery_textView);
			goodLockDescText = findViewById(R.id.wiz_goodlock_des);
			goodLockButton = findViewById(R.id.wiz_btn_goodlock);

			adminButton = findViewById(R.id.wiz_btn_set_admin);
			accessibilityButton = findViewById(R.id.wiz_btn_set_accessibility);
			usageStateButton = findViewById(R.id.wiz_btn_set_usageState);
			overAppsButton = findViewById(R.id.wiz_btn_set_overApps);
			passButton = findViewById(R.id.wiz_btn_set_pass);
			batteryButton = findViewById(R.id.wiz_btn_battery);
			accessibilityFrame = findViewById(R.id.wiz_set_accessibility_frame);
			overAppsFrame = findViewById(R.id.wiz_set_overApps_frame);
			usageStateFrame = findViewById(R.id.wiz_set_usageState_frame);
			adminFrame = findViewById(R.id.wiz_set_admin_frame);
			batteryFrame = findViewById(R.id.wiz_battery_frame);
			passFrame = findViewById(R.id.wiz_set_pass_frame);
			goodLockFrame = findViewById(R.id.wiz_goodlock_frame);
			overAppsDescText = findViewById(R.id.wiz_set_overApps_des);
			// Only the admin frame starts visible. onResume replaces this with the frame of the
			// first missing grant.
			batteryFrame.setVisibility(View.GONE);

			adminFrame.setVisibility(View.VISIBLE);

			accessibilityFrame.setVisibility(View.GONE);
			overAppsFrame.setVisibility(View.GONE);
			usageStateFrame.setVisibility(View.GONE);
			passFrame.setVisibility(View.GONE);
			goodLockFrame.setVisibility(View.GONE);

			// The policy manager and admin component are shared by the admin button listener and
			// the admin check in onResume.
			devicePolicyManager = (DevicePolicyManager) getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
			adminComponent = new ComponentName(getApplicationContext(), AdminReceiver.class);
			progressStepper = findViewById(R.id.step_indicator);
			// Must run before onCreate and onResume call userRepository.getParent().
			initServices();
		}
		catch (Exception ex)
		{
			ExceptionLogger.logException("",ex);
		}
	}

	/**
	 * Opens the system prompt only while the app is still subject to battery optimization, and
	 * only once, so a refused prompt is not reopened by every onResume.
	 */
	public void requestBatteryExemption()
	{
		try
		{
			Intent intent = new Intent();
			String packageName = getPackageName();
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			// batteryRequested lives on the instance, so each new wizard instance may open the
			// prompt once more. Nothing opens when the app is already exempt.
			if (!batteryRequested && !pm.isIgnoringBatteryOptimizations(packageName))
			{
				if (pm.isIgnoringBatteryOptimizations(packageName))
					intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
				else {
					// This action with a "package:" URI asks for this app alone instead of opening
					// the general optimization list.
					intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					intent.setData(Uri.parse("package:" + packageName));
				}
				startActivity(intent);
				batteryRequested = true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void applyTexts()
	{
		try
		{
			// Every label is fetched through ParentalUtils.getLocalizedString. The texts are set
			// once, in onCreate, after the locale has been applied.
			passDescText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.enter_program));
			skipPassText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.skip));
			passButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.action_register_password_pattern));

			adminDescText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.give_admin_permission));
			skipAdminText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.skip));
			adminButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.set_admin));
			overAppsButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.set_overApps));

			accessibilityDescText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.dialog_details_permisson_accessibility));
			skipAccessibilityText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.skip));
			skipOverAppsText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.skip));
			accessibilityInfoText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.help));
			accessibilityButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.accessibility_permission));

			usageStateDescText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.give_usagestate_permission));
			skipUsageAccessText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.skip));
			usageAccessInfoText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.help));
			usageStateButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.Set_UsageState));

			batteryText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.protect_app_dialog));
			skipBatteryText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.skip));
			batteryButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.protected_app));

			goodLockDescText.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.clever_supervision));
			goodLockButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.start));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onBackPressed()
	{
		try
		{
			// The static is cleared first, so it no longer points at this instance once it begins
			// finishing.
			currentActivity = null;
			super.onBackPressed();
			finish();
		}
		catch (Exception ex)
		{
			ExceptionLogger.logException("onBackPressed wiz", ex);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{

			// A stored LANGUAGE of 1 selects "en"; any other value selects "fa". The locale is
			// applied before setContentView inflates the layout.
			int lang = PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
			String language = "fa";
			if (lang == 1)
				language = "en";
			LocaleSwitcher.setAppLocale(this, language);

			currentActivity = this;
			currentWizard = this;
			setContentView(R.layout.content_custom_step);

			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				window.setStatusBarColor(ContextCompat.getColor(this, R.color.back_top));
			}

			// Below API 24 (N) one step is removed, matching onResume, which treats the overlay
			// grant as already given on those versions.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N)
				stepsCount -= 1;

			initViews();
			applyTexts();

			try
			{
				// A null parent means no password has been registered yet. onResume then shows the
				// password frame at position 0.
				currentUser = userRepository.getParent();
			}
			catch (Exception ex)
			{
				ExceptionLogger.logException(null, ex);
			}

			// setJustificationMode exists only from API 26 (O). Older versions center the text
			// instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				accessibilityDescText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
			else {
				accessibilityDescText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				accessibilityDescText.setGravity(Gravity.CENTER_HORIZONTAL);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				adminDescText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
			else {
				adminDescText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				adminDescText.setGravity(Gravity.CENTER_HORIZONTAL);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				overAppsDescText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
			else {
				overAppsDescText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				overAppsDescText.setGravity(Gravity.CENTER_HORIZONTAL);
			}

			progressStepper.setStepsCount(stepsCount);

			// Reads the parent again on each click, because registration happens outside this
			// activity.
			passButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						initServices();
						try
						{
							currentUser = userRepository.getParent();
						}
						catch (Exception ex)
						{
							ExceptionLogger.logException(null, ex);
						}
						// With no parent, the Communication service is started with the wizard
						// flag in its extras. When a parent exists, onResume is called directly to
						// recompute the visible step.
						if (currentUser == null)
						{
							Intent intent = new Intent(getApplicationContext(), Communication.class);
							intent.setAction(String.valueOf(13));
							Bundle extras = new Bundle();
							extras.putBoolean(AppConstants.isWizardKey, true);
							intent.putExtras(extras);
							startService(intent);
						}
						else {
							Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.set_pass_before), Toast.LENGTH_LONG).show();
							// Calling onResume here re-runs the whole grant check at once, without
							// waiting for a lifecycle event.
							onResume();
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});

			adminButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					try
					{
						if (!devicePolicyManager.isAdminActive(adminComponent))
						{
							Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
							intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);

							// Returning from the system admin screen resumes this activity, and
							// onResume then re-reads isAdminActive.
							startActivityForResult(intent, 0);
						}
						else {
							Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.Admin_On), Toast.LENGTH_LONG).show();
							onResume();
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});

			overAppsButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					try
					{

						// Opens the overlay permission screen for this package only while the
						// permission is missing.
						if (!Settings.canDrawOverlays(getApplicationContext()))
						{
							Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
									Uri.parse("package:" + getPackageName()));
							startActivityForResult(myIntent, 0);
						}
						else {
							onResume();
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});

			accessibilityButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					try
					{
						if (!ParentalUtils.isAccessibilityEnabled(getApplicationContext()))
						{
							Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
							startActivity(intent);
						}
						else {
							Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.acc_is_enable), Toast.LENGTH_LONG).show();
							onResume();
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});

			batteryButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Once the ACTIVED_PROTECTED_APP preference is true, this button does nothing.
					boolean status = PrefsHelper.getBoolean(getApplicationContext(), "PARENTALCONTROL", "ACTIVED_PROTECTED_APP");
					if(!status)
					{
						try
						{
							Intent intent = new Intent();
							// This names a manufacturer-specific settings activity; if it is missing,
							// startActivity throws and the flag stays unset.
							intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
							startActivity(intent);
							// The flag is stored only after startActivity returns without
							// throwing.
							PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "ACTIVED_PROTECTED_APP", true);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
			});

			usageStateButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					try
					{
						// On return from usage access settings, onResume re-checks
						// hasUsageStatsPermission.
						if (!ParentalUtils.hasUsageStatsPermission(getApplicationContext()))
						{
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_USAGE_ACCESS_SETTINGS);
							startActivity(intent);
						}
						else {
							Toast.makeText(getApplicationContext(), ParentalUtils.getLocalizedString(getApplicationContext(), R.string.us_is_enable), Toast.LENGTH_LONG).show();
							onResume();
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});

		}
		catch (Exception ex)
		{
			ExceptionLogger.logException("",ex);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears only currentActivity. currentWizard is left to onPause.
		currentActivity = null;
		finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Both statics are cleared here, so nothing holds the wizard while it is in the
		// background. The locale is applied again from the stored preference.
		currentActivity = null;
		currentWizard = null;

		try
		{
			int lang = PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
			String language = "fa";
			if (lang == 1)
				language = "en";
			LocaleSwitcher.setAppLocale(this, language);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			currentActivity = this;
			// Restores the statics that onPause cleared.
			currentWizard = this;

			try
			{
				int lang = PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE");
				String language = "fa";
				if (lang == 1)
					language = "en";
				LocaleSwitcher.setAppLocale(this, language);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			// This call has no inner catch. If it throws, the outer catch skips the rest of the
			// pass and the frames stay as the last pass left them.
			currentUser = userRepository.getParent();
			if (currentUser != null)
				currentStep = 1;

			// A null set leaves the previous AppConstants.deviceModels in place.
			Set<String> devSet = ParentalUtils.getBatteryOptimizeList(getApplicationContext());
			if (devSet != null)
				AppConstants.deviceModels = devSet.toArray(new String[0]);

			// Called on every resume. The batteryRequested flag keeps it from reopening the prompt
			// after the first time.
			requestBatteryExemption();

			protectedAppActive = PrefsHelper.getBoolean(getApplicationContext(), "PARENTALCONTROL", "ACTIVED_PROTECTED_APP");
			// For example, on API 24+ with stepsCount 5, a matching manufacturer, the flag unset
			// and the app still optimized, the indicator is sized 6. If the overlay grant is still
			// missing, the next check resets it to 5, so the extra position appears only after
			// that grant.
			if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && !protectedAppActive && ParentalUtils.isBatteryOptimized(getApplicationContext()))
					progressStepper.setStepsCount(stepsCount+1);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				if (!Settings.canDrawOverlays(this))
					progressStepper.setStepsCount(stepsCount);

			adminActive = devicePolicyManager.isAdminActive(adminComponent);
			if (adminActive)
				currentStep = 2;

			accessibilityActive = ParentalUtils.isAccessibilityEnabled(getApplicationContext());
			if (accessibilityActive)
				currentStep = 3;

			usageAccessActive = ParentalUtils.hasUsageStatsPermission(getApplicationContext());
			if (usageAccessActive)
				currentStep = 4;
			// The assignment sits inside the condition. Below N, short-circuiting skips
			// canDrawOverlays and the else branch marks the overlay as allowed, which removes that
			// step.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !(overlayAllowed = Settings.canDrawOverlays(this)))
			{
				currentStep = 5;
			}
			else {

				overlayAllowed = true;
			}

			// each branch below shows its own frame
			batteryFrame.setVisibility(View.GONE);
			overAppsFrame.setVisibility(View.GONE);
			// The first false grant wins. For example, with a parent set, admin active and
			// accessibility off, the indicator moves to position 2 and only the accessibility
			// frame is visible.
			if (currentUser == null)
			{
				progressStepper.setCurrentStepPosition(0);
				stepIndicator.setVisibility(View.VISIBLE);
				passFrame.setVisibility(View.VISIBLE);
				adminFrame.setVisibility(View.GONE);
				usageStateFrame.setVisibility(View.GONE);
				accessibilityFrame.setVisibility(View.GONE);

			}
			else if (!adminActive)
			{
				// Position 1 is the admin step. It is reached once a parent exists, whatever the
				// later grants are.
				progressStepper.setCurrentStepPosition(1);
				stepIndicator.setVisibility(View.VISIBLE);
				passFrame.setVisibility(View.GONE);
				adminFrame.setVisibility(View.VISIBLE);
				usageStateFrame.setVisibility(View.GONE);
				accessibilityFrame.setVisibility(View.GONE);
				overAppsFrame.setVisibility(View.GONE);
			}
			else if (!accessibilityActive)
			{

				progressStepper.setCurrentStepPosition(2);
				stepIndicator.setVisibility(View.VISIBLE);
				passFrame.setVisibility(View.GONE);
				usageStateFrame.setVisibility(View.GONE);
				adminFrame.setVisibility(View.GONE);
				overAppsFrame.setVisibility(View.GONE);
				accessibilityFrame.setVisibility(View.VISIBLE);
			}
			else if (!usageAccessActive)
			{
				progressStepper.setCurrentStepPosition(3);
				stepIndicator.setVisibility(View.VISIBLE);
				overAppsFrame.setVisibility(View.GONE);
				passFrame.setVisibility(View.GONE);
				usageStateFrame.setVisibility(View.VISIBLE);
				adminFrame.setVisibility(View.GONE);
				accessibilityFrame.setVisibility(View.GONE);
			}
			else if (!overlayAllowed)
			{
				// Reached only on API 24+, because below that overlayAllowed was forced to true.
				progressStepper.setCurrentStepPosition(4);
				stepIndicator.setVisibility(View.VISIBLE);
				usageStateFrame.setVisibility(View.GONE);
				passFrame.setVisibility(View.GONE);
				overAppsFrame.setVisibility(View.VISIBLE);
				adminFrame.setVisibility(View.GONE);
				accessibilityFrame.setVisibility(View.GONE);
			}
			else
			{
				// All permission steps are done
				PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "ALLOW_UNINSTALL_APPS", true);
				if(!adminActive || !accessibilityActive || !usageAccessActive)
				{
					PrefsHelper.putInt(getApplicationContext(), "PARENTALCONTROL", "DONT_SHOW_AGREEMENT_WIZARD", 1);
					PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "WIZARD_COMPLETE", true);
					if (MainActivity.getActiveInstance() == null)
					{
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}

					finish();
					return;
				}
				else if("huawei".equalsIgnoreCase(Build.MANUFACTURER) && !protectedAppActive && ParentalUtils.isBatteryOptimized(getApplicationContext()))
				{
					// When the indicator was sized stepsCount + 1 above, position stepsCount is
					// its last slot, for example 5 in 0 to 5.
					progressStepper.setCurrentStepPosition(stepsCount);
					stepIndicator.setVisibility(View.VISIBLE);
					passFrame.setVisibility(View.GONE);
					overAppsFrame.setVisibility(View.GONE);
					batteryFrame.setVisibility(View.VISIBLE);
					usageStateFrame.setVisibility(View.GONE);
					adminFrame.setVisibility(View.GONE);
					accessibilityFrame.setVisibility(View.GONE);
				}
				else {
					// Writes the completion flags. The intent is started from the application
					// context, so FLAG_ACTIVITY_NEW_TASK is required.
					PrefsHelper.putInt(getApplicationContext(), "PARENTALCONTROL", "DONT_SHOW_AGREEMENT_WIZARD", 1);
					PrefsHelper.putBoolean(getApplicationContext(), "PARENTALCONTROL", "WIZARD_COMPLETE", true);
					if (MainActivity.getActiveInstance() == null)
					{
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					finish();
					// Returning here skips hiding the goodLock frame, since the activity is
					// finishing.
					return;
				}
			}
			// Every pass that does not finish hides the goodLock frame.
			goodLockFrame.setVisibility(View.GONE);
		}
		catch (Exception ex)
		{
			ExceptionLogger.logException("onResume wiz page", ex);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Clears currentActivity but leaves currentWizard untouched.
		currentActivity = null;
	}
}

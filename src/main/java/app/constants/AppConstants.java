/*
 * Holds string constants only: the server base addresses, the endpoint paths joined to them, and
 * the key names under which requests, responses, stored trial data, dialog bundles and intent
 * extras are written and read. Writer and reader must use the same constant.
 */
package app.constants;

/**
 * Keys, endpoint paths and addresses shared by writers and readers. The server is the stand-in
 * server on this machine; resolveUrl appends the paths to postManagerUrl.
 */
public class AppConstants {
    /**
     * There is no trailing slash here, and every path starts with one, so joining base and path
     * gives exactly one slash.
     */
    public static final String postManagerUrl = "https://localhost:8443";
    /**
     * Holds the same value as postManagerUrl.
     */
    public static final String backupPostManagerUrl = "https://localhost:8443";
    /**
     * Already includes its path and query, unlike the two base addresses.
     */
    public static final String geoLocationUrl = "https://localhost:8443/geolocation/v1/geolocate?key=YOUR_API_KEY";
    /**
     * Unlike the server base, this address ends with a slash.
     */
    public static final String siteUrl = "https://www.example.com/";
    public static final String authenticationPath = "/parent/authenticate";
    public static final String parentFeedbackPath = "/parent/feedback";
    public static final String parentSatisfactionPath = "/parent/satisfaction";
    public static final String postLicenseCodePath = "/parent/license";
    public static final String connectPath = "/parent/connect";
    public static final String updatePath = "/parent/update";
    public static final String supportPath = "/parent/support";
    public static final String retrievePasswordPath = "/parent/password";
    public static final String loginPath = "/parent/login";
    public static final String appsPath = "/parent/apps";
    public static final String syncPath = "/parent/sync";

    // request and response JSON
    public static final String urlTypeKey = "url";
    /**
     * These name the fields of the JSON that describes a request (address, HTTP method, content
     * type and both timeouts) and of the reply.
     */
    public static final String urlMethodKey = "method";
    public static final String urlRequestPropertyKey = "contentType";
    public static final String urlReadTimeoutKey = "readTimeout";
    public static final String urlConnectTimeoutKey = "connectTimeout";
    public static final String passwordKey = "password";
    public static final String passwordValueKey = "passwordValue";
    public static final String resultKey = "result";
    public static final String isWizardKey = "isWizard";
    public static final String isUserActionKey = "isUserAction";
    public static final String licenseKey = "license";
    public static final String imeiKey = "imei";
    public static final String systemSigKey = "systemSig";
    public static final String locationKey = "location";
    public static final String latKey = "lat";
    public static final String lngKey = "lng";

    // trial
    public static final String startTrialKey = "START_TRIAL";
    public static final String endTrialKey = "END_TRIAL";
    public static final String dateKey = "TRIAL_DATE";
    /**
     * timeStampKey, isServerTimeKey and remainingDayKey name the fields of the trial JSON that
     * StatusRepository saves and reads back. Changing a value leaves records saved earlier
     * unreadable under the new name.
     */
    public static final String timeStampKey = "timeStamp";
    public static final String isServerTimeKey = "isServerTime";
    public static final String remainingDayKey = "remainingDay";

    // dialog bundle
    public static final String titleKey = "title";
    public static final String messageKey = "message";
    public static final String cancelBtnTxtKey = "cancelBtnText";
    public static final String secondBtnTxtKey = "secondBtnText";
    public static final String backgroundIconKey = "backgroundIcon";
    public static final String iconKey = "icon";
    public static final String typeWorkKey = "typeWork";
    public static final String visibleCloseBtnKey = "visibleCloseBtn";
    public static final String visibleSecondBtnKey = "visibleSecondBtn";
    public static final String outTouchKey = "outTouch";
    public static final String fromPageKey = "fromPage";
    public static final String textMessageKey = "textMessage";
    public static final String titleMessageKey = "titleMessage";

    // intent extras; the camera flag is written under one name and read under the other
    public static final String packageNameKey = "packageName";
    public static final String isLockDeviceKey = "isLockDevice";
    public static final String isCameraLockKey = "isLockCamera";
    /**
     * Both names hold the same string, so an extra written under either one is found under the
     * other.
     */
    public static final String isLockCameraKey = isCameraLockKey;
    public static final String isSettingModeKey = "isSettingMode";
    public static final String isUninstallModeKey = "isUninstallMode";
    public static final String isUninstallMyAppModeKey = "isUninstallMyAppMode";
    public static final String fromAccessibilityKey = "fromAccessibility";
    public static final String serverPasswordKey = "serverPassword";
    public static final String isConnectedKey = "isConnected";
    public static final String currentTabKey = "currentTab";
    public static final String startTimeKey = "startTime";
    public static final String endTimeKey = "endTime";
    public static final String dayTimeKey = "dayTime";
    public static final String isProfileModeKey = "isProfileMode";
    /**
     * Despite the name, the value is the extra key "searchUrl", not an address.
     */
    public static final String googleSearchUrl = "searchUrl";
    public static final String isRemainingStateKey = "isRemainingState";
    public static final String dayKey = "day";

    // service requests
    public static final String accountUserNameKey = "accountUserName";
    public static final String phoneNumberKey = "phoneNumber";
    public static final String typeKey = "type";
    public static final String textKey = "text";

    /**
     * Not final and not initialised, so it is null until some code assigns it.
     */
    public static String[] deviceModels;
}

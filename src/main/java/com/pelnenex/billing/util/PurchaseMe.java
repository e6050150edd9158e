package com.pelnenex.billing.util;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

/**
 * Library class to display a Dialog Fragment to a user requesting to purchase inapp item of their app.
 */
public class PurchaseMe implements PurchaseMeFragment.RMMFragInterface {
    private static final String TAG = "PurchaseMe";

    static class PREF {
        public static final String NAME = "purchase_me_maybe";
        public static final String LAUNCHES_SINCE_LAST_PROMPT = "PREF_LAUNCHES_SINCE_LAST_PROMPT";
        public static final String TOTAL_LAUNCH_COUNT = "PREF_TOTAL_LAUNCH_COUNT";
        public static final String TIME_OF_LAST_PROMPT = "PREF_TIME_OF_LAST_PROMPT";
        public static final String TIME_OF_ABSOLUTE_FIRST_LAUNCH = "PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH";
        private static final String DONT_SHOW_AGAIN = "PREF_DONT_SHOW_AGAIN";
    }

    private String mDialogTitle, mDialogMessage;
    private String mPositiveBtn, mNeutralBtn, mNegativeBtn;
    private int mIcon;
    private int mMinLaunchesUntilInitialPrompt = 0;
    private int mMinDaysUntilInitialPrompt = 0;
    private int mMinLaunchesUntilNextPrompt = 0;
    private int mMinDaysUntilNextPrompt = 0;
    private Boolean mHandleCancelAsNeutral = true;
    private Boolean mRunWithoutPlayStore = false;
    private FragmentActivity mActivity;
    private SharedPreferences mPreferences;
    private OnRMMUserChoiceListener mListener;

    /**
     * Constructs a new PurchaseMe object with the default Dialog.
     * <p/>
     * call 'run()' to check the criteria and show the dialog when they are met.
     *
     * @param activity
     */
    public PurchaseMe(FragmentActivity activity) {
        mActivity = activity;
        mPreferences = mActivity.getSharedPreferences(PREF.NAME, 0);
    }

    /**
     * Custom title for the dialog (default is "Purchase $appname")
     *
     * @param dialogTitle
     * @see PurchaseMe#setDialogMessage(String)
     */
    public void setDialogTitle(String dialogTitle) {
        this.mDialogTitle = dialogTitle;
    }

    /**
     * @see PurchaseMe#setDialogTitle(String)
     */
    public String getDialogTitle() {
        return this.mDialogTitle == null ? "Purchase " + getApplicationName() : this.mDialogTitle;
    }

    /**
     * Custom message for the dialog (default is "Purchase full version of $appname to remove ads and " +
     * "unlimited recordings")
     * <p/>
     * Supports the following shorthand tags:
     * +%totalLaunchCount% -> total number of times the app has been launched
     *
     * @param dialogMessage a string, default or with shorthand tags
     */
    public void setDialogMessage(String dialogMessage) {
        this.mDialogMessage = dialogMessage;
    }

    /**
     * @see PurchaseMe#setDialogMessage(String)
     */
    public String getDialogMessage() {
        return this.mDialogMessage == null ? "Purchase full version of " + getApplicationName()
                + " to remove ads and unlimted number of recordings"
                : this.mDialogMessage.replace("%totalLaunchCount%",
                String.valueOf(mPreferences.getInt(PREF.TOTAL_LAUNCH_COUNT, 0)));
    }

    /**
     * Custom button label for the positive button (default is "Purchase")
     *
     * @return positive btn text
     */
    public String getPositiveBtn() {
        return this.mPositiveBtn == null ? "Purchase" : this.mPositiveBtn;
    }

    /**
     * @see PurchaseMe#getPositiveBtn()
     */
    public void setPositiveBtn(String positiveBtn) {
        this.mPositiveBtn = positiveBtn;
    }

    /**
     * Custom button label for the neutral button (default is "Remind Later")
     *
     * @return neutral btn text
     */
    public String getNeutralBtn() {
        return this.mNeutralBtn == null ? "Remind Later" : this.mNeutralBtn;
    }

    /**
     * @see PurchaseMe#getNeutralBtn()
     */
    public void setNeutralBtn(String neutralBtn) {
        this.mNeutralBtn = neutralBtn;
    }

    /**
     * Custom button label for the negative button (default is "Never")
     *
     * @return negative btn text
     */
    public String getNegativeBtn() {
        return this.mNegativeBtn == null ? "Never" : this.mNegativeBtn;
    }

    /**
     * @see PurchaseMe#getNegativeBtn()
     */
    public void setNegativeBtn(String negativeBtn) {
        this.mNegativeBtn = negativeBtn;
    }

    /**
     * Custom icon resource drawable id for the dialog
     *
     * @param customIcon e.g. R.drawable.ic_launcher
     */
    public void setIcon(int customIcon) {
        this.mIcon = customIcon;
    }

    public int getIcon() {
        return this.mIcon;
    }

    /**
     * Custom criteria for running.
     * Any parameter specified (integer) greater than 0 will be used in determining if RMM should run
     * It's perfectly acceptable to have any or all of these fields equal 0 (their defaults), in which case
     * they don't affect wether or not to RunMeMaybe
     *
     * @param minLaunchesUntilInitialPrompt an integer indicating the number of times the app should be launched before any prompts are shown
     * @param minDaysUntilInitialPrompt     an integer indicating the number of days since the absolute first launch to wait until showing initial prompt
     * @param minLaunchesUntilNextPrompt    an integer indicating the number of launches to wait for until showing another prompt
     * @param minDaysUntilNextPrompt        an integer indicating the number of days to wait after the initial prompt to wait until showing another prompt
     */
    public void setPromptMinimums(int minLaunchesUntilInitialPrompt, int minDaysUntilInitialPrompt,
                                  int minLaunchesUntilNextPrompt, int minDaysUntilNextPrompt) {
        this.mMinLaunchesUntilInitialPrompt = minLaunchesUntilInitialPrompt;
        this.mMinDaysUntilInitialPrompt = minDaysUntilInitialPrompt;
        this.mMinLaunchesUntilNextPrompt = minLaunchesUntilNextPrompt;
        this.mMinDaysUntilNextPrompt = minDaysUntilNextPrompt;
    }

    /**
     * Treat a exiting by "Cancel" (user pressed "back" button) as neutral button action.
     * Set this to false if app should treat event as negative button action.
     * Defaults to true.
     *
     * @param handleCancelAsNeutral
     */
    public void setHandleCancelAsNeutral(Boolean handleCancelAsNeutral) {
        this.mHandleCancelAsNeutral = handleCancelAsNeutral;
    }

    /**
     * Callback listener for listening to when user makes a decision in the dialog
     *
     * @param listener
     */
    public void setAdditionalListener(OnRMMUserChoiceListener listener) {
        this.mListener = listener;
    }

    /**
     * Run even when the Play Store is not installed on the device
     *
     * @param runWithoutPlayStore
     */
    public void setRunWithoutPlayStore(Boolean runWithoutPlayStore) {
        this.mRunWithoutPlayStore = runWithoutPlayStore;
    }

    /**
     * You probably wont ever need to use this. It completely resets the
     * logged data for PurchaseMe.
     *
     * @param context
     */
    public static void resetData(FragmentActivity context) {
        context.getSharedPreferences(PREF.NAME, 0).edit().clear().commit();
        Log.d(TAG, "Cleared Purchase me shared preferences.");
    }

    private void showDialog() {
        if (mActivity.getSupportFragmentManager().findFragmentByTag("rmmFragment") == null) {
            PurchaseMeFragment frag = new PurchaseMeFragment();
            frag.setData(getIcon(), getDialogTitle(), getDialogMessage(),
                    getPositiveBtn(), getNeutralBtn(), getNegativeBtn(), this);
            frag.show(mActivity.getSupportFragmentManager(), "rmmFragment");
        }
    }

    public void forceShow() {
        this.showDialog();
    }

    public void run() {
        if (!mPreferences.getBoolean(PREF.DONT_SHOW_AGAIN, false)) {

            if (!this.isPlayStoreInstalled()) {
                Log.d(TAG, "No Play Store installed on device.");
                if (!this.mRunWithoutPlayStore) {
                    return;
                }
            }

            SharedPreferences.Editor editor = mPreferences.edit();
            int totalLaunchCount = mPreferences.getInt(PREF.TOTAL_LAUNCH_COUNT, 0) + 1;
            editor.putInt(PREF.TOTAL_LAUNCH_COUNT, totalLaunchCount);

            long currentMillis = System.currentTimeMillis();
            long timeOfAbsoluteFirstLaunch = mPreferences.getLong(PREF.TIME_OF_ABSOLUTE_FIRST_LAUNCH, 0);
            if (timeOfAbsoluteFirstLaunch == 0) {
                timeOfAbsoluteFirstLaunch = currentMillis;
                editor.putLong(PREF.TIME_OF_ABSOLUTE_FIRST_LAUNCH, timeOfAbsoluteFirstLaunch);
            }

            long timeOfLastPrompt = mPreferences.getLong(PREF.TIME_OF_LAST_PROMPT, 0);
            int launchesSinceLastPrompt = mPreferences.getInt(PREF.LAUNCHES_SINCE_LAST_PROMPT, 0) + 1;
            editor.putInt(PREF.LAUNCHES_SINCE_LAST_PROMPT, launchesSinceLastPrompt);

            // prompt is shown once the initial launch and day minimums are met, and either no
            // prompt was shown yet or the launch and day minimums since the last prompt are met
            if (totalLaunchCount >= mMinLaunchesUntilInitialPrompt &&
                    currentMillis - timeOfAbsoluteFirstLaunch >= mMinDaysUntilInitialPrompt * 86400000L) {
                if ((timeOfLastPrompt == 0) || (launchesSinceLastPrompt >= mMinLaunchesUntilNextPrompt &&
                        currentMillis - timeOfLastPrompt >= mMinDaysUntilNextPrompt * 86400000L)) {
                    editor.putLong(PREF.TIME_OF_LAST_PROMPT, currentMillis);
                    editor.putInt(PREF.LAUNCHES_SINCE_LAST_PROMPT, 0);
                    editor.commit();
                    this.showDialog();
                } else {// wait until next prompt
                    editor.commit();
                }
            } else {// wait until next launch
                editor.commit();
            }
        }
    }


    @Override
    public void _handleCancel() {
        if (mHandleCancelAsNeutral) _handleNeutralChoice();
        else _handleNegativeChoice();
    }

    @Override
    public void _handleNegativeChoice() {
        //-- "Never"
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREF.DONT_SHOW_AGAIN, true);
        editor.commit();

        if (mListener != null) {
            mListener.handleNegative();
        }
    }

    @Override
    public void _handlePositiveChoice() {
        //-- "Purchase"
        if (mListener != null) {
            mListener.handlePositive();
        }
    }

    @Override
    public void _handleNeutralChoice() {
        //-- "Remind Later"
        if (mListener != null) {
            mListener.handleNeutral();
        }
    }

    public interface OnRMMUserChoiceListener {
        abstract public void handleNeutral();

        abstract public void handlePositive();

        abstract public void handleNegative();
    }

    private String getApplicationName() {
        PackageManager pm = mActivity.getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(mActivity.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
            ai = null;
        }
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }

    private Boolean isPlayStoreInstalled() {
        PackageManager manager = mActivity.getPackageManager();
        try {
            manager.getApplicationInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

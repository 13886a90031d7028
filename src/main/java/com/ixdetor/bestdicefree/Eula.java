/*
 * Shows a disclaimer dialog once per install, until the user accepts. Acceptance is stored as a
 * boolean in private shared preferences. show returns true at once when that flag is already set.
 * Otherwise it shows the dialog built from an asset text file and returns false, and the outcome
 * arrives later through the callback.
 */
package com.ixdetor.bestdicefree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.InputStream;

class Eula {

    private static final String PREF_EULA    = "eula";
    private static final String PREF_EULA_ACCEPTED = PREF_EULA + ".accept";
    private static final String EULA_FILE    = "eula.txt";

    /**
     * Callback class, depending on the user's response.
     */
    interface EulaCallbackListener {
        void onEulaAgree();
        void onEulaRefuse();
    }

    /**
     * The false return only means the dialog was attempted. If the asset cannot be read, no dialog
     * appears and neither callback ever fires.
     */
    static boolean show(final Activity activity, final EulaCallbackListener callback) {
        boolean result = true;

        final SharedPreferences preferences = activity.getSharedPreferences(PREF_EULA, Activity.MODE_PRIVATE);
        if(!preferences.getBoolean(PREF_EULA_ACCEPTED, false)) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Disclaimer");

            // With cancelling allowed, dismissing via back goes to the cancel listener, which
            // counts as a refusal.
            builder.setCancelable(true);

            builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is saved before onEulaAgree runs, so a later show call returns
                    // true.
                    accept(preferences);
                    callback.onEulaAgree();
                }
            });

            builder.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callback.onEulaRefuse();
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    callback.onEulaRefuse();
                }
            });

            try {
                InputStream strm = activity.getAssets().open(EULA_FILE);
                builder.setMessage(BestDice.getStringFromStream(strm));
                strm.close();
                builder.create().show();
            }catch(Exception e) {

            }

            result = false;
        }
        return result;
    }

    private static void accept(SharedPreferences preferences) {
        // commit writes synchronously on the calling thread.
        preferences.edit().putBoolean(PREF_EULA_ACCEPTED, true).commit();
    }

}

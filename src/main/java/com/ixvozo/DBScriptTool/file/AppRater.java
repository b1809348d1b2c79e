/*
 * Counts app launches in the "apprater" preferences file and, once both a launch threshold and a
 * day threshold are met, asks the user to rate the app; it also opens the store listing and shares
 * the app. incrementLaunchCount is meant to run once per launch, and it calls showRateDialog when
 * both limits are reached. The dialog's buttons write back to the same preferences. Rating or
 * declining sets dontshowagain, which stops all further counting, while deferring resets the count
 * and the clock.
 */
package com.ixvozo.DBScriptTool.file;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.ixvozo.DBScriptTool.R;
import com.ixvozo.DBScriptTool.billing.AppInfo;

public class AppRater
{
    private final static String TAG = "AppRater";

    /**
     * Both limits must be met before the prompt appears.
     */
    private final static int DAYS_UNTIL_PROMPT = 7;
    private final static int LAUNCHES_UNTIL_PROMPT = 15;

    /**
     * Returns the new launch count. Once dontshowagain is set, nothing is written, but the stored
     * count plus one is still returned.
     */
    public static int incrementLaunchCount(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("launch_count", 0);
        launch_count++;

        if (!prefs.getBoolean("dontshowagain", false))
        {
            editor.putLong("launch_count", launch_count);
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // A zero first-launch time means it is unset, either never recorded or cleared by the
            // remind-me-later button, so the first counted launch after that starts the seven-day
            // clock.
            if (date_firstLaunch == 0)
            {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            //App Rater (Auto Remind - if not show again)
            if (launch_count >= LAUNCHES_UNTIL_PROMPT)
            {
                // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, which fits in an int. Closing the
                // dialog without pressing a button writes nothing, so the prompt shows again on
                // every later launch while both conditions still hold.
                if (System.currentTimeMillis() >= date_firstLaunch +
                        (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
                {
                    showRateDialog(context);
                }
            }
            // The count and any new first-launch time are written asynchronously, whether or not
            // the dialog was shown.
            editor.apply();
        }
        return (int)launch_count;
    }

    public static void openStorePage(Context context)
    {
        String strAlertFail = context.getResources().getString(R.string.msg_rate_fail);

        try
        {
            // The app-scheme link is tried first. If starting it throws, for example because no
            // installed app handles it, the matching web link is tried. If that also throws, the
            // outer catch shows the failure toast instead of crashing.
            try
            {
                //Google Play (https://play.google.com/store/apps/details?id=PACKAGE_NAME)
                //Amazon Store (http://www.amazon.com/gp/mas/dl/android?p=PACKAGE_NAME)
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        AppInfo.isGooglePlay() ?
                                Uri.parse("market://details?id=com.example.DBScriptTool") :
                                Uri.parse("amzn://apps/android?p=com.example.DBScriptTool")));
            }
            catch (Exception e)
            {
                context.startActivity(new Intent(Intent.ACTION_VIEW, AppInfo.isGooglePlay() ?
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.DBScriptTool") :
                        Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.example.DBScriptTool")));
            }
        }
        catch (Exception e)
        {
            Toast.makeText(context, strAlertFail, Toast.LENGTH_SHORT).show();
        }

    }

    public static void showRateDialog(final Context context)
    {
        // One editor is created here and shared by all three button listeners, and each listener
        // applies its own changes.
        final SharedPreferences.Editor editor = context.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();

        String strMessage = context.getResources().getString(R.string.msg_rate_enjoy);
        // The placeholder in the string resource is filled with the fixed app name.
        strMessage = strMessage.replace("{APP_NAME}", "DB Script Tool");
        String strTitle = context.getResources().getString(R.string.action_bt_rate);
        final String strRateNow = context.getResources().getString(R.string.msg_rate_app);
        final String strRemindMeLater = context.getResources().getString(R.string.msg_rate_remind_me_later);
        final String strNoThanks = context.getResources().getString(R.string.msg_rate_no);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(strTitle);
        builder.setMessage(strMessage);

        builder.setPositiveButton(strRateNow, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Logger.log(TAG, "AlertDialog button -> " + strRateNow);
                if (editor != null)
                {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                openStorePage(context);
                dialog.dismiss();
            }
        });

        builder.setNeutralButton(strNoThanks, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Logger.log(TAG, "AlertDialog button -> " + strNoThanks);
                if (editor != null)
                {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                dialog.dismiss();
            }
        });

        // Deferring stores count 1 and time 0. The next launch reads 1, stores 2 and restarts the
        // clock, so the prompt needs 14 more launches (2 through 15) and seven days from that
        // launch.
        builder.setNegativeButton(strRemindMeLater, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Logger.log(TAG, "AlertDialog button -> " + strRemindMeLater);
                if (editor != null)
                {
                    editor.putLong("date_firstlaunch", 0);
                    editor.putLong("launch_count", 1);
                    editor.apply();
                }
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Sends the share message as plain text through a chooser titled with the share-link string,
     * so the user picks the target app.
     */
    public static void shareApp(Context context)
    {
        String strShareAction = context.getString(R.string.action_share_link);
        String strShareSubject = context.getString(R.string.action_share_subject);
        String strShareMsg = context.getString(R.string.action_share_msg);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, strShareSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, strShareMsg);
        context.startActivity(Intent.createChooser(sendIntent, strShareAction));
    }
}

/*
 * Shows the device log by running logcat in dump mode at a chosen level, and can clear the view or
 * pass the lines to an email app. Each button press goes through onClick: the level buttons call
 * fillLog, which refills logArray, the list behind logAdapter. The email button builds a report
 * from the app version, the device and the lines now shown.
 */
package com.valrabex.chat.alpha.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.app.QeonChatApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LogActivity extends QeonChatActivity implements View.OnClickListener {

    private Button buttVerbose;
    private Button buttError;
    private Button buttClear;
    private Button buttEmail;

    private ArrayList<String> logArray;
    private ArrayAdapter<String> logAdapter;
    private ListView listLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log);

        buttVerbose = (Button) findViewById(R.id.buttVerbose);
        buttError = (Button) findViewById(R.id.buttError);
        buttClear = (Button) findViewById(R.id.buttClear);
        buttEmail = (Button) findViewById(R.id.buttEmail);

        logArray = new ArrayList<>();
        logAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, logArray);
        listLog = (ListView) findViewById(R.id.listLog);
        listLog.setAdapter(logAdapter);

        buttVerbose.setOnClickListener(this);
        buttError.setOnClickListener(this);
        buttClear.setOnClickListener(this);
        buttEmail.setOnClickListener(this);

        fillLog("V");
    }

    private void fillLog(String level) {

        // -d makes logcat print its buffer and exit, so readLine reaches end of stream. *:V takes
        // every tag at verbose and above; *:E takes errors only.
        final String command = "logcat -d *:" + level;
        BufferedReader mLogcatReader = null;

        // Cleared before reading, so each press replaces the shown lines instead of adding to
        // them.
        logArray.clear();

        try {
            Process mLogcatProcess = Runtime.getRuntime().exec(command);
            mLogcatReader = new BufferedReader(new InputStreamReader(mLogcatProcess.getInputStream()));

            String line;
            while ((line = mLogcatReader.readLine()) != null) {
                if (level.equals("E")) {
                    // Logcat already filters to error level; only its "---------" buffer separator lines are skipped
                    if (!line.startsWith("-")) {
                        logArray.add(line);
                    }

                } else {
                    logArray.add(line);
                }
            }

            logAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Failures from exec or from reading are only printed to standard output; nothing is
            // shown to the user.
            System.out.println(e.getMessage());
            System.out.println("error in logCat Collect\n");
        } finally {
            // The reader is closed here on both the success path and the failure path.
            if (mLogcatReader != null)
                try {
                    mLogcatReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void onClick(View view) {

        // Matched by identity against the buttons stored in onCreate.
        if (view == buttVerbose) {
            fillLog("V");
        } else if (view == buttError) {
            fillLog("E");
        } else if (view == buttClear) {
            logArray.clear();
            logAdapter.notifyDataSetChanged();
        } else if (view == buttEmail) {

            StringBuilder sBuilder = new StringBuilder();

            try {
                // Without a version name the report simply lacks the version line; building goes
                // on.
                sBuilder.append("Version : " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "\n");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            sBuilder.append("Android Device : " + Build.BRAND + " " + Build.DEVICE + "\n\n");

            // Each shown line is written on its own line of the body, after the header lines.
            if (logArray != null && logArray.size() > 0) {
                int i = 0;
                while (logArray != null && i < logArray.size()) {
                    sBuilder.append(logArray.get(i) + "\n");
                    i++;
                }
            }


            String recipient = "";
            if (QeonChatApplication.getLoggedInUser() != null) {
                recipient = QeonChatApplication.getLoggedInUser().getContactInfo().getJid();
            }
            sendEmail(sBuilder.toString());
        }
    }


    /**
     * Each part is passed through Uri.encode, so spaces, commas and newlines in the log do not
     * break the mailto query. ACTION_SENDTO with a mailto URI limits the chooser to email apps.
     */
    public void sendEmail(String body) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        String uriText =
                "mailto:" + Uri.encode("dev.one@mail.example, dev.two@mail.example, dev.three@mail.example") +
                        "?subject=" + Uri.encode("Log Qpocket") +
                        "&body=" + Uri.encode(body);
        Uri uri = Uri.parse(uriText);
        sendIntent.setData(uri);
        startActivity(Intent.createChooser(sendIntent, "Send mail..."));
    }
}

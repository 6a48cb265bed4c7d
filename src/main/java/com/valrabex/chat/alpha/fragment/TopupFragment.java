/*
 * Runs the screen where the user redeems a top-up code for qash balance. onCreateView binds the
 * views, shows the stored balance and enables the button only once the code has at least 25
 * characters after spaces and hyphens are removed. topup() sends the code through TopupHelper and
 * locks the button. The answer arrives later as a QeonTopupStanza through EventBus in onEvent,
 * which either stores the new balance and opens the success view or counts a failure. After five
 * failures a timestamp in shared preferences locks the button for an hour, and refreshScreen
 * rechecks that lock every 30 seconds.
 */
package com.valrabex.chat.alpha.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;
import com.valrabex.chat.alpha.helper.ContactHelper;
import com.valrabex.chat.alpha.helper.TopupHelper;
import com.valrabex.chat.alpha.view.TopupEditText;
import com.calmevio.qeon.packet.QeonTopupStanza;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.packet.IQ;

public class TopupFragment extends Fragment {

    /**
     * View references are bound in onCreateView and used by every later callback, so those
     * callbacks assume the view has been created.
     */
    TopupEditText etTopup;
    TextView txtWarning;
    Button btnTopup;
    TextView txtQash;
    ProgressBar loadingTopup;
    /**
     * Holds the timestamp under "pref_banned_timestamp", where 0 means no lock, so a lock survives
     * leaving the screen or restarting the app.
     */
    SharedPreferences prefs;
    /**
     * Holds the latest scheduled recheck; each lock pass of refreshScreen assigns a new Timer
     * here, and onDestroy cancels it.
     */
    Timer timer;

    /**
     * Counts error responses since the view was created or last resumed, so the lock needs five
     * errors without leaving the screen.
     */
    int failedcount;

    @Override
    public void onResume() {
        super.onResume();
        // Resuming clears the count and the typed code, then refreshScreen applies any lock still
        // stored in preferences.
        failedcount = 0;
        if(etTopup!=null){
            etTopup.setText("");
        }
        refreshScreen();
    }

    public void onEvent(Object response) {
        if (response instanceof QeonTopupStanza) {
            final QeonTopupStanza packet = (QeonTopupStanza) response;
            // The EventBus onEvent method runs on the posting thread, so every view change is
            // moved to the main thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (packet.getType() == IQ.Type.error) {
                        loadingTopup.setVisibility(View.GONE);
                        btnTopup.setText(getResources().getString(R.string.GlossButtonTopUp));
                        btnTopup.setBackgroundResource(R.drawable.button_chat_custom);
                        btnTopup.setEnabled(true);
                        txtWarning.setVisibility(View.VISIBLE);
                        // The button is unlocked again so the user can retry until the fifth
                        // error.
                        failedcount++;

                        // On the fifth error the current time is stored as the lock start, and
                        // refreshScreen then shows the remaining minutes instead of the plain
                        // error text.
                        if (failedcount >= 5) {
                            long prevEventTime = System.currentTimeMillis();
                            prefs.edit().putLong("pref_banned_timestamp", prevEventTime).commit();
                            refreshScreen();
                        } else {
                            txtWarning.setText(getResources().getString(R.string.GlossTextErrorMessage));
                        }
                    } else {
                        String current_qash = packet.getCurrent_qash();
                        String added_qash = packet.getQash();
                        // The earlier balance is derived from the reply: current "150" and added
                        // "50" give "100". Both strings must be integers for parseInt.
                        String prev_qash = String.valueOf(Integer.parseInt(current_qash) - Integer.parseInt(added_qash));

                        // The new balance is written to the stored owner profile so onCreateView
                        // shows it the next time the screen opens.
                        UserEntity user = UserEntityManager.get(((QeonChatActivity) getActivity())).getOwnerProfile();
                        user.setUser_qash(current_qash);
                        UserEntityManager.get(((QeonChatActivity) getActivity())).insertOrReplaceUser(user);
                        if (current_qash != null && !current_qash.equals("")) {
                            txtQash.setText(current_qash);
                        } else {
                            txtQash.setText("0");
                        }
                        (((QeonChatActivity) getActivity())).toTopupSuccessView(current_qash, prev_qash, added_qash);
                        loadingTopup.setVisibility(View.GONE);
                        btnTopup.setText(getResources().getString(R.string.GlossButtonTopUp));
                        btnTopup.setBackgroundResource(R.drawable.button_chat_custom);
                        btnTopup.setEnabled(true);
                        txtWarning.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here makes onEvent receive the top-up replies posted on the default bus.
        EventBus.getDefault().register(this);
    }

    /**
     * Chooses between locked and unlocked state from the stored timestamp. While locked, it shows
     * the remaining minutes and schedules itself again after 30 seconds, so the countdown updates
     * until the hour is over.
     */
    private void refreshScreen() {
        long currentTime = System.currentTimeMillis();
        long prevTime = prefs.getLong("pref_banned_timestamp", 0);

        // Locked means a nonzero timestamp less than an hour old. Math.abs keeps the difference
        // positive if the clock is behind the stored time.
        if (Math.abs(currentTime - prevTime) < (1000 * 60 * 60) && prevTime != 0) {
            // The minutes left use integer division: 12.5 minutes elapsed is 750000 ms, which
            // divides to 12, so 60 - 12 shows 48.
            long banned = 60 - (Math.abs(currentTime - prevTime) / (1000 * 60));
            txtWarning.setText(String.format(getResources().getString(R.string.GlossTextErrorMessageBan), banned));
            btnTopup.setBackgroundResource(R.drawable.buttonshape_gray);
            btnTopup.setEnabled(false);
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread may fire after the fragment is detached, when getActivity
                    // returns null, so the recheck is skipped in that case.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshScreen();

                            }
                        });
                    }
                }
            }, 30000);
        } else {

            // Once the hour has passed, the stored lock is cleared so later checks treat the user
            // as unlocked. The button stays disabled until the text watcher sees a long enough
            // code.
            prefs.edit().putLong("pref_banned_timestamp", 0).commit();
            txtWarning.setText("");
            btnTopup.setText(getResources().getString(R.string.GlossButtonTopUp));
            btnTopup.setBackgroundResource(R.drawable.buttonshape_gray);
            btnTopup.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.topup_layout, container, false);
        // Pings the server when a connection exists.
        ContactHelper.ping();
        failedcount = 0;
        etTopup = (TopupEditText) rootView.findViewById(R.id.etTopup);
        txtWarning = (TextView) rootView.findViewById(R.id.txtWarning);
        btnTopup = (Button) rootView.findViewById(R.id.btnTopup);
        txtQash = (TextView) rootView.findViewById(R.id.txtQash);
        loadingTopup = (ProgressBar)rootView.findViewById(R.id.loadingTopup);
        txtWarning.setText("");
        UserEntity user = UserEntityManager.get(getActivity()).getOwnerProfile();
        // A missing or empty stored balance is shown as "0".
        if (user.getUser_qash()!=null && !user.getUser_qash().equals("")){
            txtQash.setText(user.getUser_qash());
        }else {
            txtQash.setText("0");
        }

        etTopup.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The button turns on only at 25 or more characters once spaces and hyphens are
                // removed, so "ABCD-EFGH" counts as 8.
                if(etTopup.getText().toString().replace(" ", "").replace("-", "").length() < 25){
                    btnTopup.setText(getResources().getString(R.string.GlossButtonTopUp));
                    btnTopup.setBackgroundResource(R.drawable.buttonshape_gray);
                    btnTopup.setEnabled(false);
                }else{
                    btnTopup.setText(getResources().getString(R.string.GlossButtonTopUp));
                    btnTopup.setBackgroundResource(R.drawable.button_chat_custom);
                    btnTopup.setEnabled(true);
                }
            }
        });

        // prefs must be assigned before refreshScreen on the next line, because refreshScreen
        // reads the lock timestamp from it.
        prefs = ((QeonChatActivity) getActivity()).getSharedPreferences(
                "com.chat.hive.pref", Activity.MODE_PRIVATE);
        refreshScreen();

        btnTopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topup();
            }
        });

        return rootView;
    }

    /**
     * Returns a remainder in the range 0 to y-1 for positive y: mod(-3, 5) gives -3 from %, then
     * adds 5 to give 2.
     */
    private int mod(int x, int y) {
        int result = x % y;
        return result < 0 ? result + y : result;
    }

    private void topup() {
        // The same stripping as the text watcher, so the code that is sent has no spaces or
        // hyphens.
        String input = etTopup.getText().toString().replace(" ", "").replace("-", "");
        if (input.length() < 25) {
            txtWarning.setText(getResources().getString(R.string.GlossTextErrorMessage));
        }else {
            txtWarning.setText("");
            loadingTopup.setVisibility(View.VISIBLE);
            btnTopup.setText(getResources().getString(R.string.GlossButtonProcessing));
            btnTopup.setBackgroundResource(R.drawable.buttonshape_gray);
            btnTopup.setEnabled(false);
            // The warning and the button stay hidden and locked until onEvent handles the reply
            // and restores them.
            txtWarning.setVisibility(View.GONE);
            TopupHelper.topupQash(input);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hides the soft keyboard that etTopup may still hold before the view goes away.
        InputMethodManager imm = (InputMethodManager) ((QeonChatActivity) getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etTopup.getWindowToken(), 0);
        // Ends the registration made in onAttach, so top-up replies stop reaching this fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending lock recheck so it does not run after the fragment is destroyed.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
}

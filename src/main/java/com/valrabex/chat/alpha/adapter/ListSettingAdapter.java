/*
 * Builds the per-user settings list for QeonChatActivity and carries out its toggles and logout.
 * The constructor fixes twelve row titles from string resources. getView sorts each row by
 * comparing its title to those resources into three kinds: link rows with an optional detail text,
 * a logout button row, and switch rows bound to boolean keys in the per-user SharedPreferences.
 * The switch listeners keep the master notification key consistent with vibrate, LED, sound and
 * game keys, then call notifyDataSetChanged so every visible row is bound again from the stored
 * values. The logout button opens dialogLogout, which finishes the activity and runs taskLogout to
 * call the activity's logout off the main thread.
 */
package com.valrabex.chat.alpha.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.appsflyer.AppsFlyerLib;
import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.app.QeonChatApplication;
import com.valrabex.chat.alpha.daogenerator.ThemeEntity;
import com.valrabex.chat.alpha.daomanager.ThemeEntityManager;
import com.valrabex.chat.alpha.view.QPocketThemeBlackButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Suppressed lint for the whole class; the Switch calls are also guarded at run time by the SDK
 * checks in getView.
 */
@SuppressLint("NewApi")
public class ListSettingAdapter extends BaseAdapter {

    /**
     * The owning activity, used for resources, preferences, dialogs, the result on logout and the
     * logout call itself; assigned last in the constructor.
     */
    QeonChatActivity context;
    /**
     * Row titles in display order; getView identifies a row by this text, not by its position.
     */
    ArrayList<String> items;

    LayoutInflater inflater;

    /**
     * Per-user settings file opened once in the constructor, shared by every row's listener and by
     * the logout dialog.
     */
    SharedPreferences sf;

    /**
     * Reads the current user, opens that user's preference file and fills the title list; the
     * parameter is used directly until it is stored at the end.
     */
    public ListSettingAdapter(QeonChatActivity context) {

        inflater = LayoutInflater.from(context);

        // Any exception from the user lookup below is swallowed, so the preferences name is then
        // built from this initial value.
        String user = "";

        try {
            user = QeonChatApplication.getLoggedInUser().getUsername();
        } catch (Exception e) {
        }

        // Settings are stored per user
        sf = context.getSharedPreferences("com.chat.qpocket.settingpref_" + user, Context.MODE_PRIVATE);

        // Every title must resolve to a distinct string, because getView branches on string
        // equality; two equal texts would make both rows take the same branch.
        items = new ArrayList<>();

        items.add(context.getResources().getString(R.string.GlossTextVibrate));
        items.add(context.getResources().getString(R.string.GlossTextLED));
        items.add(context.getResources().getString(R.string.GlossTextSound));
        items.add(context.getResources().getString(R.string.GlossTextGameNotification));
        items.add(context.getResources().getString(R.string.GlossTextNotification));
        items.add(context.getResources().getString(R.string.GlossTextStickyNotification));
        items.add(context.getResources().getString(R.string.GlossSettingTheme));
        items.add(context.getResources().getString(R.string.GlossGeneralAbout));
        items.add(context.getResources().getString(R.string.GlossTextFAQ));
        items.add(context.getResources().getString(R.string.GlossGeneralEULA));
        items.add(context.getResources().getString(R.string.GlossGeneralLicense));

        // The logout row is last, so it appears at the bottom of the list.
        items.add(context.getResources().getString(R.string.GlossSideLogout));

        // Stored after the list is built, so nothing above may read the field.
        this.context = context;
    }


    @Override
    public int getCount() {
        // Always twelve, the fixed number of titles added in the constructor.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reused when the list passes a recycled row, which may have shown any of the three row
        // kinds before.
        View vi = convertView;

        final String title = items.get(position);

        ViewHolder holder;

        // A new row is inflated only when nothing is recycled; its views are found once and kept
        // in a ViewHolder set as the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.settinglist_item_1, null);

            holder = new ViewHolder();

            // The same view id is cast to Switch on Honeycomb and later, otherwise to
            // ToggleButton; only one holder field is filled, and each later SDK check picks the
            // same one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                holder.switchbutton = (Switch) vi.findViewById(R.id.switchSetting);
            else
                holder.togglebutton = (ToggleButton) vi.findViewById(R.id.switchSetting);

            holder.txtName = (TextView) vi.findViewById(R.id.txtName);
            holder.txtDescription = (TextView) vi.findViewById(R.id.txtDescription);
            holder.txtDetail = (TextView) vi.findViewById(R.id.txtDetail);
            holder.btnLogout = (QPocketThemeBlackButton) vi.findViewById(R.id.btnLogout);

            vi.setTag(holder);

        }

        // Read in both cases, so a freshly built and a recycled row go through the same binding
        // below.
        holder = (ViewHolder) vi.getTag();

        holder.txtName.setText(title);

        // Sets the switch's on and off texts on each bind; on older versions the toggle is hidden
        // here and shown again only in the switch-row branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            holder.switchbutton.setTextOn("ON");
            holder.switchbutton.setTextOff("OFF");
        } else
            holder.togglebutton.setVisibility(View.GONE);

        // Link rows: theme, about, FAQ, EULA and license. As the row may have been another kind
        // before, each branch sets the visibility of every view it uses.
        if (title.equals(context.getResources().getString(R.string.GlossSettingTheme)) ||
                title.equals(context.getResources().getString(R.string.GlossGeneralAbout)) ||
                title.equals(context.getResources().getString(R.string.GlossTextFAQ)) ||
                title.equals(context.getResources().getString(R.string.GlossGeneralEULA)) ||
                title.equals(context.getResources().getString(R.string.GlossGeneralLicense))) {

            // Link rows never show the on/off control.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                holder.switchbutton.setVisibility(View.GONE);
            else
                holder.togglebutton.setVisibility(View.GONE);

            holder.txtDescription.setVisibility(View.GONE);

            // The about row shows the installed versionName taken from the package manager.
            if (title.equals(context.getResources().getString(R.string.GlossGeneralAbout))) {

                holder.txtDetail.setVisibility(View.VISIBLE);

                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    String version = pInfo.versionName;

                    holder.txtDetail.setText(version);
                } catch (PackageManager.NameNotFoundException e) {
                    // On failure the trace is printed and the detail text keeps whatever it held
                    // before.
                    e.printStackTrace();
                }

            } else if (title.equals(context.getResources().getString(R.string.GlossSettingTheme))) {
                holder.txtDetail.setVisibility(View.VISIBLE);

                // Stays null when the logged-in user has no JID or any step of the lookup throws,
                // which falls through to the default label.
                ThemeEntity theme = null;

                try {
                    String jid = QeonChatApplication.getLoggedInUser().getContactInfo().getJid();

                    // The applied theme is read from ThemeEntityManager only when the user's JID
                    // is present.
                    if (jid != null)
                        theme = ThemeEntityManager.get(context).getAppliedTheme();
                } catch (Exception e) {

                }

                // A null theme shows "default"; otherwise the stored theme name is shown.
                if (theme == null)
                    holder.txtDetail.setText("default");
                else
                    holder.txtDetail.setText(theme.getTheme_name());
            } else
                holder.txtDetail.setVisibility(View.GONE);

            holder.txtName.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the button still takes its space in the row layout.
            holder.btnLogout.setVisibility(View.INVISIBLE);

        } else {

            // The logout row shows only the button; the title, description, detail and switch are
            // all hidden.
            if (title.equals(context.getResources().getString(R.string.GlossSideLogout))) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    holder.switchbutton.setVisibility(View.GONE);
                else
                    holder.togglebutton.setVisibility(View.GONE);

                holder.txtName.setVisibility(View.GONE);
                holder.txtDescription.setVisibility(View.GONE);
                holder.txtDetail.setVisibility(View.GONE);
                holder.btnLogout.setVisibility(View.VISIBLE);

                // A new listener is set on each bind, replacing the one from any earlier bind of
                // this view.
                holder.btnLogout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialogLogout();

                    }
                });

            } else {

                // Every remaining title is treated as a switch row.
                holder.txtName.setVisibility(View.VISIBLE);
                holder.btnLogout.setVisibility(View.INVISIBLE);

                // Vibrate, LED, sound, notification, sticky and game rows each read their own key.
                // A switch row with none of these titles shows unchecked. Notification and game
                // notification are on until turned off, as GCMIntentService reads them.
                boolean flagswitch = false;

                // These are separate ifs, not else-ifs, so if two titles ever matched, the last
                // matching key would win.
                if (title.equals(context.getResources().getString(R.string.GlossTextVibrate)))
                    flagswitch = sf.getBoolean("pref_vibrate_mode", false);

                if (title.equals(context.getResources().getString(R.string.GlossTextLED)))
                    flagswitch = sf.getBoolean("pref_led_mode", false);

                if (title.equals(context.getResources().getString(R.string.GlossTextSound)))
                    flagswitch = sf.getBoolean("pref_sound_mode", false);

                if (title.equals(context.getResources().getString(R.string.GlossTextNotification)))
                    flagswitch = sf.getBoolean("pref_notification_mode", true);

                if (title.equals(context.getResources().getString(R.string.GlossTextStickyNotification)))
                    flagswitch = sf.getBoolean("pref_stickynotif_mode", false);

                if (title.equals(context.getResources().getString(R.string.GlossTextGameNotification)))
                    flagswitch = sf.getBoolean("pref_gamenotif_mode", true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    holder.switchbutton.setVisibility(View.VISIBLE);
                    // A recycled row's listener from its previous bind is dropped first, so that
                    // showing this row's state doesn't write it to the other row's setting. The
                    // row's state comes only from the stored preference.
                    holder.switchbutton.setOnCheckedChangeListener(null);
                    holder.switchbutton.setChecked(flagswitch);

                    // The listener captures this bind's title, so a toggle writes the key of the
                    // row that was bound last, and each write is committed at once.
                    holder.switchbutton
                            .setOnCheckedChangeListener((new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView, boolean isChecked) {
                                    // Turning vibrate on while notifications are off also turns
                                    // notifications on; for example, with pref_notification_mode
                                    // false, checking vibrate commits both keys as true and
                                    // notifyDataSetChanged redraws the notification row as
                                    // checked.
                                    if (title.equals(context.getResources().getString(R.string.GlossTextVibrate))) {
                                        sf.edit().putBoolean("pref_vibrate_mode", isChecked).commit();
                                        if (isChecked && !sf.getBoolean("pref_notification_mode", true)) {
                                            sf.edit().putBoolean("pref_notification_mode", true).commit();
                                            notifyDataSetChanged();
                                        }
                                    }

                                    // Same rule as vibrate: an enabled LED forces notifications
                                    // back on.
                                    if (title.equals(context.getResources().getString(R.string.GlossTextLED))) {
                                        sf.edit().putBoolean("pref_led_mode", isChecked).commit();

                                        if (isChecked && !sf.getBoolean("pref_notification_mode", true)) {
                                            sf.edit().putBoolean("pref_notification_mode", true).commit();
                                            notifyDataSetChanged();
                                        }
                                    }

                                    // Same rule as vibrate: an enabled sound forces notifications
                                    // back on.
                                    if (title.equals(context.getResources().getString(R.string.GlossTextSound))) {
                                        sf.edit().putBoolean("pref_sound_mode", isChecked).commit();

                                        if (isChecked && !sf.getBoolean("pref_notification_mode", true)) {
                                            sf.edit().putBoolean("pref_notification_mode", true).commit();
                                            notifyDataSetChanged();
                                        }
                                    }

                                    // Turning notifications off also clears vibrate, LED, sound
                                    // and game notifications but leaves sticky untouched; the
                                    // rebind then sets those switches with their listeners
                                    // removed, so the cleared keys do not write back.
                                    if (title.equals(context.getResources().getString(R.string.GlossTextNotification))) {
                                        sf.edit().putBoolean("pref_notification_mode", isChecked).commit();

                                        if (!isChecked) {
                                            sf.edit().putBoolean("pref_vibrate_mode", false).commit();
                                            sf.edit().putBoolean("pref_led_mode", false).commit();
                                            sf.edit().putBoolean("pref_sound_mode", false).commit();
                                            sf.edit().putBoolean("pref_gamenotif_mode", false).commit();
                                            notifyDataSetChanged();
                                        }
                                    }

                                    // Sticky off cancels the status bar notification with id 999;
                                    // sticky on posts a connected status notification through
                                    // generateNetworkStatusNotification, passing the same
                                    // connected text as both strings.
                                    if (title.equals(context.getResources().getString(R.string.GlossTextStickyNotification))) {
                                        sf.edit().putBoolean("pref_stickynotif_mode", isChecked).commit();

                                        if (!isChecked) {
                                            NotificationManager mNotificationManager =
                                                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                            mNotificationManager.cancel(999);
                                        } else
                                            new QeonChatActivity().generateNetworkStatusNotification(context, context.getResources().getString(R.string.GlossNotificationConnected), context.getResources().getString(R.string.GlossNotificationConnected));
                                    }

                                    // Same rule as vibrate: enabling game notifications forces
                                    // notifications back on.
                                    if (title.equals(context.getResources().getString(R.string.GlossTextGameNotification))) {
                                        sf.edit().putBoolean("pref_gamenotif_mode", isChecked).commit();

                                        if (isChecked && !sf.getBoolean("pref_notification_mode", true)) {
                                            sf.edit().putBoolean("pref_notification_mode", true).commit();
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            }));

                } else {
                    // Pre-Honeycomb path with the same steps and the same listener body as the
                    // Switch path above; a change to one must be made in both.
                    holder.togglebutton.setVisibility(View.VISIBLE);
                    // Listener cleared before setChecked, for the same reason as on the Switch
                    // path.
                    holder.togglebutton.setOnCheckedChangeListener(null);
                    holder.togglebutton.setChecked(flagswitch);

                    holder.togglebutton
                            .setOnCheckedChangeListener((new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView,
                                        boolean isChecked) {
                                    if (title.equals(context.getResources().getString(R.string.GlossTextVibrate))) {
                                        sf.edit().putBoolean("pref_vibrate_mode", isChecked).commit();
                                        if (isChecked && !sf.getBoolean("pref_notification_mode", true)) {
                                            sf.edit().putBoolean("pref_notification_mode", true).commit();
                                            notifyDataSetChanged();
                                        }
                                    }

                                    if (title.equals(context.getResources().getString(R.string.GlossTextLED))) {
                                        sf.edit().putBoolean("pref_led_mode", isChecked).commit();

                                        if (isChecked && !sf.getBoolean("pref_notification_mode", true)) {
                                            sf.edit().putBoolean("pref_notification_mode", true).commit();
                                            notifyDataSetChanged();
                                        }
                                    }

                                    if (title.equals(context.getResources().getString(R.string.GlossTextSound))) {
                                        sf.edit().putBoolean("pref_sound_mode", isChecked).commit();

                                        if (isChecked && !sf.getBoolean("pref_notification_mode", true)) {
                                            sf.edit().putBoolean("pref_notification_mode", true).commit();
                                            notifyDataSetChanged();
                                        }
                                    }

                                    if (title.equals(context.getResources().getString(R.string.GlossTextNotification))) {
                                        sf.edit().putBoolean("pref_notification_mode", isChecked).commit();

                                        if (!isChecked) {
                                            sf.edit().putBoolean("pref_vibrate_mode", false).commit();
                                            sf.edit().putBoolean("pref_led_mode", false).commit();
                                            sf.edit().putBoolean("pref_sound_mode", false).commit();
                                            sf.edit().putBoolean("pref_gamenotif_mode", false).commit();
                                            notifyDataSetChanged();
                                        }
                                    }

                                    if (title.equals(context.getResources().getString(R.string.GlossTextStickyNotification))) {
                                        sf.edit().putBoolean("pref_stickynotif_mode", isChecked).commit();

                                        if (!isChecked) {
                                            NotificationManager mNotificationManager =
                                                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                            mNotificationManager.cancel(999);
                                        } else
                                            new QeonChatActivity().generateNetworkStatusNotification(context, context.getResources().getString(R.string.GlossNotificationConnected), context.getResources().getString(R.string.GlossNotificationConnected));
                                    }

                                    if (title.equals(context.getResources().getString(R.string.GlossTextGameNotification))) {
                                        sf.edit().putBoolean("pref_gamenotif_mode", isChecked).commit();

                                        if (isChecked && !sf.getBoolean("pref_notification_mode", true)) {
                                            sf.edit().putBoolean("pref_notification_mode", true).commit();
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            }));
                }

                // Switch rows never show a detail text.
                holder.txtDetail.setVisibility(View.GONE);

                // Only the sticky row shows a description under its title.
                if (title.equals(context.getResources().getString(R.string.GlossTextStickyNotification))) {
                    holder.txtDescription.setVisibility(View.VISIBLE);

                    holder.txtDescription.setText(context.getResources().getString(R.string.GlossTextStickyNotificationDescription));
                } else
                    holder.txtDescription.setVisibility(View.GONE);
            }

        }

        return vi;
    }

    /**
     * Per-row view cache kept as the row's tag; exactly one of the two button fields is non-null,
     * chosen by SDK level when the row is inflated.
     */
    class ViewHolder {
        Switch switchbutton;
        ToggleButton togglebutton;
        TextView txtName, txtDescription, txtDetail;
        QPocketThemeBlackButton btnLogout;
    }

    /**
     * Shows a yes/no confirmation; No only dismisses the dialog, Yes leaves the settings screen
     * and logs out.
     */
    public void dialogLogout() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setMessage(context.getResources().getString(R.string.GlossPopupAlertLogout))
                .setPositiveButton(context.getResources().getString(R.string.GlossPopupAlertYes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Writes the int 1 under "fragment" in the per-user preferences before the
                        // activity closes.
                        sf.edit().putInt("fragment", 1).commit();

                        try {

                            // The caller of this activity receives RESULT_OK with the extra
                            // result=finish.
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", "finish");

                            context.setResult(context.RESULT_OK, returnIntent);
                            context.finish();

                            // execute runs onPreExecute at once on this thread, and get makes this
                            // click handler wait until doInBackground returns; onPostExecute is
                            // then posted to the main thread and runs after this handler ends.
                            new taskLogout(true).execute(true).get();
                        } catch (InterruptedException e) {
                            // An interrupted or failed logout is only logged; the activity has
                            // already been finished either way.
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.GlossPopupAlertNo), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        dialog.show();

    }

    /**
     * Performs logout with a progress dialog: shows it, calls the activity's logout on a
     * background thread, then records analytics events and hides it.
     */
    public class taskLogout extends AsyncTask<Boolean, Void, Boolean> {

        /**
         * Passed through to the activity's logout; the dialog path always sets it to true.
         */
        public boolean manual = false;

        public taskLogout(boolean ismanual) {
            manual = ismanual;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows a progress dialog titled with the logout text before the background work
            // starts.
            context.showProgressDialog(context, context.getResources().getString(R.string.GlossSideLogout), false, 30000, null);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Runs on the AsyncTask worker thread; the parameters passed to execute are not read,
            // and the result is always true.
            context.logout(manual);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Send the logout event to analytics
            QeonChatApplication.getInstance().trackEvent("Logout", "Logout", "Logout");

            //=================================
            // Appsflyer EVENT
            //=================================

            Map<String, Object> eventValue = new HashMap<String, Object>();

            // The only value sent with the AppsFlyer Logout event.
            eventValue.put("af_success", "Success");

            AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "Logout", eventValue);

            // Runs last, after both tracking calls, to close the dialog shown in onPreExecute.
            context.hideProgressDialog();
        }

    }
}

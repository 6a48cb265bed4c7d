package com.valrabex.chat.alpha.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Built from fields set by chained setters, not from the argument bundle. Values exist only on the
 * instance the setters were called on, so one that the framework makes again closes itself.
 */
public class CustomDialogFragment extends DialogFragment{
    Context mContext;
    String title;
    String message;
    String positiveButton;
    String negativeButton;
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;
    CharSequence[] items;
    DialogInterface.OnClickListener itemClick;

    /**
     * Returns an empty dialog holder. Call setData or setItems before showing.
     */
    public static CustomDialogFragment newInstance() {
        CustomDialogFragment frag = new CustomDialogFragment();

        return frag;
    }

    /**
     * Returns this for chaining. A null negative label leaves out the negative button.
     */
    public CustomDialogFragment setData(String title, String message, String positive,
                                     DialogInterface.OnClickListener positiveListener,
                                     String negative,
                                     DialogInterface.OnClickListener negativeListener) {
        this.title          = title;
        this.message        = message;
        this.positiveButton            = positive;
        this.positiveListener          = positiveListener;
        this.negativeButton  = negative;
        this.negativeListener= negativeListener;

        return this;
    }

    public CustomDialogFragment setItems (CharSequence[] item,
                DialogInterface.OnClickListener itemClick
                ){
        this.items          = item;
        this.itemClick        = itemClick;

        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again after a rotation or restore: the listeners are gone, so no blank dialog is shown.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // The positive button is set unconditionally, unlike the items and the negative button.
        alertDialogBuilder.setPositiveButton(positiveButton, positiveListener);
        if (items!=null)
            alertDialogBuilder.setItems(items, itemClick);
        if (negativeButton != null)
            alertDialogBuilder.setNegativeButton(negativeButton,  negativeListener);
        // Create the AlertDialog object and return it
        return alertDialogBuilder.create();
    }
}

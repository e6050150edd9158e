package com.pelnenex.billing.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The purchase prompt that PurchaseMe shows: Purchase, Remind Later and Never, each handed back
 * to PurchaseMe, as is the back key.
 */
public class PurchaseMeFragment extends DialogFragment {
    private int mIcon;
    private String mTitle, mMessage, mPositive, mNeutral, mNegative;
    private RMMFragInterface mListener;

    public interface RMMFragInterface {
        void _handlePositiveChoice();

        void _handleNeutralChoice();

        void _handleNegativeChoice();

        void _handleCancel();
    }

    public void setData(int icon, String title, String message, String positive, String neutral, String negative,
                        RMMFragInterface listener) {
        mIcon = icon;
        mTitle = title;
        mMessage = message;
        mPositive = positive;
        mNeutral = neutral;
        mNegative = negative;
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setIcon(mIcon)
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(mPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener._handlePositiveChoice();
                    }
                })
                .setNeutralButton(mNeutral, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener._handleNeutralChoice();
                    }
                })
                .setNegativeButton(mNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener._handleNegativeChoice();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mListener._handleCancel();
    }
}

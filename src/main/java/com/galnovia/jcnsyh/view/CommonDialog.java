/*
 * Provides a dialog that can refuse the Back key, plus a builder that fills an inflated layout
 * with a title, a message or custom body, and up to two buttons. The builder collects texts and
 * listeners through chained setters. create() or buildDialog() then inflates the layout, fills or
 * hides each part, and wraps the button listeners so they receive the new dialog. Callers can
 * switch Back handling on the returned dialog afterwards through setBackEnabled.
 */
package com.galnovia.jcnsyh.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;

public class CommonDialog extends Dialog {

    /**
     * Starts true, so a new dialog behaves like a plain Dialog until the caller turns Back off.
     */
    private boolean backEnabled = true;

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Takes effect on the next key event, so it can be changed while the dialog is showing.
     */
    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    /**
     * While Back is disabled, every key event, not only Back, is reported as handled and never
     * reaches the dialog's views or default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (backEnabled) {
            return super.dispatchKeyEvent(event);
        } else {
            return true;
        }

    }

    /**
     * Skipping super when disabled leaves the dialog open instead of cancelling it.
     */
    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();

        }
    }

    /**
     * Each setter only stores its value and returns the builder for chaining; no view is touched
     * until buildDialog runs, so setter order does not matter.
     */
    public static class Builder {
        private Context context;
        private CharSequence message;
        private CharSequence title;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * -1 means the message TextView keeps the gravity from the layout; buildDialog calls
         * setGravity only for other values.
         */
        private int gravity = -1;
        /**
         * Used as the dialog body only when message is null, because a non-null message takes
         * precedence.
         */
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog title
         */
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Set the positive button text and its listener
         */
        public Builder setPositiveButton(CharSequence positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the negative button text and its listener
         */
        public Builder setNegativeButton(CharSequence negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;

            return this;
        }


        /**
         * Create the custom dialog
         */
        public CommonDialog create() {
            return buildDialog(R.layout.dialog_defult, R.id.title, R.id.btn_positive, R.id.btn_negative);
        }

        /**
         * Create the custom dialog
         */
        public CommonDialog createWithView(View view) {

            // Ignores the builder's texts and listeners: the given view is the whole content, and
            // any buttons in it must be wired by the caller.
            CommonDialog dialog = new CommonDialog(context, R.style.Dialog);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setContentView(view);

            return dialog;
        }

        /**
         * The layout must contain views with positiveId and negativeId, since each is either
         * filled or hidden. It must also contain R.id.message or R.id.content when a message or
         * content view is set. Pass -1 as titleId to leave the title untouched. Example: with only
         * setMessage("Saved") and setPositiveButton("OK", l), the negative button is set to GONE
         * and tapping OK calls l.onClick(dialog, BUTTON_POSITIVE).
         */
        public CommonDialog buildDialog(int layoutId, int titleId, int positiveId, int negativeId) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Declared final so the click wrappers below can hand this dialog to the caller's
            // listeners.
            final CommonDialog dialog = new CommonDialog(context, R.style.Dialog);
            // Dialogs built here stay open when the user taps outside them.
            dialog.setCanceledOnTouchOutside(false);
            View layout = inflater.inflate(layoutId, null);

            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the dialog title
            if (titleId != -1) {
                ((TextView) layout.findViewById(titleId)).setText(title);
            }
            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(positiveId)).setText(positiveText);
                // With text but no listener, the button is shown but gets no click handler here.
                // The wrapper does not dismiss the dialog, so a listener that should close it must
                // call dismiss on the dialog it receives.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(positiveId)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(positiveId).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) layout.findViewById(negativeId)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(negativeId)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(negativeId).setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
                if (gravity != -1) {
                    ((TextView) layout.findViewById(R.id.message)).setGravity(gravity);
                }
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Returns the dialog without showing it; the caller decides when to call show().
            dialog.setContentView(layout);
            return dialog;
        }
    }

}

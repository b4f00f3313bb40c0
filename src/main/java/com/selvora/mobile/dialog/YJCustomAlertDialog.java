/*
 * Builds a generic alert with an optional title, a message and up to two buttons. Callers fill a
 * Builder and call create, which hands the whole Builder to the private constructor. setupView
 * later reads the Builder's fields to fill the layout. A button appears only when a listener was
 * given for it, and a click can dismiss the dialog before that listener runs.
 */
package com.selvora.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/** 通用提示框 */
public class YJCustomAlertDialog extends YJBaseDialog {
    /**
     * This is a shared reference, not a copy, so setupView and the click handlers read the
     * Builder's fields at the moment they run.
     */
    private final Builder builder;

    private YJCustomAlertDialog(Activity activity, Builder builder) {
        super(activity);
        this.builder = builder;
        // Builder defaults cancelable to true, so the back key closes the dialog unless the caller
        // turned that off.
        setCancelable(builder.cancelable);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_alert_dialog");
    }

    @Override
    protected void setupView(View contentView) {
        TextView title = (TextView) contentView.findViewById(loadId("yj_alert_title"));
        title.setText(builder.title);
        // A null or empty title hides the title view, so setTitle("") leaves only the message and
        // the buttons.
        title.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
        ((TextView) contentView.findViewById(loadId("yj_alert_info"))).setText(builder.info);
        setButton((Button) contentView.findViewById(loadId("yj_alert_positive")), builder.positiveText, builder.positive);
        setButton((Button) contentView.findViewById(loadId("yj_alert_negative")), builder.negativeText, builder.negative);
    }

    private void setButton(Button button, String text, final CustomClickListener listener) {
        // A button with no listener is hidden even when text was given: setPositiveButton("OK",
        // null) shows no positive button.
        if (listener == null) {
            button.setVisibility(View.GONE);
            return;
        }
        // Null or empty text keeps whatever label the layout defines.
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens first, so the listener receives a dialog that is already
                // dismissed. With autoDismiss false, the listener has to dismiss it itself.
                if (builder.autoDismiss) {
                    dismiss();
                }
                listener.onCustomClick(v, YJCustomAlertDialog.this);
            }
        });
    }

    public interface CustomClickListener {
        void onCustomClick(View v, Dialog dialog);
    }

    public static class Builder {
        private boolean cancelable = true;
        /**
         * Defaults to true, so every button click closes the dialog unless setIsAutoDismiss(false)
         * is called.
         */
        private boolean autoDismiss = true;
        private String title;
        private String info;
        private String positiveText;
        private String negativeText;
        private CustomClickListener positive;
        private CustomClickListener negative;

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setIsAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setInfo(String info) {
            this.info = info;
            return this;
        }

        public Builder setPositiveButton(String text, CustomClickListener listener) {
            positiveText = text;
            positive = listener;
            return this;
        }

        public Builder setNegativeButton(String text, CustomClickListener listener) {
            negativeText = text;
            negative = listener;
            return this;
        }

        /**
         * Each call builds a new dialog that shares this Builder; the caller still has to call
         * show.
         */
        public YJCustomAlertDialog create(Activity activity) {
            return new YJCustomAlertDialog(activity, this);
        }
    }
}

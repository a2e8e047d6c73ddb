/*
 * Shows a title, a message and a progress bar whose range is set at construction and can be
 * changed with setMax. show resets progress to 0 each time, so one instance can be reused for
 * several runs.
 */
package com.melranex.removemark.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hjg.wtjs.R;

/**
 * Progress dialog with a cancel button. Cancelling it in any way (button, back, cancel()) calls
 * CancelCallback.onCancel with the reason last passed to setCancelReason, once per showing.
 */
public class ProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private CancelCallback cancelCallback;
    private String cancelReason;

    public ProgressDialog(Context context, String title, String message, int themeResId, int max, CancelCallback cancelCallback) {
        super(context, themeResId);
        this.cancelCallback = cancelCallback;
        // The content is set here, so setMax/setProgress work before the first show.
        setContentView(R.layout.dialog_progress);
        // Touching outside the dialog does not cancel it, so it only ends through the button, back
        // or code.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.progressTitleText)).setText(title);
        ((TextView) findViewById(R.id.progressMessageText)).setText(message);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax(max);
        findViewById(R.id.progressCancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button goes through cancel rather than dismiss, so it reports to
                // CancelCallback the same way back does.
                cancel();
            }
        });
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Passed to CancelCallback.onCancel; the callers use the output file path.
     */
    public void setCancelReason(String reason) {
        // The reason stays set across showings until it is replaced. It is null if this was never
        // called.
        this.cancelReason = reason;
    }

    @Override
    public void show() {
        progressBar.setProgress(0);
        super.show();
    }

    @Override
    public void cancel() {
        // Back press also ends up here. Only a showing dialog reports, so a second cancel is silent.
        if (isShowing() && cancelCallback != null) {
            // The callback runs before super.cancel, while the dialog is still showing.
            cancelCallback.onCancel(cancelReason);
        }
        super.cancel();
    }

    public interface CancelCallback {
        void onCancel(String reason);
    }
}

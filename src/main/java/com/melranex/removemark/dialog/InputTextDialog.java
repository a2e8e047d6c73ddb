/*
 * Builds the edit field and OK and cancel buttons in the constructor, so setText works before the
 * first show.
 */
package com.melranex.removemark.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.hjg.wtjs.R;

/**
 * Text input dialog: OK reports the text and dismisses, cancel only dismisses.
 */
public class InputTextDialog extends Dialog {

    private EditText inputEdit;
    private InputCallback inputCallback;

    public InputTextDialog(Context context, int themeResId, InputCallback inputCallback) {
        super(context, themeResId);
        this.inputCallback = inputCallback;
        setContentView(R.layout.dialog_input_text);
        inputEdit = findViewById(R.id.inputEditText);
        findViewById(R.id.inputOkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so a callback that shows the
                // dialog again is not undone by this dismiss.
                dismiss();
                if (InputTextDialog.this.inputCallback != null) {
                    // The text is passed exactly as typed, including an empty string; the caller
                    // decides what to do with it.
                    InputTextDialog.this.inputCallback.onTextConfirmed(inputEdit.getText().toString());
                }
            }
        });
        findViewById(R.id.inputCancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Fills the input with text and puts the cursor at its end.
     */
    public void setText(String text) {
        inputEdit.setText(text);
        inputEdit.setSelection(inputEdit.getText().length());
    }

    public interface InputCallback {
        void onTextConfirmed(String text);
    }
}

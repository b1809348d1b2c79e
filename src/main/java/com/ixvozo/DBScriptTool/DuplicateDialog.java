/*
 * Shows a dialog that cannot be cancelled by tapping outside it. The dialog holds a text field
 * prefilled with a given string and passes the entered name to a Callback once the name is not
 * blank. showDialog stores the initial string, inflates the layout and builds the dialog. When the
 * dialog is shown, it replaces the OK button's click handling so that a blank entry only shows an
 * error and the dialog stays open. Set the callback through the constructor or setCallback before
 * OK is pressed.
 */
package com.ixvozo.DBScriptTool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Dialog which prompts for the name of a duplicated script
 */
public class DuplicateDialog {

    public static boolean enabled = true;
    private Callback callback = null;
    private String
            title = ""
            , text = ""
            ;
    Context context;

    public interface Callback {
        void onSubmit(String text);
    }

    public DuplicateDialog(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    public DuplicateDialog(Context context, String title, Callback callback) {
        this.context = context;
        this.title = title;
        this.callback = callback;
    }


    public static boolean isEnabled() {
        return enabled;
    }

    public String getText() {
        return text;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @SuppressLint("InflateParams")
    public void showDialog(String message) {
        // text keeps the string passed in, so getText returns that initial value and not what the
        // user later types.
        text = message;
        LayoutInflater factory = LayoutInflater.from(context);
        final View view = factory.inflate(R.layout.custom_duplicate_dialog, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setView(view);

        TextInputLayout inputLayout = (TextInputLayout)view.findViewById(R.id.textInput);
        inputLayout.setErrorEnabled(true);

        final EditText editText = (EditText) view.findViewById(R.id.text);
        editText.setText(message);

        // The positive button gets a null listener here so that no click handling of its own is
        // attached; the real handler is set in onShow.
        builder.setCancelable(false)
                .setTitle(title)
                .setPositiveButton(context.getResources().getString(R.string.common_bt_ok), null)
                .setNegativeButton(context.getResources().getString(R.string.common_bt_cancel)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

            // getButton only returns the button once the dialog is shown, which is why the handler
            // is attached inside the show listener.
            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = editText.getText().toString();

                        // A name of only spaces such as "   " trims to "" and counts as empty, so
                        // an error is set and the dialog stays open.
                        if (name.trim().equals("")) {
                            editText.setError(context.getString(R.string.dialog_validation_required));
                        } else {
                            // The untrimmed name is handed over, and the dialog is dismissed only
                            // after a callback has received it.
                            if (callback != null) {
                                callback.onSubmit(name);
                                dialog.dismiss();
                            }

                        }

                    }
                });
            }
        });
        dialog.show();
    }

}

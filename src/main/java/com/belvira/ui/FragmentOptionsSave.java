/*
 * Confirmation dialog for saving the options screen: apply saves through the given FragmentOptions
 * and closes, apply-now saves and then calls MainActivity's logOutForce, and cancel only closes.
 */
package com.belvira.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belvira.R;

public class FragmentOptionsSave extends DialogFragment implements View.OnClickListener {

    private View view;
    /**
     * Target of both save buttons; the no-argument constructor fills it from
     * FragmentOptions.getInstance().
     */
    private FragmentOptions options;

    private Button but_apply;
    private Button but_applyNow;
    private Button but_cancel;

    /**
     * Used when the system recreates the dialog, for example on rotation; it confirms for the
     * shared options screen.
     */
    public FragmentOptionsSave() {
        this(FragmentOptions.getInstance());
    }

    public FragmentOptionsSave(FragmentOptions opt) {
        options = opt;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.layout_custom_options_dialog, container, false);

        but_apply = (Button) view.findViewById(R.id.but_apply);
        but_apply.setOnClickListener(this);

        but_applyNow = (Button) view.findViewById(R.id.but_applyNow);
        but_applyNow.setOnClickListener(this);

        but_cancel = (Button) view.findViewById(R.id.but_cancel);
        but_cancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        // Set in onResume because getDialog() returns the dialog built by onCreateDialog by then;
        // a tap outside the dialog then does not close it.
        getDialog().setTitle(R.string.success);
        getDialog().setCanceledOnTouchOutside(false);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_apply:
                // Saves before closing, so the options are stored even though the dialog
                // disappears right after.
                options.action_save();
                dismiss();
                break;
            case R.id.but_applyNow:
                // Unlike apply, this branch does not call dismiss(); saving happens first, then
                // logOutForce.
                options.action_save();
                MainActivity.getInstance().logOutForce();
                break;
            case R.id.but_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}

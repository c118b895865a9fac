/*
 * Lets the user choose which sync parts to run (send, receive and product images) and then opens
 * FragmentSyncProgress with those choices. Start is enabled only while at least one box is
 * checked. Start replaces this dialog with the progress dialog, and Close simply dismisses it.
 */
package com.belvira.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belvira.R;

public class FragmentSyncSelect extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox checkBox_Send;
    private CheckBox checkBox_Recive;
    private CheckBox checkBox_Images;
    private Button button_Cancel;
    private Button button_Start;
    private View view;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.activity_sync_select, container, false);
        checkBox_Send = (CheckBox) view.findViewById(R.id.checkBox_Send);
        checkBox_Send.setOnCheckedChangeListener(this);
        checkBox_Recive = (CheckBox) view.findViewById(R.id.checkBox_Recive);
        checkBox_Recive.setOnCheckedChangeListener(this);
        checkBox_Images = (CheckBox) view.findViewById(R.id.checkBox_Images);
        checkBox_Images.setOnCheckedChangeListener(this);
        button_Cancel = (Button) view.findViewById(R.id.button_Close);
        button_Cancel.setOnClickListener(this);
        button_Start = (Button) view.findViewById(R.id.button_Start);
        button_Start.setOnClickListener(this);


        // The initial state is set here, because the listeners only react to later changes.
        checkStartButonActivation();
        return view;
    }

    @Override
    public void onResume() {
        getDialog().setTitle(R.string.synchronize);
        getDialog().setCanceledOnTouchOutside(false);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_Close:
                dismiss();
                break;
            case R.id.button_Start:
                // This repeats the enabled check, so Start does nothing when all boxes are clear.
                if (checkBox_Send.isChecked() || checkBox_Images.isChecked() || checkBox_Recive.isChecked()) {
                    FragmentSyncProgress fr = new FragmentSyncProgress(checkBox_Send.isChecked(), checkBox_Recive.isChecked(), checkBox_Images.isChecked());
                    // The progress dialog is shown through MainActivity's fragment manager rather
                    // than this dialog's own, and only then is this dialog dismissed.
                    FragmentManager fm = MainActivity.getInstance().getSupportFragmentManager();
                    fr.show(fm, fm.getClass().getSimpleName());

                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkBox_Send:
                checkStartButonActivation();
                break;
            case R.id.checkBox_Recive:
                checkStartButonActivation();
                break;
            case R.id.checkBox_Images:
                checkStartButonActivation();
                break;
        }
    }

    /**
     * Start is enabled when any one of the three boxes is checked.
     */
    private void checkStartButonActivation() {
        button_Start.setEnabled(checkBox_Send.isChecked() || checkBox_Images.isChecked() || checkBox_Recive.isChecked());
    }
}

/*
 * Middle step of the PIN change: collects the new six-digit PIN and sends nothing to the server.
 * Next stays greyed and disabled until exactly six characters are typed. On click the PIN is put
 * in the arguments of a new ChangeConfirmPinTwoStepFragment, which replaces this screen in the
 * same frame and is added to the back stack. context is set in onCreateView and is used by
 * showSoftKeyboard and the text watcher.
 */
package com.app.selmeren.activities.TwoStepVerification;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.selmeren.R;

public class ChangeNewPinTwoStepFragment extends Fragment {
    private EditText etPinChangeNewPinTwoStepFragment;
    private Button btnNextChangeNewPinTwoStepFragment;
    /**
     * Set in onCreateView; the keyboard code below depends on it.
     */
    private Context context;
    /**
     * Final and fixed at construction; null when the no-argument constructor is used.
     */
    private final AppCompatActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_change_new_pin_two_step, container, false);
        context = getActivity();
        return view;
    }

    public ChangeNewPinTwoStepFragment() {
        // No-argument constructor for re-creation by Android, leaving activity null.
        this.activity = null;
    }

    public ChangeNewPinTwoStepFragment(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etPinChangeNewPinTwoStepFragment = (EditText) view.findViewById(R.id.etPinChangeNewPinTwoStepFragment);
        btnNextChangeNewPinTwoStepFragment = (Button) view.findViewById(R.id.btnNextChangeNewPinTwoStepFragment);
        btnNextChangeNewPinTwoStepFragment.setBackgroundColor(getResources().getColor(R.color.gray_white_background));
        btnNextChangeNewPinTwoStepFragment.setEnabled(false);
        etPinChangeNewPinTwoStepFragment.requestFocus();
        showSoftKeyboard();

        etPinChangeNewPinTwoStepFragment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a length of exactly 6 enables Next; the content is not checked here.
                if (etPinChangeNewPinTwoStepFragment.getText().toString().length() == 6) {
                    btnNextChangeNewPinTwoStepFragment.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btnNextChangeNewPinTwoStepFragment.setEnabled(true);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etPinChangeNewPinTwoStepFragment.getWindowToken(), 0);
                } else {
                    btnNextChangeNewPinTwoStepFragment.setBackgroundColor(getResources().getColor(R.color.gray_white_background));
                    btnNextChangeNewPinTwoStepFragment.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnNextChangeNewPinTwoStepFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next fragment gets the current host activity, cast to AppCompatActivity.
                ChangeConfirmPinTwoStepFragment changeConfirmPinTwoStepFragment = new ChangeConfirmPinTwoStepFragment((AppCompatActivity) getActivity());
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                Bundle args = new Bundle();
                // Stored under "PIN", the key ChangeConfirmPinTwoStepFragment reads in
                // onViewCreated to compare the retyped PIN; the arguments are set before the
                // transaction commits.
                args.putString("PIN", etPinChangeNewPinTwoStepFragment.getText().toString());
                changeConfirmPinTwoStepFragment.setArguments(args);
                fragmentTransaction.replace(R.id.frameChangeTwoStepVerificationPinActivity, changeConfirmPinTwoStepFragment);
                // Back from the confirm step returns here, so the new PIN can be typed again.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
    }

    public void showSoftKeyboard() {
        // Toggles the keyboard, as in the other two steps.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}

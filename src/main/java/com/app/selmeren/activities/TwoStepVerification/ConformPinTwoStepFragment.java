/*
 * Second step of a PIN-setup flow: one field where the user types the PIN again, checked against
 * the value passed under the "PIN" argument key. The Next button stays gray and disabled, with an
 * error label showing, until the text is exactly six characters and equal to that PIN. Next then
 * pushes EmailTwoStepFragment into container_a with the confirmed PIN. The host activity comes
 * from the constructor or, after the no-argument constructor, from getActivity() in onCreateView;
 * onViewCreated relies on both activity and context being set there.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.selmeren.R;

public class ConformPinTwoStepFragment extends Fragment {
    //region widgets
    private EditText etConformPinConformPinTwoStepFragment;
    private Button btnNextConformPinTwoStepFragment;
    private TextView tvErrorConformPinTwoStepFragment;
    //endregion widgets

    //region global variables
    private Context context;
    //endregion global variables

    //region Constructor
    private AppCompatActivity activity;
    /**
     * The stored activity is used to hide the keyboard and is handed on to the email step.
     */
    public ConformPinTwoStepFragment(AppCompatActivity activity){
        this.activity = activity;
    }

    /**
     * Lets the framework re-create the fragment. activity stays null here until onCreateView fills
     * it in.
     */
    public ConformPinTwoStepFragment(){
    }
    //endregion Constructor

    //region override methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_conform_pin_two_step, container, false);
        // Must be set here, because onViewCreated calls showSoftKeyboard, which reads context.
        context = getActivity();
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
        }
        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //regions widgets
        btnNextConformPinTwoStepFragment = view.findViewById(R.id.btnNextConformPinTwoStepFragment);
        etConformPinConformPinTwoStepFragment = view.findViewById(R.id.etConformPinConformPinTwoStepFragment);
        tvErrorConformPinTwoStepFragment = view.findViewById(R.id.tvErrorConformPinTwoStepFragment);
        //endregion widgets

        etConformPinConformPinTwoStepFragment.requestFocus();
        showSoftKeyboard();
        btnNextConformPinTwoStepFragment.setBackgroundColor(getResources().getColor(R.color.gray_white_background));
        // Next starts disabled, so it cannot be pressed before a matching PIN is typed.
        btnNextConformPinTwoStepFragment.setEnabled(false);

        //get pin from bundle
        String strPin = getArguments().getString("PIN");

        // strPin comes from the arguments, so a Bundle holding "PIN" must be set before the
        // fragment is shown; otherwise getArguments() is null and onViewCreated throws.
        etConformPinConformPinTwoStepFragment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Runs on every edit. With PIN "123456": typing "12345" keeps Next off and shows the
            // error label, "123456" turns Next on and hides the label, and "1234567" turns it off
            // again. The label shows from the first character typed, since every non-matching
            // state shows it.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //check PIN is match
                if (etConformPinConformPinTwoStepFragment.getText().toString().length() == 6&& etConformPinConformPinTwoStepFragment.getText().toString().equals(strPin)) {
                    btnNextConformPinTwoStepFragment.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btnNextConformPinTwoStepFragment.setEnabled(true);
                    tvErrorConformPinTwoStepFragment.setVisibility(View.GONE);

                    //close key board after six digits is entered
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Uses the stored activity, which onCreateView fills in when the constructor
                    // left it null.
                    imm.hideSoftInputFromWindow(etConformPinConformPinTwoStepFragment.getWindowToken(), 0);

                } else {
                    btnNextConformPinTwoStepFragment.setBackgroundColor(getResources().getColor(R.color.gray_white_background));
                    btnNextConformPinTwoStepFragment.setEnabled(false);
                    tvErrorConformPinTwoStepFragment.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnNextConformPinTwoStepFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field text is passed on rather than strPin. The two are equal here, because
                // the button is enabled only on a match.
                Fragment myFragment = new EmailTwoStepFragment(activity);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                //pass PIN to bundle
                Bundle bundle = new Bundle();
                bundle.putString("PIN", etConformPinConformPinTwoStepFragment.getText().toString());
                myFragment.setArguments(bundle);
                transaction.replace(R.id.container_a, myFragment);
                // The back stack entry lets back return to this confirm step.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }
    //endregion override methods

    //region showSoftKeyboard
    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard for the field that just took focus, and it stays open
        // until it is hidden explicitly, as the watcher does on a six-character match.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    //endregion showSoftKeyboard
}

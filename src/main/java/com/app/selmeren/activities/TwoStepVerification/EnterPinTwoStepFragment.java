/*
 * First step of the PIN-setup flow: one PIN field and a Next button that stays gray and disabled
 * until the text is exactly six characters long, at which point the keyboard is hidden. Next
 * pushes ConformPinTwoStepFragment into container_a on the back stack, passing the typed PIN under
 * the "PIN" key and this fragment's activity. The activity comes from the constructor or, after
 * the no-argument constructor, from getActivity() in onCreateView.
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

public class EnterPinTwoStepFragment extends Fragment {

    //region widgets
    EditText etPinEnterPinTwoStepFragment;
    private Button btnNextEnterPinTwoStepFragment;
    //endregion widgets

    //region global variables
    Context context;
    //endregion global variables

    //region Constructor
    private AppCompatActivity activity;
    /**
     * The activity is handed on to the confirm step and used to hide the keyboard.
     */
    public EnterPinTwoStepFragment(AppCompatActivity activity){
        this.activity = activity;
    }

    /**
     * Used when the framework re-creates the fragment; onCreateView then fills in activity.
     */
    public EnterPinTwoStepFragment(){
    }
    //endregion Constructor

    //region override methods
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_enter_pin_two_step, container, false);
        // context must be set before onViewCreated calls showSoftKeyboard, which reads it.
        context = getActivity();
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
        }
        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //region widgets
        btnNextEnterPinTwoStepFragment = view.findViewById(R.id.btnNextEnterPinTwoStepFragment);
        etPinEnterPinTwoStepFragment = view.findViewById(R.id.etPinEnterPinTwoStepFragment);
        //endregion widgets

        btnNextEnterPinTwoStepFragment.setBackgroundColor(getResources().getColor(R.color.gray_white_background));
        // Next starts disabled, so an empty or short PIN cannot be submitted.
        btnNextEnterPinTwoStepFragment.setEnabled(false);
        etPinEnterPinTwoStepFragment.requestFocus();
        showSoftKeyboard();

        //enable next button once six digits are entered
        etPinEnterPinTwoStepFragment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Only the length is checked here. "12345" keeps Next off, the sixth character turns
            // it on and hides the keyboard, and deleting one character turns it off again. The
            // PIN's content is compared only in the confirm step.
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (etPinEnterPinTwoStepFragment.getText().toString().length() == 6) {
                    btnNextEnterPinTwoStepFragment.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    btnNextEnterPinTwoStepFragment.setEnabled(true);

                    //close key board after six digits is entered
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etPinEnterPinTwoStepFragment.getWindowToken(), 0);

                }else {
                    btnNextEnterPinTwoStepFragment.setBackgroundColor(getResources().getColor(R.color.gray_white_background));
                    btnNextEnterPinTwoStepFragment.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //open confirm PIN fragment
        btnNextEnterPinTwoStepFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PIN travels in the arguments Bundle, which the confirm step reads in
                // onViewCreated and compares with what the user types again.
                Fragment myFragment = new ConformPinTwoStepFragment(activity);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                //set PIN to bundle
                Bundle bundle = new Bundle();
                bundle.putString("PIN", etPinEnterPinTwoStepFragment.getText().toString());
                myFragment.setArguments(bundle);
                transaction.replace(R.id.container_a, myFragment);
                // The back stack entry lets back return from the confirm step to this one.
                transaction.addToBackStack(null);
                transaction.commit();


            }
        });

    }
    //endregion override methods

    //region showSoftKeyboard
    public void showSoftKeyboard() {
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which onTextChanged
        // does at six characters.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    //endregion showSoftKeyboard
}

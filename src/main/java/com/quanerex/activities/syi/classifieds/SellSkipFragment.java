/*
 * Lets the user choose whether to continue to the optional attributes or finish with the required
 * ones. Each button records that choice on the classifieds flow listener and then moves to the
 * next step, so the choice is made before the flow decides which step comes next.
 */
package com.quanerex.activities.syi.classifieds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quanerex.R;

public class SellSkipFragment extends AbstractClassifiedsSellFragment {

    private Button mContinueButton;
    private Button mDoneButton;


    View.OnClickListener continueClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The flag is set first, so that the next-step logic sees the user's choice.
            mSellClassifiedsFlowListener.shouldShowOptionalAttributes(true);
            mSellFlowListener.onShowNextStep();
        }
    };

    View.OnClickListener doneClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mSellClassifiedsFlowListener.shouldShowOptionalAttributes(false);
            mSellFlowListener.onShowNextStep();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View skipView = inflater.inflate(R.layout.syi_motors_skip, null);

        mContinueButton = (Button) skipView.findViewById(R.id.syi_skip_continue);
        mContinueButton.setOnClickListener(continueClick);

        mDoneButton = (Button) skipView.findViewById(R.id.syi_skip_done);
        mDoneButton.setOnClickListener(doneClick);

        return skipView;
    }
}

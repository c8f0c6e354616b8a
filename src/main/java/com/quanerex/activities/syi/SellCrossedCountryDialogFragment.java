package com.quanerex.activities.syi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractDialogFragment;
import com.quanerex.services.CountryConfig;

import java.text.MessageFormat;

/**
 * 
 * <p>Displays a dialog to user describing that current country is mismatching Item country.</p>
 * <p>Once user accepts, the hosting activity is finished.
 */
public class SellCrossedCountryDialogFragment extends AbstractDialogFragment {

    /**
     * Creates a dialog containing required information
     * and inflating a description layout.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Builds description layout
        ViewGroup descriptionView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.syi_crossed_country_dialog,
                null);
        
        ((TextView) descriptionView.findViewById(R.id.syi_crossed_country_message_id)).setText(MessageFormat.format(getString(R.string.syi_crossed_country_message,
                getActivity().getApplicationContext()), CountryConfig.getInstance().getName()));
    

        // We do not want the dialog to be closed unless user presses close button
        setCancelable(false);

        
        // Accepting finishes the hosting activity, which leaves the whole sell flow.
        Dialog theDialog = new AlertDialog.Builder(getActivity()).setView(descriptionView).setNeutralButton(getString(R.string.syi_accept),
                new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }).create();
        
        // Must be requested before the dialog is shown. The dialog has only been created at this
        // point.
        theDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        return theDialog;
    }

}

/*
 * Shows a non-cancelable, untitled dialog with the not-allowed layout and one accept button that
 * closes it.
 */
package com.quanerex.activities.syi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

import com.quanerex.R;
import com.quanerex.activities.AbstractDialogFragment;

public class SellNotAllowdDialogFragment extends AbstractDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        // Builds description layout
        ViewGroup descriptionView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.syi_not_allowed_dialog,
                null);
    
        // We do not want the dialog to be closed unless user presses close button
        setCancelable(false);

        
        
        final Dialog theDialog = new AlertDialog.Builder(getActivity()).setView(descriptionView).setNeutralButton(getString(R.string.syi_accept),
                new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                        // Only this dialog is dismissed; the hosting activity stays open.
                        SellNotAllowdDialogFragment.this.dismiss();
                      
                    }
                }).create();
        
        // The title bar is removed so the inflated layout is the whole dialog body.
        theDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        return theDialog;
    }
    


}

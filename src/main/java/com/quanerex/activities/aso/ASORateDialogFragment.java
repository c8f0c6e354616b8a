package com.quanerex.activities.aso;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quanerex.R;
import com.quanerex.activities.AbstractDialogFragment;
import com.quanerex.aso.ASOManager;

/**
 * Rate-the-app prompt. Each answer is recorded in ASOManager, which decides when to prompt again:
 * rate opens the store page, later asks again after the configured days, never stops asking.
 */
public class ASORateDialogFragment extends AbstractDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.aso_rate_message)
                .setPositiveButton(R.string.aso_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ASOManager.getInstance().acceptRate();
                        openStorePage();
                    }
                })
                .setNeutralButton(R.string.aso_rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ASOManager.getInstance().remindMeLater();
                    }
                })
                .setNegativeButton(R.string.aso_rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ASOManager.getInstance().declineRate();
                    }
                })
                .create();
    }

    /**
     * Dismissing without an answer counts as later.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ASOManager.getInstance().remindMeLater();
    }

    /**
     * Tries the market: scheme first and falls back to the web store page.
     */
    private void openStorePage() {
        String packageName = getActivity().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}

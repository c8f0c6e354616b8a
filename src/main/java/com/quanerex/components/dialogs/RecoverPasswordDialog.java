/*
 * Base dialog fragment that gives subclasses recoverPassword, which opens the country's
 * account-recovery page in a view intent with the URL-encoded email added as a mail parameter.
 */
package com.quanerex.components.dialogs;

import android.content.Intent;
import android.net.Uri;

import com.quanerex.activities.AbstractDialogFragment;
import com.quanerex.services.CountryConfig;

import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;

public class RecoverPasswordDialog extends AbstractDialogFragment {

	protected void recoverPassword(final String mail) {
		String email = "";
		try {
		    email = URLEncoder.encode(mail, "UTF-8"); // encodes the email
		} catch(Exception e) {
		    // If encoding throws, the raw value is used instead.
		    email = mail;
		}
		String site = CountryConfig.getInstance().getSiteId();
		String uri = CountryConfig.getInstance().getAccountRecoveryUri();
		// Left out for an empty email or site "MPT"; it is appended as-is with no separator added.
		if (StringUtils.isNotEmpty(email) && !"MPT".equals(site)) {
		    uri += "mail=" + email;
		}
		Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse(uri));
	    startActivity(intent);  
	}
	
}

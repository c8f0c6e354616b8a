/*
 * Starts Android activities for contacting a seller: adding a contact, dialing, composing an email
 * and opening a web page. Every method starts its intent from one shared application context, so
 * each intent sets FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from
 * outside an activity.
 */
package com.quanerex.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.quanerex.MainApplication;
import com.quanerex.dto.item.SellerContact;

import org.springframework.util.StringUtils;

public class ContactSellerUtil {

    /**
     * Read once when the class is loaded, so the application object must exist before the first
     * call into this class.
     */
    private static final Context context = MainApplication.getApplication().getApplicationContext();

    private static void addContact(final String phone, final String displayName, final String email) {
        // With a tel: URI this shows the contact that has that number, or offers to create one
        // prefilled with the name and email extras.
        final Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse(phone));

        /** Uses the contact name as display name */
        intent.putExtra(ContactsContract.Intents.Insert.NAME, displayName);

        /** Uses the contact email as email */
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    public static void addContact(final SellerContact sellerContact) {
        // Area code and number are joined without a separator, e.g. area code 11 and phone
        // 45551234 give tel:1145551234.
        final String phone = "tel:" + sellerContact.getAreaCode() + sellerContact.getPhone();
        addContact(phone, sellerContact.getContact(), sellerContact.getEmail());
    }

    public static void makePhoneCall(final String areaCode, final String phoneNumber) {
        // A null or blank area code is dropped; ACTION_DIAL only opens the dialer with the number
        // filled in and does not place the call.
        final String areaCodeDesc = StringUtils.hasText(areaCode) ? areaCode : "";
        final String phone = "tel:" + areaCodeDesc + phoneNumber;

        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendEmail(final String address) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        context.startActivity(intent);
    }

    public static void openWebPage(final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}

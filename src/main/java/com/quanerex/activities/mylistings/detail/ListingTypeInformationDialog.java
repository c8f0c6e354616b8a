/*
 * Builds an information dialog that describes one listing type: its title, duration, feature rows,
 * listing and sale costs, optional extra message rows, and a confirm or close button. The factory
 * methods pack every input into the fragment arguments. onCreateDialog reads them back into
 * fields, then fills one inflated layout through a fixed series of helpers that set text or reveal
 * views already in that layout. Whether the shown type's id equals the current listing type id
 * decides the header color, the title, the duration wording and which button appears. Confirming
 * hands the selected type to the hosting activity, which onAttach requires to implement the
 * listener interface.
 */
package com.quanerex.activities.mylistings.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractDialogFragment;
import com.quanerex.activities.mylistings.listeners.ListingTypeConfirmActionListener;
import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.dto.generic.BuyingMode;
import com.quanerex.dto.syi.DurationDays;
import com.quanerex.dto.syi.ListingType;
import com.quanerex.dto.syi.ListingType.ListingTypeFeature;
import com.quanerex.services.CountryConfig;
import com.quanerex.services.CurrenciesService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;

public class ListingTypeInformationDialog extends AbstractDialogFragment {

    /**
     * Message key that, when present in the messages list, switches the confirm label to the
     * list-for-free text; showMessages also treats it as a view id name, like any other message.
     */
    private static final String LT_FREE_CONTAINER = "syi_listing_type_free_container";
    /**
     * Base name of a string resource; getSpecificTextForSite may pick a site-suffixed variant of
     * it instead.
     */
    private static final String LT_DIALOG_SEM_JUROS = "syi_listing_type_dialog_sem_juros";
    /**
     * Argument keys under which newInstance stores each input and onCreateDialog reads it back.
     */
    private static final String SAVED_LISTING_TYPE = "SAVED_LISTING_TYPE";
    private static final String SAVED_BUYING_MODE = "SAVED_BUYING_MODE";
    private static final String SAVED_ACTION = "SAVED_ACTION";
    private static final String SAVED_CURRENT_LISTING_TYPE_ID = "SAVED_CURRENT_LISTING_TYPE_ID";
    private static final String SAVED_VERTICAL = "SAVED_VERTICAL";
    private static final String SAVED_MESSAGES = "SAVED_MESSAGES";

    /**
     * Id of the listing type the listing has now; comparing it with the selected type's id chooses
     * between the current and the other-option presentation throughout the dialog.
     */
    private String mCurrentListingTypeId;
    private ListingType mSelectedListingType;

    private ListingTypeConfirmActionListener listener;
    private String mBuyingMode;
    private String mAction;
    private String mVertical;
    /**
     * Names used both as view ids to reveal in showMessages and as markers checked by
     * getConfirmButtonLabel.
     */
    private ArrayList<String> mMessages;


    /**
     * Passes an empty messages list, so no extra message views are revealed and the confirm label
     * depends only on the action.
     */
    public static ListingTypeInformationDialog newInstance(ListingType listingType, String currentListingTypeId,
                                                           String buyingMode, String vertical, String action) {
        return newInstance(listingType, currentListingTypeId, buyingMode, vertical, action, new ArrayList<String>());
    }

    public static ListingTypeInformationDialog newInstance(ListingType listingType, String currentListingTypeId,
                                                           String buyingMode, String vertical, String action,
                                                           ArrayList<String> messages) {
        // Inputs travel in the arguments bundle rather than in fields, so the framework restores
        // them when it recreates the fragment.
        final ListingTypeInformationDialog listingTypeInformationDialog = new ListingTypeInformationDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SAVED_LISTING_TYPE, listingType);
        bundle.putSerializable(SAVED_BUYING_MODE, buyingMode);
        bundle.putSerializable(SAVED_ACTION, action);
        bundle.putSerializable(SAVED_CURRENT_LISTING_TYPE_ID, currentListingTypeId);
        bundle.putSerializable(SAVED_VERTICAL, vertical);
        bundle.putSerializable(SAVED_MESSAGES, messages);
        listingTypeInformationDialog.setArguments(bundle);
        return listingTypeInformationDialog;
    }


    /**
     * Throws a RuntimeException when the host cannot receive the confirm callback, so the click
     * handler in setupListener can use the listener directly.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof ListingTypeConfirmActionListener)) {
            throw new RuntimeException("Caller Activity must implement ListingTypeConfirmActionListener Interface");
        }
        this.listener = (ListingTypeConfirmActionListener) activity;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        //Retrieve fragment arguments
        final Bundle arguments = getArguments();
        // Fields are filled only from the arguments, and every helper below reads them, so the
        // arguments must be set as newInstance does.
        if (arguments != null) {
            mSelectedListingType = (ListingType) arguments.getSerializable(SAVED_LISTING_TYPE);
            mBuyingMode = (String) arguments.getSerializable(SAVED_BUYING_MODE);
            mAction = (String) arguments.getSerializable(SAVED_ACTION);
            mCurrentListingTypeId = (String) arguments.getSerializable(SAVED_CURRENT_LISTING_TYPE_ID);
            mVertical = (String) arguments.getSerializable(SAVED_VERTICAL);
            mMessages = (ArrayList<String>) arguments.getSerializable(SAVED_MESSAGES);
        }
        //Create view
        final ViewGroup layout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.syi_listing_information_dialog, null);

        loadHeader(layout);

        setupListingFeatures(layout);

        setupCosts(layout);

        showMessages(layout);

        setupListener(layout);

        // Only a paid type that differs from the one already in use gets the pre-pay step;
        // choosing the current type never does.
        if (mSelectedListingType.isHasToPay() && !mCurrentListingTypeId.equals(mSelectedListingType.getListingTypeId())) {
            showPrePayMessage(layout);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        return builder.create();
    }

    /**
     * Resolves a string resource by name, preferring a variant named id + "_" + siteId and falling
     * back to the plain id when getIdentifier returns 0 for that variant. For example, id
     * "syi_listing_type_dialog_sem_juros" with site id S is first looked up as
     * "syi_listing_type_dialog_sem_juros_S". If neither name exists, getString receives 0 and
     * throws Resources.NotFoundException.
     */
    public String getSpecificTextForSite(String id, String siteId) {
        // Chequeo si existe un string específico para el sitio con el formato id_MLXX
        int resId = getResources().getIdentifier(id + "_" + siteId, "string",
                getActivity().getPackageName());
        if (resId == 0)
            resId = getResources().getIdentifier(id, "string", getActivity().getPackageName());

        return getString(resId);
    }

    /**
     * The listing fee is always shown. The sale fee row and its separator are revealed only when
     * the buying mode is not classified. Both amounts are formatted in the type's own currency.
     */
    private void setupCosts(ViewGroup view) {
        final TextView listPrice = (TextView) view.findViewById(R.id.syi_listing_type_list_cost);
        listPrice.setText(CurrenciesService.formatPrice(mSelectedListingType.getListingFeeAmount(), mSelectedListingType.getCurrencyId()));

        // Compares against the enum's string form, so mBuyingMode must hold exactly that text for
        // a classified listing.
        if (!mBuyingMode.equals(BuyingMode.CLASSIFIED.toString())) {
            view.findViewById(R.id.listing_type_sell_cost_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.listing_type_costs_separator).setVisibility(View.VISIBLE);

            final TextView salePrice = (TextView) view.findViewById(R.id.syi_listing_type_sale_cost);
            salePrice.setText(CurrenciesService.formatPrice(mSelectedListingType.getSaleFeeAmount(), mSelectedListingType.getCurrencyId()));
        }
    }

    private void showPrePayMessage(ViewGroup view) {
    }

    /**
     * The header shows the title and the duration line. Its background is gray for the type
     * already in use and green for any other type.
     */
    private void loadHeader(ViewGroup layout) {
        final TextView listingTypeNameTextView = (TextView) layout.findViewById(R.id.listing_type_name);
        listingTypeNameTextView.setText(getListingTypeTitle(mSelectedListingType));

        final TextView listingTypeDurationTextView = (TextView) layout.findViewById(R.id.listing_type_duration);
        listingTypeDurationTextView.setText(getListingTypeDuration(mSelectedListingType.getDurationDays()));

        if (mSelectedListingType.getListingTypeId().equals(mCurrentListingTypeId)) {
            layout.findViewById(R.id.listing_type_header).setBackgroundColor(getResources().getColor(R.color.gray_ultra_light));
        } else {
            layout.findViewById(R.id.listing_type_header).setBackgroundColor(getResources().getColor(R.color.light_green));
        }
    }

    /**
     * Only one of the two buttons is made visible here: close when the selected type is already
     * current, confirm otherwise, so confirming is offered only for a change of type.
     */
    private void setupListener(ViewGroup layout) {
        final TextView listingConfirmActionButton = (TextView) layout.findViewById(R.id.confirm_button);
        listingConfirmActionButton.setText(getConfirmButtonLabel());
        listingConfirmActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Notifies the host before dismissing, passing the type object restored from the
                // arguments.
                listener.onListingTypeConfirm(mSelectedListingType);
                getDialog().dismiss();
            }
        });

        final TextView closeDialogButton = (TextView) layout.findViewById(R.id.close_button);
        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getDialog().dismiss();
            }
        });

        if (mSelectedListingType.getListingTypeId().equals(mCurrentListingTypeId)) {
            closeDialogButton.setVisibility(View.VISIBLE);
        } else {
            listingConfirmActionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each feature flag in the type's feature map reveals its row and that row's container. Every
     * lookup except accepts-MP is unboxed straight to boolean, so those keys must be present in
     * the map. Accepts-MP alone is null-checked and treated as false when absent.
     */
    private void setupListingFeatures(ViewGroup layout) {
        Map<String, Boolean> listingTypeFeatures = mSelectedListingType.getListingTypeFeatures();

        //Exposicion
        if (listingTypeFeatures.get(ListingTypeFeature.EXPOSURE.toString())) {
            final TextView exposureView = (TextView) layout.findViewById(R.id.listing_type_dialog_exposure);
            exposureView.setText(getListingTypeExposure(mSelectedListingType.getListingExposure()));
            exposureView.setVisibility(View.VISIBLE);
            ((LinearLayout) layout.findViewById(R.id.listing_type_dialog_exposure_layout)).setVisibility(View.VISIBLE);
        }

        boolean mainPage = listingTypeFeatures.get(ListingTypeFeature.MAIN_PAGE.toString());

        if (mainPage) {
            //Home
            if (mVertical != null && SellFlowActivity.Vertical.getVerticalByKey(mVertical) == SellFlowActivity.Vertical.MOTORS) {
                TextView mainPageText = (TextView) layout.findViewById(R.id.listing_type_dialog_main_page);
                mainPageText.setText(getResources().getString(R.string.syi_listing_type_dialog_main_page_motors));
            }

            layout.findViewById(R.id.listing_type_dialog_main_page).setVisibility(View.VISIBLE);
            ((LinearLayout) layout.findViewById(R.id.listing_type_dialog_main_page_layout)).setVisibility(View.VISIBLE);
        }

        boolean mainCategoryPage = listingTypeFeatures.get(ListingTypeFeature.MAIN_CATEGORY_PAGE.toString());

        if (mainCategoryPage) {
            //Home Categoria
            if (mVertical != null && SellFlowActivity.Vertical.getVerticalByKey(mVertical) == SellFlowActivity.Vertical.MOTORS) {
                TextView mainPageText = (TextView) layout.findViewById(R.id.listing_type_dialog_main_category_page);
                mainPageText.setText(getResources().getString(R.string.syi_listing_type_dialog_main_category_page_motors));
            }

            layout.findViewById(R.id.listing_type_dialog_main_category_page).setVisibility(View.VISIBLE);
            ((LinearLayout) layout.findViewById(R.id.listing_type_dialog_main_category_page_layout)).setVisibility(View.VISIBLE);
        }

        if (listingTypeFeatures.get(ListingTypeFeature.SEM_JUROS.toString())) {
            TextView view = (TextView) layout.findViewById(R.id.listing_type_dialog_sem_juros);
            // Text comes from getSpecificTextForSite, so a site can override the wording by
            // defining a suffixed resource.
            view.setText(getSpecificTextForSite(LT_DIALOG_SEM_JUROS, CountryConfig.getInstance().getSiteId()));
            view.setVisibility(View.VISIBLE);
            ((LinearLayout) layout.findViewById(R.id.listing_type_dialog_sem_juros_layout)).setVisibility(View.VISIBLE);
        }

        if (listingTypeFeatures.get(ListingTypeFeature.SEM_JUROS_ONLY_MP.toString())) {
            layout.findViewById(R.id.listing_type_dialog_sem_juros_only_mp).setVisibility(View.VISIBLE);
            ((LinearLayout) layout.findViewById(R.id.listing_type_dialog_sem_juros_only_mp_layout)).setVisibility(View.VISIBLE);
        }

        boolean freeRelist = listingTypeFeatures.get(ListingTypeFeature.FREE_RELIST.toString());

        // The free relist container is revealed for any vertical, but its text row and disclaimer
        // only for motors, where the text is set to the classifieds wording.
        if (freeRelist) {
            if (mVertical != null && SellFlowActivity.Vertical.getVerticalByKey(mVertical) == SellFlowActivity.Vertical.MOTORS) {
                TextView mainPageText = (TextView) layout.findViewById(R.id.listing_type_dialog_free_relist);
                mainPageText.setText(getResources().getString(R.string.syi_listing_type_dialog_free_relist_classifieds));
                layout.findViewById(R.id.listing_type_dialog_free_relist).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.listing_type_free_relist_disclaimer_container).setVisibility(View.VISIBLE);
            }
            layout.findViewById(R.id.listing_type_dialog_free_relist_layout).setVisibility(View.VISIBLE);
        }

        if (listingTypeFeatures.get(ListingTypeFeature.ACCEPTS_MP.toString()) != null &&
                listingTypeFeatures.get(ListingTypeFeature.ACCEPTS_MP.toString())) {
            layout.findViewById(R.id.listing_type_dialog_accepts_mp).setVisibility(View.VISIBLE);
            ((LinearLayout) layout.findViewById(R.id.listing_type_dialog_accepts_mp_layout)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Label precedence: a free-container message wins over the action. Then "upgrade" gives the
     * prepay label for paid types or the plain upgrade label otherwise. "list" formats the type
     * name into the list label. Any other action yields an empty label.
     */
    private String getConfirmButtonLabel() {
        if (mMessages != null) {
            for (String message : mMessages) {
                if (LT_FREE_CONTAINER.equals(message)) {
                    return getString(R.string.my_listings_action_button_label_list_free);
                }
            }
        }

        if (mAction.equals("upgrade"))
            return mSelectedListingType.isHasToPay() ?
                    getString(R.string.my_listings_action_button_label_upgrade_prepay) :
                    getString(R.string.my_listings_action_button_label_upgrade);
        else if ("list".equals(mAction))
            return MessageFormat.format(getString(R.string.my_listings_action_button_label_list), mSelectedListingType.getListingTypeName());
        return "";
    }

    /**
     * Builds the resource name from the exposure value, so exposure E looks up
     * "syi_listing_type_dialog_exposure_E". If no such resource exists, the exposure template is
     * formatted with an empty string in place of the name.
     */
    private String getListingTypeExposure(String listingTypeExposure) {
        String resource = "syi_listing_type_dialog_exposure_" + listingTypeExposure;
        int exposureResId = getResources().getIdentifier(resource, "string", getActivity().getPackageName());
        String listingExposureName = exposureResId != 0 ? getResources().getString(exposureResId) : null;

        String exposureMessage;
        if (listingExposureName != null) {
            exposureMessage = MessageFormat.format(getString(R.string.syi_listing_type_dialog_exposure), listingExposureName);
        } else {
            exposureMessage = MessageFormat.format(getString(R.string.syi_listing_type_dialog_exposure), "");
        }
        return exposureMessage;
    }

    /**
     * Reads the free relist flag from the selected type and delegates. The durations argument is
     * used only on the non-free-relist path for a type that is not current.
     */
    private String getListingTypeDuration(DurationDays listingDurationDays) {
        Map<String, Boolean> listingTypeFeatures = mSelectedListingType.getListingTypeFeatures();
        return getListingTypeDuration(mSelectedListingType, listingTypeFeatures.get(ListingTypeFeature.FREE_RELIST.toString()), listingDurationDays);
    }

    /**
     * Precedence: no duration data gives an empty string, and an explicit message in the duration
     * data is used verbatim. Otherwise two tests pick the template, free relist or not and current
     * type or not, and the days for the active buying mode are filled in. The current-type
     * templates also include the type name. isFreeRelist is unboxed, so it must be non-null
     * whenever there is no explicit message.
     */
    private String getListingTypeDuration(ListingType listingType, Boolean isFreeRelist, DurationDays listingDurationDays) {
        // Without duration data no duration is shown.
        if (listingType.getDurationDays() == null) {
            return "";
        }
        String durationMessage;
        if (listingType.getDurationDays().getMessage() != null) {
            durationMessage = listingType.getDurationDays().getMessage();
        } else {
            if (isFreeRelist) {
                if (listingType.getListingTypeId().equals(mCurrentListingTypeId)) {
                    durationMessage = MessageFormat.format(getString(R.string.syi_listing_type_name_and_duration_free_relist), listingType.getListingTypeName(), listingType.getDurationDays().getByBuyingMode(mBuyingMode));
                } else {
                    durationMessage = MessageFormat.format(getString(R.string.syi_listing_type_free_relist_duration), listingType.getDurationDays().getByBuyingMode(mBuyingMode));
                }

            } else {
                if (listingType.getListingTypeId().equals(mCurrentListingTypeId)) {
                    durationMessage = MessageFormat.format(getString(R.string.syi_listing_type_name_and_duration), listingType.getListingTypeName(), listingType.getDurationDays().getByBuyingMode(mBuyingMode));
                } else {
                    // This branch reads the days from the durations argument rather than from
                    // listingType; the one-argument overload passes the same type's durations, so
                    // the two agree there.
                    durationMessage = MessageFormat.format(getString(R.string.syi_listing_type_duration), listingDurationDays.getByBuyingMode(mBuyingMode));
                }

            }
        }

        return durationMessage;
    }

    /**
     * The current type is titled with a fixed resource string instead of its own name.
     */
    private String getListingTypeTitle(ListingType listingType) {
        return (listingType.getListingTypeId().equals(mCurrentListingTypeId)) ?
                getString(R.string.syi_upgrade_off_current_listing_type) :
                listingType.getListingTypeName();
    }

    /**
     * Each message is looked up as a view id name, and the view found is used without a null
     * check, so every message must name a view that exists in this layout.
     */
    private void showMessages(ViewGroup layout) {
        if (mMessages != null) {
            for (String message : mMessages) {
                layout.findViewById(getResources().getIdentifier(message, "id", getActivity().getPackageName())).setVisibility(View.VISIBLE);
            }
        }
    }
}

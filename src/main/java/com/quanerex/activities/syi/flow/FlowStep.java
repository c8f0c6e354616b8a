/*
 * Describes one step of the sell flow. A StepName identifies the step, and a StepType says whether
 * it is a UI screen, a dialog or an API call. UI steps carry a fragment class and tag, and API
 * steps carry a class name string. Steps compare equal by name alone, so steps built with
 * different types or classes still match. shouldShowStep returns true here, and subclasses such as
 * PreCongratsFlowStep override it to skip a step. The field to modify is set only through the
 * five-argument constructor.
 */
package com.quanerex.activities.syi.flow;

import com.quanerex.activities.syi.AbstractSellFragment;
import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.dto.mylistings.ListingItemField;
import com.quanerex.dto.syi.List;

import java.io.Serializable;

/**
 * @param <S> an object extending a {@link AbstractSellFragment}.
 */
public class FlowStep <S extends AbstractSellFragment> implements Serializable {

    private StepName name;

    private StepType type;

    /**
     * Class name of the API call for APICALL steps, kept as a string; only the string constructor
     * sets it, and it is null otherwise.
     */
    private String apiCallRunnable;

    private Class<S> stepClass;

    private String stepTag;

    /**
     * Set only by the five-argument constructor; null for steps built any other way.
     */
    private ListingItemField fieldToModify;

    /**
     * Builds a new UI step named EXTRA_STEP with no fragment class or tag; since equality is by
     * name, every such step equals every other.
     */
    public static FlowStep getExtraStep() {
        return new FlowStep(FlowStep.StepName.EXTRA_STEP, FlowStep.StepType.UI, null, null); 
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(final Object o) {
        // Any FlowStep with the same name is equal, whatever its type, class or tag; the other
        // step's name must be non-null or this throws. Objects that are not FlowSteps fall back to
        // identity.
        if (o instanceof FlowStep) {
            final FlowStep pMetaData = (FlowStep) o;
            return ((pMetaData.getName().equals(this.getName())));
        }
        return super.equals(o);
    }

    public enum StepType {
        UI,
        DIALOG,
        APICALL
    }

    public enum StepName {

        PHOTO,
        TITLE, 
        PRICE, 
        DESCRIPTION, 
        CATEGORY, 
        VARIATIONS,
        LISTING_TYPES, 
        REVIEW, 
        CONGRATS, 
        PRE_CONGRATS,
        PRIMARY_ATTRIBUTES,
        SECONDARY_ATTRIBUTES,
        PHONE,
        CONTACT_INFO,
        SKIP_OPTIONAL,
        ADDRESS_SELECTION,
        CLASSIFIED_LOCATIONS,
        ADDRESS_LINE,
        ADDRESS_LOCATION,
        CATALOG, 
        CONDITION,
        QUANTITY,
        OPTIN,
        MERCADOENVIOS,
        MERCADOPAGO,
        CATEGORIES_SEARCH,
        CATEGORY_ATTRIBUTES,
        SHIPPING_CONDITIONS,
        LISTING_OPTIONS,
        POST_ITEM,
        PUT_ITEM,
        ADDRESS_SEARCH,
        USER_ADDRESS,
        CATALOG_ATTRIBUTES, EXTRA_STEP

    }

    public StepName getName() {
        return name;
    }

    public void setName(StepName name) {
        this.name = name;
    }

    public StepType getType() {
        return type;
    }

    public void setType(StepType type) {
        this.type = type;
    }

    public Class<S> getStepClass() {
        return stepClass;
    }

    public void setStepClass(Class<S> stepClass) {
        this.stepClass = stepClass;
    }

    public String getStepTag() {
        return stepTag;
    }

    public void setStepTag(String stepTag) {
        this.stepTag = stepTag;
    }

    public String getApiCallRunnable() {
        return apiCallRunnable;
    }


    public ListingItemField getFieldToModify() {
        return fieldToModify;
    }

    public FlowStep (StepName name, StepType type, Class<S> stepClass, String stepTag) {
    	this.name = name;
        this.type = type;
        this.stepClass = stepClass;
        this.stepTag = stepTag;
	}

    public FlowStep (StepName name, StepType type, Class<S> stepClass, String stepTag, ListingItemField field) {
        this.name = name;
        this.type = type;
        this.stepClass = stepClass;
        this.stepTag = stepTag;
        this.fieldToModify = field;
    }

    /**
     * For API-call steps: no fragment class or tag, only the call's class name.
     */
    public FlowStep (StepName name, StepType type, String apiCallClass) {
        this.name = name;
        this.type = type;
        this.apiCallRunnable= apiCallClass;
        this.stepClass = null;
        this.stepTag= null;
    }

    public FlowStep (StepName name, StepType type ) {
        this.name = name;
        this.type = type;
        this.apiCallRunnable= null;
        this.stepClass = null;
        this.stepTag= null;
    }

    /**
     * By default every step is shown; subclasses override this to skip a step based on the listing
     * or the calling activity.
     */
    public boolean shouldShowStep(List listDTO, SellFlowActivity caller){
        return true;
    }

}

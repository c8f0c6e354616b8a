/*
 * Builds and runs the motors sell flow as an ordered list of FlowStep entries in stepsOrder, which
 * the inherited flow code walks: a full listing flow, or a short edit flow for one field. Two API
 * steps are backed here. CategoriesSearchRunnable sends the item title to a category search and
 * records the detected leaf category. CatalogRunnable fetches attributes for the catalog year or
 * version the user picked. Each listener stores its result on mList, the listing state shared with
 * the fragments, and then calls onShowNextStep. The detected leaf id is saved with the instance
 * state, and one request code for a payment result opens the listed item's detail screen.
 */
package com.quanerex.activities.syi.classifieds.motors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quanerex.activities.categories.SellCategoryListingActivity;
import com.quanerex.activities.categories.SellMotorsCategoryListingActivity;
import com.quanerex.activities.mylistings.detail.MyListingDetailActivity;
import com.quanerex.activities.syi.SellAbstractPhotoSelectFragment;
import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.activities.syi.classifieds.ApplicationPhotoSelectFragment;
import com.quanerex.activities.syi.classifieds.ClassifiedsTitleFlowStep;
import com.quanerex.activities.syi.classifieds.ContactInfoAttributesFlowStep;
import com.quanerex.activities.syi.classifieds.PrimaryAttributesFlowStep;
import com.quanerex.activities.syi.classifieds.SecondaryAttributesFlowStep;
import com.quanerex.activities.syi.classifieds.SellCategoryPreviewFragment;
import com.quanerex.activities.syi.classifieds.SellClassifiedsAttributesFlowFragment;
import com.quanerex.activities.syi.classifieds.SellClassifiedsDescriptionFlowStep;
import com.quanerex.activities.syi.classifieds.SellClassifiedsDescriptionFragment;
import com.quanerex.activities.syi.classifieds.SellClassifiedsFlowActivity;
import com.quanerex.activities.syi.classifieds.SellClassifiedsLocationFragment;
import com.quanerex.activities.syi.classifieds.SellClassifiedsPriceFragment;
import com.quanerex.activities.syi.classifieds.SellModifyClassifiedsPriceFragment;
import com.quanerex.activities.syi.classifieds.SellPhoneFragment;
import com.quanerex.activities.syi.classifieds.SellSkipFragment;
import com.quanerex.activities.syi.classifieds.SkipFlowStep;
import com.quanerex.activities.syi.cross.PreCongratsFlowStep;
import com.quanerex.activities.syi.flow.FlowStep;
import com.quanerex.api.catalog.AttributesAvailableRequest;
import com.quanerex.api.categories.CategoryRequests;
import com.quanerex.components.ApplicationController;
import com.quanerex.dto.catalog.Catalog;
import com.quanerex.dto.checkout.CheckoutCollection;
import com.quanerex.dto.generic.Attribute;
import com.quanerex.dto.generic.Category;
import com.quanerex.dto.mylistings.ListingItemField;
import com.quanerex.dto.syi.Attributes;
import com.quanerex.dto.syi.AttributesRequests;
import com.quanerex.dto.syi.CategoriesSearch;
import com.quanerex.services.CountryConfig;
import com.quanerex.android.logging.Log;
import com.quanerex.util.RetrofitUtil;
import com.lanrolin.activities.camera.CameraPreviewActivity;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class SellMotorsFlowActivity extends SellClassifiedsFlowActivity implements SellFlowActivity.CategorySelectionListener, SellMotorsFlowListener {

  public static final int RESULT_REJECTED = 1;

  /**
   * Id of the leaf category picked by the last successful categories search. It stays null until a
   * search detects one.
   */
  private String mAutoDetectedLeaf = null;
  /**
   * Suffix added to the site id in getTopCategoryId to form the top motors category id.
   */
  private static final String DEFAULT_MOTORS_CAT_ID = "1743";

  /**
   * Cache key for the categories search request.
   */
  private static final String REQUEST_CATEGORIES_SEARCH = "REQUEST_CATEGORIES_SEARCH";
  private static final String SAVED_DETECTED_LEAF = "SAVED_DETECTED_LEAF";
  /**
   * Prefix of the catalog attributes cache key built in CatalogRunnable.
   */
  private static final String REQUEST_CATALOG = "REQUEST_CATALOG";
  private static final String CATALOG_FRAGMENT = "CATALOG_FRAGMENT";
  private static final String REFRESH_LISTING_CACHE_KEY_PREFIX = "REFRESH_LISTING_CACHE_KEY_PREFIX";
  private static final boolean USE_ADDRESSES_API = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // The leaf is read back before super.onCreate runs, so any code the superclass runs during
      // creation sees the saved value instead of null.
      mAutoDetectedLeaf = savedInstanceState.getString(SAVED_DETECTED_LEAF);
    }

    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putString(SAVED_DETECTED_LEAF, mAutoDetectedLeaf);

    super.onSaveInstanceState(outState);
  }

  @Override
  protected void setCurrentVertical() {
    // Marks this flow as the motors vertical for the shared classifieds code.
    mCurrentVertical = Vertical.MOTORS;
  }

  @Override
  protected void buildModifyFlow(ListingItemField field) {
    // This type check is separate from the id checks below, so one field can add an attributes
    // step and also one of the id-based steps. A field that matches nothing, for example id
    // "phone", gets only the PUT_ITEM step.
    if ("attribute".equals(field.getType())) {
      setItemAttributes(Attributes.mockAttrsFromSingle(field));
      stepsOrder.add(new PrimaryAttributesFlowStep(FlowStep.StepName.PRIMARY_ATTRIBUTES, FlowStep.StepType.UI,
              SellClassifiedsAttributesFlowFragment.class, "REQUIRED_ATTRS_FRAGMENT", field));
    }
    if ("title".equals(field.getId())) {
      stepsOrder.add(new ClassifiedsTitleFlowStep(FlowStep.StepName.TITLE, FlowStep.StepType.UI, SellMotorsTitleFragment.class,
              "TITLE_FRAGMENT", field));
    } else if ("price".equals(field.getId())) {
      // Only a non-null currency list replaces the stored one; otherwise mModifyFlowCurrencies
      // keeps its earlier value.
      if (field.getCurrencies() != null) {
        mModifyFlowCurrencies = field.getCurrencies();
      }

      stepsOrder.add(new FlowStep(FlowStep.StepName.PRICE, FlowStep.StepType.UI, SellModifyClassifiedsPriceFragment.class,
              "PRICE_FRAGMENT", field));
    } else if ("description".equals(field.getId())) {
      stepsOrder.add(new SellClassifiedsDescriptionFlowStep(FlowStep.StepName.DESCRIPTION, FlowStep.StepType.UI,
              SellClassifiedsDescriptionFragment.class, "DESCRIPTION_FRAGMENT", field));
    } else if ("pictures".equals(field.getId())) {
      // Picture edits show the photo picker and then the pre-congrats dialog, before the update
      // call.
      stepsOrder.add(new FlowStep(FlowStep.StepName.PHOTO, FlowStep.StepType.UI, ApplicationPhotoSelectFragment.class,
              "PHOTO_FRAGMENT"));
      stepsOrder.add(new PreCongratsFlowStep(FlowStep.StepName.PRE_CONGRATS, FlowStep.StepType.DIALOG));
    }

    // Added for every field, so an edit always ends with the item update request.
    stepsOrder.add(new FlowStep(FlowStep.StepName.PUT_ITEM, FlowStep.StepType.APICALL, "ItemModifyRunnable"));
  }

  @Override
  protected void buildFlow() {
    // Photo and title come first because the categories search step right after them sends the
    // item title. The category preview then shows that search's result.
    stepsOrder.add(new FlowStep(FlowStep.StepName.PHOTO, FlowStep.StepType.UI, ApplicationPhotoSelectFragment.class,
        "PHOTO_FRAGMENT"));
    stepsOrder.add(new FlowStep(FlowStep.StepName.TITLE, FlowStep.StepType.UI, SellMotorsTitleFragment.class,
        "TITLE_FRAGMENT"));

    stepsOrder.add(new FlowStep(FlowStep.StepName.CATEGORIES_SEARCH, FlowStep.StepType.APICALL,
        "CategoriesSearchRunnable"));

    stepsOrder.add(new FlowStep(FlowStep.StepName.CATEGORY, FlowStep.StepType.UI, SellCategoryPreviewFragment.class,
        "CATEGORY_FRAGMENT"));

    // The catalog screen is added only when the app enables the catalog and the seller's status
    // allows it. In both other cases, attributes come from the plain category attributes call.
    if (ApplicationController.getInstance().useCatalog()) {
      if (isCatalogSupported()) {
        // The catalog screen comes before CatalogRunnable, which reads the year and version picked
        // there.
        stepsOrder.add(new FlowStep(FlowStep.StepName.CATALOG, FlowStep.StepType.UI, SellMotorsCatalogFragment.class,
            CATALOG_FRAGMENT));
        stepsOrder.add(new FlowStep(FlowStep.StepName.CATALOG_ATTRIBUTES, FlowStep.StepType.APICALL,
            "CatalogRunnable"));
      } else {
        stepsOrder.add(new FlowStep(FlowStep.StepName.CATEGORY_ATTRIBUTES, FlowStep.StepType.APICALL,
            "AttributesRunnable"));
      }
    } else {
      stepsOrder.add(new FlowStep(FlowStep.StepName.CATEGORY_ATTRIBUTES, FlowStep.StepType.APICALL,
          "AttributesRunnable"));
    }

    stepsOrder.add(
        new PrimaryAttributesFlowStep(FlowStep.StepName.PRIMARY_ATTRIBUTES, FlowStep.StepType.UI,
            SellClassifiedsAttributesFlowFragment.class, "REQUIRED_ATTRS_FRAGMENT"));

    stepsOrder.add(new FlowStep(FlowStep.StepName.PRICE, FlowStep.StepType.UI, SellClassifiedsPriceFragment.class,
        "PRICE_FRAGMENT"));

    stepsOrder.add(new FlowStep(FlowStep.StepName.PHONE, FlowStep.StepType.UI, SellPhoneFragment.class, "PHONE_FRAGMENT"));
    stepsOrder.add(new ContactInfoAttributesFlowStep(FlowStep.StepName.CONTACT_INFO, FlowStep.StepType.UI,
        SellClassifiedsAttributesFlowFragment.class, "CONTACT_INFO_FRAGMENT"));

    stepsOrder.add(new FlowStep(FlowStep.StepName.CLASSIFIED_LOCATIONS, FlowStep.StepType.UI,
        SellClassifiedsLocationFragment.class, "LOCATION_FRAGMENT"));

    stepsOrder.add(new SkipFlowStep(FlowStep.StepName.SKIP_OPTIONAL, FlowStep.StepType.UI,
        SellSkipFragment.class,
        "SKIP_FRAGMENT"));

    stepsOrder.add(
        new SecondaryAttributesFlowStep(FlowStep.StepName.SECONDARY_ATTRIBUTES, FlowStep.StepType.UI,
            SellClassifiedsAttributesFlowFragment.class, "OPTIONAL_ATTRS_FRAGMENT"));

    stepsOrder.add(
        new SellClassifiedsDescriptionFlowStep(FlowStep.StepName.DESCRIPTION, FlowStep.StepType.UI,
            SellClassifiedsDescriptionFragment.class, "DESCRIPTION_FRAGMENT"));

    stepsOrder.add(new FlowStep(FlowStep.StepName.LISTING_OPTIONS, FlowStep.StepType.APICALL, "ListingOptionsRunnable"));

    stepsOrder.add(new FlowStep(FlowStep.StepName.LISTING_TYPES, FlowStep.StepType.UI, SellMotorsListingTypesFragment.class,
            "LISTING_TYPE_FRAGMENT"));

    stepsOrder.add(new FlowStep(FlowStep.StepName.REVIEW, FlowStep.StepType.UI, SellMotorsReviewFragment.class, "REVIEW_FRAGMENT"));

    stepsOrder.add(new PreCongratsFlowStep(FlowStep.StepName.PRE_CONGRATS, FlowStep.StepType.DIALOG));

    stepsOrder.add(new FlowStep(FlowStep.StepName.POST_ITEM, FlowStep.StepType.APICALL, "ItemListRunnable"));

    stepsOrder.add(new FlowStep(FlowStep.StepName.CONGRATS, FlowStep.StepType.UI, SellMotorsCongratsFragment.class,
        "CONGRATS_FRAGMENT"));
  }

  @Override
  protected Class getCategoryListingClass(String categoryId) {
    // The motors listing screen is used only for the top motors category id; any other id,
    // including null, gets the generic class.
    return getTopCategoryId().equals(categoryId) ?
        SellMotorsCategoryListingActivity.class :
        SellCategoryListingActivity.class;
  }

  @Override
  public String getTopCategoryId() {
    // Built by string concatenation, so the result is never null, even if the site id is null.
    return CountryConfig.getInstance().getSiteId() + DEFAULT_MOTORS_CAT_ID;
  }

  @Override
  public String getAutoDetectedLeaf() {
    return mAutoDetectedLeaf;
  }

  // Re-runs the categories search when that was the pending request
  @Override
  protected void restoreSpiceRequests(String currentRequestName) {
    // A null name means nothing was pending, so nothing restarts. Any name other than the
    // categories search goes to the superclass.
    if (currentRequestName != null) {
      if (currentRequestName.equalsIgnoreCase(CategoryRequests.CategoriesSearchRequest.class.getName())) {
        // The runnable skips the request by itself when a search result is already stored on
        // mList.
        CategoriesSearchRunnable.run();
      } else {
        super.restoreSpiceRequests(currentRequestName);
      }
    }
  }

  @Override
  protected void onTakePhoto(int which) {
    Intent intent = new Intent();
    try {
      // If creating the file throws IOException, the fragment is not given a path and the camera
      // is not started.
      File photo = createImageFile();
      getFragment(SellAbstractPhotoSelectFragment.class, "PHOTO_FRAGMENT")
          .onPhotoFileCreated(photo.getPath());
      intent.putExtra("EXTRA_OUTPUT_FILE", photo.toString());
      // The camera screen gets type MOTORS only for the first photo, while the list is empty;
      // later shots use EMPTY.
      intent.putExtra("type",
          getPhotoList().size() == 0 ? CameraPreviewActivity.Types.MOTORS
              : CameraPreviewActivity.Types.EMPTY);
      intent.setClass(this, CameraPreviewActivity.class);
      // which is used as the request code, so the result reaches onActivityResult with that value.
      // Unless it is 1226, it goes on to the superclass.
      startActivityForResult(intent, which);
    } catch (IOException e) {
      // Nothing to do, camera will just not be invoked
    }
  }

  @Override
  public Catalog getCatalog() {
    // The catalog is kept on mList, the same object that CatalogRunnable and its listener read and
    // update.
    return mList.getCatalog();
  }

  @Override
  public void setCatalog(Catalog catalog) {
    mList.setCatalog(catalog);
  }

  /**
   * Backs the CATEGORIES_SEARCH step. It searches categories for the item title, and
   * CategoriesSearchRequestListener stores the result and moves the flow on.
   */
  Runnable CategoriesSearchRunnable = new Runnable() {
    @Override
    public void run() {
      removeErrorView();
      // Without a list, or with a category search already present, move on.
      if (mList == null || mList.getCategoriesSearch() != null) {
        onShowNextStep();
      } else {
        showProgressBarFadingContent();

        CategoriesSearchRequestListener requestListener =
            new CategoriesSearchRequestListener(false);
        // Search scope: the country's root category in the full motors flow, otherwise only the
        // cars and trucks category.
        String motorsVertical = CountryConfig.getInstance().getRootCategoryId();
        if (!ApplicationController.getInstance().useFullSellMotorsFlow()) {
          motorsVertical = CountryConfig.getInstance().getCarsAndTrucksCategoryId();
        }
        mCurrentRequest = new CategoryRequests.CategoriesSearchRequest(getItemToList().getTitle(),
            motorsVertical);
        // With RoboSpice, the response is cached for 60000 ms under REQUEST_CATEGORIES_SEARCH, so
        // a repeat within a minute can be served from the cache.
        getSpiceManager().execute(mCurrentRequest, REQUEST_CATEGORIES_SEARCH, 60000L, requestListener);
      }
    }
  };

  public boolean isCatalogSupported() {
    // Read from the seller's status on each call, not cached here.
    return getSeller().getStatus().isCatalogAvailable();
  }

  /**
   * Backs the CATALOG_ATTRIBUTES step. It moves on if attributes exist and the catalog needs no
   * new request; with no year picked it runs the plain attributes call; otherwise it requests the
   * category's attributes for a year alone, or the attributes available for the chosen year and
   * version.
   */
  protected Runnable CatalogRunnable = new Runnable() {
    @Override
    public void run() {
      removeErrorView();

      final Catalog catalog = mList.getCatalog();
      final Attributes attributes = getItemAttributes();

      // Both conditions must hold to skip: missing attributes force a request even when the
      // catalog says none is needed.
      if (attributes != null && !catalog.isCatalogRequestNeed()) {
        onShowNextStep();
      } else {
        if (catalog.getSelectedYear() == null) {
          // Without a year there is nothing catalog-specific to ask for, so the generic attributes
          // step runs instead.
          AttributesRunnable.run();
        } else {
          showProgressBarFadingContent();
          // true marks the year-only attributes request and false the version request. On success
          // the listener uses this to record the used year or the used version.
          AttributesAvailableRequestListener requestListener =
              new AttributesAvailableRequestListener(catalog.getSelectedVersion() == null);

          String categoryId = getItemToList().getCategoryId();

          if (catalog.getSelectedVersion() == null) {
            mCurrentRequest = new AttributesRequests.AttributesRequest(categoryId);

          } else {
            mCurrentRequest = new AttributesAvailableRequest(categoryId,
                catalog.getSelectedYear().getValueName(), catalog.getSelectedVersion().getValueId());
          }

          // One key per category, year and version; the version part is empty for the year-only request.
          String cacheKey = String.format("%s_%s_%s_%s", REQUEST_CATALOG, categoryId,
              catalog.getSelectedYear().getValueName(),
              catalog.getSelectedVersion() == null ? "" : catalog.getSelectedVersion().getValueId());
          // For example, category C, year name Y and version V give REQUEST_CATALOG_C_Y_V. With no
          // version, the key ends in an underscore.
          getSpiceManager().execute(mCurrentRequest, cacheKey, 60000L, requestListener);
        }
      }
    }
  };

  public String getCacheKey(String tag, String publicationId) {
    return tag + publicationId;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "onActivityResult - requestCode=" + requestCode
      + " - resultCode=" + resultCode
      + " - intent=" + (data != null ? data.toString() : "null"));
    switch (requestCode) {
      // This request code is handled here as the under-review payment result; every other code
      // goes to the superclass.
      case 1226:
        onUnderReviewPaymentResult(resultCode, data);
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Turns the payment screen's result into a checkout collection and opens the detail screen of
   * the item just listed. A cancel becomes a new collection with status "canceled"; any other
   * result code takes the collection from the intent extra.
   */
  private void onUnderReviewPaymentResult(int resultCode, Intent data) {
    CheckoutCollection cancelledCollection = null;

    if ((resultCode == Activity.RESULT_CANCELED)){
      cancelledCollection = new CheckoutCollection();
      cancelledCollection.setCollectionStatus("canceled");

    } else {
      cancelledCollection = (CheckoutCollection) data.getSerializableExtra("EXTRA_CHECKOUT_COLLECTION");
    }

    Intent myListingIntent = new Intent(getApplicationContext(), MyListingDetailActivity.class);
    myListingIntent.putExtra("EXTRA_ITEM_ID", getListedItem().getId());
    myListingIntent.putExtra("EXTRA_CHECKOUT_COLLECTION", cancelledCollection);
    startActivity(myListingIntent);
    // Finishing after startActivity takes this flow off the back stack, so Back on the detail
    // screen does not return to it.
    finish();
  }

  /**
   * Handles both kinds of request from CatalogRunnable: it stores the attributes on mList and
   * moves on. On failure it sets CatalogRunnable as the retry action.
   */
  public class AttributesAvailableRequestListener
      extends SYIGenericRequestListener<Attributes> {
    private boolean isAttributeRequest;

    public AttributesAvailableRequestListener(boolean isAttributeRequest) {
      this.isAttributeRequest = isAttributeRequest;
    }

    /**
     * After a year-only request, the chosen year is fixed. If the required list holds the
     * catalog's year attribute and that attribute's values include the selected year, the values
     * are cut to that one and the attribute moves from required to fixed. Both lookups use
     * indexOf, so they rely on Attribute.equals. The selected year is matched through a new
     * Attribute that holds only its value id.
     */
    private void updateYearAttribute(final Attributes attributes) {
      ArrayList<Attribute> requiredAttributes = attributes.getRequired();
      if (requiredAttributes != null) {
        Attribute yearRequiredAttribute =
            mList.getCatalog().getYearsAvailable();

        Attribute yearSelectedAttribute = new Attribute();
        yearSelectedAttribute.setId(mList.getCatalog().getSelectedYear().getValueId());

        int indexYear = requiredAttributes.indexOf(yearRequiredAttribute);

        if (indexYear != -1) {
          // el indexYear es el resultante de la búsqueda de year en el listado de attributos
          // lo que significa que el año tiene valores disponibles con los que comparar el year seleccionado
          yearRequiredAttribute = requiredAttributes.get(indexYear);

          int indexYearSelected =
              yearRequiredAttribute.getValues().indexOf(yearSelectedAttribute);

          if (indexYearSelected != -1) {

            // The matching element from the list is kept, not the probe, so the full value object
            // stays.
            yearSelectedAttribute = yearRequiredAttribute.getValues().get(indexYearSelected);
            yearRequiredAttribute.getValues().clear();
            yearRequiredAttribute.getValues().add(yearSelectedAttribute);

            requiredAttributes.remove(indexYear);
            attributes.getFixed().add(yearRequiredAttribute);
          }
        }
      }
    }

    @Override
    public void onClientRequestFailure(SpiceException spiceException) {
      super.onClientRequestFailure(spiceException);
      // A cancelled request shows no error. Any other failure shows a fullscreen error whose retry
      // reruns CatalogRunnable.
      if (!(spiceException instanceof RequestCancelledException)) {
        runnableToExecuteOnError = CatalogRunnable;
        showFullscreenError(null, true);
      }
    }

    @Override
    public void onClientRequestSuccess(Attributes attributes) {

      super.onClientRequestSuccess(attributes);
      // Nothing is stored or advanced unless shouldIgnoreResponse lets this response through.
      if (!shouldIgnoreResponse(attributes)) {
        if (isAttributeRequest) {
          // Year-only request: record the year used and fix it among the attributes. Version
          // request: record the version used.
          mList.getCatalog().setUsedYear(mList.getCatalog().getSelectedYear());
          updateYearAttribute(attributes);
        } else {
          mList.getCatalog().setUsedVersion(mList.getCatalog().getSelectedVersion());
        }

        mList.setItemAttributes(attributes);
        onShowNextStep();
      }
    }

    @Override
    public void onRequestNotFound() {
      // nothing to do here, implementation required by extended class
    }
  }

  /**
   * Receives the categories search result, stores it and the detected leaf on mList, and moves on.
   * Two server error codes switch to browsing the category tree instead.
   */
  private class CategoriesSearchRequestListener extends SYIGenericRequestListener<CategoriesSearch> {
    public CategoriesSearchRequestListener(boolean mustCheckIfPending) {
      super(mustCheckIfPending);
    }

    @Override
    public void onClientRequestFailure(SpiceException spiceException) {
      super.onClientRequestFailure(spiceException);
      if (!(spiceException instanceof RequestCancelledException)) {
        // Error codes not_found and invalid_vertical start the category tree flow. A missing body,
        // any other code or a parse error falls through to the fullscreen error, which retries the
        // search.
        JSONObject errorJson = RetrofitUtil.parseErrorBody(spiceException);
        if (errorJson != null) {
          try {
            String errorString = errorJson.getString("error");
            if (errorString.equals("not_found") || errorString.equals("invalid_vertical")) {
              onStartCategoryTreeFlow(null, SellMotorsFlowActivity.this);
              return;
            }
          } catch (Exception exception) {
            // Continue to run fullscreen error
          }
        }
        runnableToExecuteOnError = CategoriesSearchRunnable;
        showFullscreenError(null, true);
      }
    }

    @Override
    public void onClientRequestSuccess(CategoriesSearch categoriesSearch) {
      super.onClientRequestSuccess(categoriesSearch);
      if (!shouldIgnoreResponse(categoriesSearch)) {
        mList.setCategoriesSearch(categoriesSearch);
        // Only a non-null detected leaf replaces mAutoDetectedLeaf and the selected category. The
        // search result itself is always stored, so a later run of CategoriesSearchRunnable moves
        // on without a new request.
        final Category detectedLeaf = categoriesSearch.getDetectedLeaf();
        if (detectedLeaf != null) {
          mAutoDetectedLeaf = detectedLeaf.getId();
          mList.setSelectedCategory(detectedLeaf);
        }

        onShowNextStep();
      }
    }

    @Override
    public void onRequestNotFound() {
      // Nothing to do here.
    }
  }
}

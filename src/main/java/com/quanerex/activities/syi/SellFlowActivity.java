/*
 * Runs a multi-step listing wizard inside one fragment container. Subclasses fill stepsOrder with
 * FlowStep entries, and onShowNextStep walks forward through that list, skipping any step whose
 * shouldShowStep rejects the current List draft. showStep then swaps in a fragment, opens a
 * dialog, or reflectively runs one of this class's Runnable fields that sends a RoboSpice request.
 * UI steps are pushed on stepsBackStack, which back navigation pops. The draft, listed Item, step
 * order, back stack, current step and the class name of any pending request are saved to the
 * Bundle and restored on recreation. Request listeners store results in mList or mListedItem and
 * advance the flow, with a 402 response parsed as a successful listing.
 */
package com.quanerex.activities.syi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.mylistings.modify.SellListingPricesDialog;
import com.quanerex.activities.syi.flow.FlowStep;
import com.quanerex.api.AbstractRequestListener;
import com.quanerex.api.BaseSpiceRequest;
import com.quanerex.api.items.ItemRequest;
import com.quanerex.api.users.UserRequests;
import com.quanerex.dto.generic.Category;
import com.quanerex.dto.generic.Phone;
import com.quanerex.dto.item.Item;
import com.quanerex.dto.mylistings.ListDecorator;
import com.quanerex.dto.mylistings.Listing;
import com.quanerex.dto.mylistings.ListingItemField;
import com.quanerex.dto.mylistings.ListingResultInfo;
import com.quanerex.dto.syi.Attributes;
import com.quanerex.dto.syi.AttributesRequests;
import com.quanerex.dto.syi.CategoriesSearch;
import com.quanerex.dto.syi.ItemToList;
import com.quanerex.dto.syi.List;
import com.quanerex.dto.syi.ListingOptions;
import com.quanerex.dto.syi.PhotoItem;
import com.quanerex.dto.user.User;
import com.quanerex.framework.json.MLObjectMapper;
import com.quanerex.tracking.GAWrapper;
import com.quanerex.util.PermissionUtils;
import com.quanerex.util.RetrofitUtil;
import com.quanerex.util.SYIImageUtils;
import com.quanerex.util.SYIPictureUploader;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.splunk.mint.Mint;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Stack;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Subclasses supply the step list, the List instance, the vertical, the category screen class and
 * post tracking; everything else (navigation, requests, photo and category hand-offs) is driven
 * from here.
 */
public abstract class SellFlowActivity extends AbstractActivity implements SellListingPricesDialog.SellListingPricesDialogListener,
        PictureUploadDialogFragment.PictureUploadDialogListener, SelectPhotoDialogFragment.SelectPhotoListener, SellFlowListener {

    /**
     * Custom action set on the intent for MultipleSelectionGalleryActivity, sent together with a
     * MAX_SELECTION extra that holds the remaining photo slots.
     */
    private static final String ACTION_MULTIPLE_PICK = "ACTION_MULTIPLE_PICK";
    protected static final String MAX_SELECTION = "MAX_SELECTION";

    /**
     * Back-stack entry name given to replaceFragment for every step except the last, which gets
     * null instead.
     */
    protected static final String BACK_STACK = "BACK_STACK";
    protected static final String SAVED_LIST = "SAVED_LIST";
    /**
     * Written as true when a category listener was set at save time; this class writes the flag
     * but does not read it back.
     */
    protected static final String SAVED_RESTORE_CATEGORY_LISTENER = "SAVED_RESTORE_CATEGORY_LISTENER";
    /**
     * Fragment tags used with getFragment and replaceFragment; PHOTO_FRAGMENT is also how the
     * photo fragment is found to forward camera, gallery and path callbacks.
     */
    protected static final String CATEGORY_FRAGMENT = "CATEGORY_FRAGMENT";
    protected static final String TITLE_FRAGMENT = "TITLE_FRAGMENT";
    protected static final String PRICE_FRAGMENT = "PRICE_FRAGMENT";
    protected static final String PHOTO_FRAGMENT = "PHOTO_FRAGMENT";
    protected static final String REVIEW_FRAGMENT = "REVIEW_FRAGMENT";
    protected static final String DESCRIPTION_FRAGMENT = "DESCRIPTION_FRAGMENT";
    protected static final String LISTING_TYPE_FRAGMENT = "LISTING_TYPE_FRAGMENT";
    protected static final String CONGRATS_FRAGMENT = "CONGRATS_FRAGMENT";

    /**
     * Bundle keys used only by onSaveInstanceState and restoreFlowState.
     */
    private static final String SAVED_STEPS_ORDER = "SAVED_STEPS_ORDER";
    private static final String SAVED_BACK_STACK = "SAVED_BACK_STACK";
    private static final String SAVED_ACTUAL_STEP = "SAVED_ACTUAL_STEP";
    private static final String SAVED_LISTED_ITEM = "SAVED_LISTED_ITEM";

    protected static final String FIELD_TO_MODIFY_TITLE = "title";
    protected static final String FIELD_TO_MODIFY_PRICE = "price";
    protected static final String FIELD_TO_MODIFY_DESCRIPTION = "description";
    protected static final String FIELD_TO_MODIFY_PICTURES = "pictures";

    /**
     * Holds the class name of the in-flight request, which restoreSpiceRequests compares against
     * known request classes to restart it.
     */
    private static final String SAVED_CURRENT_REQUEST = "SAVED_CURRENT_REQUEST";
    private static final String SAVED_FIELD_TO_MODIFY = "SAVED_FIELD_TO_MODIFY";

    /**
     * When EXTRA_ITEM_TO_MODIFY is present, onCreate builds the modify flow for the field in
     * EXTRA_FIELD_TO_MODIFY instead of the normal flow.
     */
    public static final String EXTRA_ITEM_TO_MODIFY = "EXTRA_ITEM_TO_MODIFY";
    public static final String EXTRA_FIELD_TO_MODIFY = "EXTRA_FIELD_TO_MODIFY";

    /**
     * Result extra carrying the Listing returned by a successful modify request.
     */
    public static final String EXTRA_MODIFIED_LISTING = "EXTRA_MODIFIED_LISTING";

    /**
     * RoboSpice cache keys; the attributes key gets the category id appended so each category is
     * cached separately.
     */
    private static final String REQUEST_LISTING_OPTIONS = "REQUEST_LISTING_OPTIONS";
    private static final String REQUEST_LIST_ITEM = "REQUEST_LIST_ITEM";
    private static final String REQUEST_ATTRIBUTES = "REQUEST_ATTRIBUTES";

    /**
     * HTTP 402; the list and modify listeners treat a response with this status as a success whose
     * body is the item.
     */
    private static final int PAYMENT_REQUIRED_STATUS_CODE = 402;

    /**
     * The draft being built; every step and request reads and writes it, and it is saved whole to
     * the Bundle.
     */
    protected List mList;
    protected Item mListedItem;
    /**
     * Must be the same instance that sits in stepsOrder, because getLastStep and onPreviousStep
     * compare steps with ==; restoreFlowState maps deserialized steps back to those instances for
     * this reason.
     */
    protected FlowStep mActualStep;
    /**
     * Fragment of the current UI step, asked first on back presses and given listing-price dialog
     * callbacks; null while an API-call step runs.
     */
    protected AbstractBackFragment currentFragment;
    protected Vertical mCurrentVertical;
    /**
     * Retry action returned by getErrorCallback; each failing listener sets it to its own Runnable
     * before showing the fullscreen error.
     */
    protected Runnable runnableToExecuteOnError = null;
    /**
     * When set, a chosen category is delivered to this listener instead of advancing the flow;
     * restartFlow clears it.
     */
    protected CategorySelectionListener mCategoryListener;

    /**
     * Non-null from the moment a request is sent until its listener reports back; processBack
     * blocks while it is a list or modify request and cancels it otherwise.
     */
    protected BaseSpiceRequest mCurrentRequest;
    protected ListingItemField mFieldToModify;

    private static final int CATEGORIES_REQUEST_CODE = 575;
    /**
     * -1 means no pending result; onActivityResult stores the category result here and in
     * intentToProcess so onResume handles it after the fragments are back.
     */
    protected int requestCodeToProcess = -1;
    protected Intent intentToProcess = null;

    /**
     * Only UI steps are pushed, in showStep, so the top is always the last screen shown; going
     * back pops it and peeks the one beneath.
     */
    protected Stack<FlowStep> stepsBackStack = new Stack<FlowStep>();
    protected LinkedList<FlowStep> stepsOrder = new LinkedList<FlowStep>();

    public interface CategorySelectionListener {
        public void onCategorySelected(Category category);
    }

    public interface SellPhotoSelectListener {
        public void onPhotoFileCreated(String newPhotoPath);
    }

    public enum Vertical {
        MOTORS("MOT");

        private String key;

        Vertical(String key) {
            this.key = key;
        }

        public String getName() {
            return key;
        }

        /**
         * Linear scan over the constants comparing key to each one's key; for example "MOT"
         * returns MOTORS, and a key with no match returns null.
         */
        public static Vertical getVerticalByKey(String key) {
            Vertical result = null;
            for (Vertical value : Vertical.values()) {
                if (key.equals(value.key)) {
                    result = value;
                }
            }
            return result;
        }
    }

    /**
     * Build the flow that this application would use, called in the onCreate
     * when there is no savedInstanceState
     */
    protected abstract void buildFlow();

    /**
     * Build the flow that is used when modifying data on the current selected
     * Item.
     *
     * @param field the field that the user has requested to modify
     */
    protected abstract void buildModifyFlow(ListingItemField field);

    /**
     * Used to get a new instance of the List class for the actual flow
     *
     * @return a new instance of the List object
     */
    protected abstract List getNewListInstance();

    /**
     * Used to set the current Vertical type in the mCurrentVertical field
     */
    protected abstract void setCurrentVertical();

    /**
     * Used to get the classname for the Category List class that should be
     * called
     */
    protected abstract Class getCategoryListingClass(String categoryId);

    /**
     * File.createTempFile puts random characters between the "IMG_<timestamp>_" prefix and ".jpg",
     * so two captures in the same second still get distinct files in the album directory.
     */
    protected File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName, ".jpg",
                SYIImageUtils.getAlbumDir(this));
        return image;
    }

    protected List getListInstance() {
        return mList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_fragment_container_template);
        getSupportActionBar().setTitle(R.string.syi_default_title);
        // Called before the draft is created or restored, so mCurrentVertical is set before any
        // step or request reads it.
        setCurrentVertical();


        // A null Bundle means a fresh start: build the flow and show its first step; otherwise the
        // fragment manager restores the fragments and only the flow state needs rebuilding.
        if (savedInstanceState == null) {
            mList = getNewListInstance();
            // The seller comes from the "SELLER" extra and may be null; getSellerPhone handles
            // that case.
            mList.setSeller((User) getIntent().getSerializableExtra("SELLER"));
            //Verify if we are modifying an Item
            Item selectedItem = (Item) getIntent().getSerializableExtra(EXTRA_ITEM_TO_MODIFY);
            if (selectedItem != null) {
                getSupportActionBar().setTitle(R.string.syi_modify_title);
                // The decorator fills the new draft from the existing item for the chosen field,
                // and mListedItem keeps the original item for later steps.
                ListDecorator decorator = new ListDecorator(mList);
                mFieldToModify = (ListingItemField) getIntent().getSerializableExtra(EXTRA_FIELD_TO_MODIFY);
                mList = decorator.decorate(selectedItem, mFieldToModify);
                mListedItem = selectedItem;
                buildModifyFlow(mFieldToModify);
            } else {
                buildFlow();
            }
            // buildFlow or buildModifyFlow must add at least one step, since LinkedList.getFirst
            // throws NoSuchElementException on an empty list.
            mActualStep = getFirstStep();
            showStep();
        } else {
            // on this case fragments are restored by themselves
            restoreFlowState(savedInstanceState);
        }

        // Side navigation is enabled only on the final step, the same rule showSellFragment
        // applies when it shows a step.
        if (getActualStep() == getLastStep()) {
            setSideNavigationStatus(true);
        } else {
            setSideNavigationStatus(false);
        }
    }

    /**
     * The order matters: stepsOrder is restored first because every later step is mapped by name
     * onto its instances, and the draft is in place before restoreSpiceRequests reruns a request
     * that reads it.
     */
    protected void restoreFlowState(Bundle savedInstanceState) {
        Serializable savedSteps = savedInstanceState.getSerializable(SAVED_STEPS_ORDER);
        // A LinkedList is used as is, since those steps are the reference instances; any other
        // form is copied one by one through getCurrentFlowStep.
        if (savedSteps instanceof LinkedList) {
            stepsOrder = (LinkedList<FlowStep>) savedSteps;
        } else {
            // the saved steps may come back as an ArrayList
            ArrayList<FlowStep> tempArray = (ArrayList<FlowStep>) savedSteps;
            stepsOrder = new LinkedList<FlowStep>();
            for (int i = 0, len = tempArray.size(); i < len; i++) {
                FlowStep currentStep = tempArray.get(i);
                stepsOrder.add(getCurrentFlowStep(currentStep));
            }
        }

        // Whether it comes back as a Stack or a list, every entry is replaced by the stepsOrder
        // instance with the same name, keeping bottom-to-top order.
        savedSteps = savedInstanceState.getSerializable(SAVED_BACK_STACK);
        if (savedSteps instanceof Stack) {
            stepsBackStack = (Stack<FlowStep>) savedSteps;
            for (int i = 0, len = stepsBackStack.size(); i < len; i++) {
                stepsBackStack.set(i, getCurrentFlowStep(stepsBackStack.get(i)));
            }
        } else {
            // the saved back stack may come back as an ArrayList
            ArrayList<FlowStep> tempArray = (ArrayList<FlowStep>) savedSteps;
            stepsBackStack = new Stack<FlowStep>();
            for (int i = 0, len = tempArray.size(); i < len; i++) {
                FlowStep currentStep = tempArray.get(i);
                stepsBackStack.push(getCurrentFlowStep(currentStep));
            }
        }

        mActualStep = (FlowStep) savedInstanceState.getSerializable(SAVED_ACTUAL_STEP);
        // Remapped so == checks against getFirstStep and getLastStep still work after
        // deserialization.
        mActualStep = getCurrentFlowStep(mActualStep);
        mList = (List) savedInstanceState.get(SAVED_LIST);
        mListedItem = (Item) savedInstanceState.get(SAVED_LISTED_ITEM);
        // Rebinds currentFragment to the restored fragment of the current step, or to null for an
        // API-call step.
        fillCurrentFragmentFromPeek();

        mFieldToModify = (ListingItemField) savedInstanceState.getSerializable(SAVED_FIELD_TO_MODIFY);
        // A non-null saved field means the modify flow was active, so the modify title is
        // restored.
        if (mFieldToModify != null) {
            getSupportActionBar().setTitle(R.string.syi_modify_title);
        }
        restoreSpiceRequests(savedInstanceState.getString(SAVED_CURRENT_REQUEST));
    }

    /**
     * Returns the first step in stepsOrder whose name equals the argument's name, or the argument
     * itself when no name matches or it is null.
     */
    private FlowStep getCurrentFlowStep(FlowStep newStep) {
        FlowStep finalResultStep = newStep;
        for (FlowStep currentStep : stepsOrder) {
            if (newStep != null && currentStep.getName().equals(newStep.getName())) {
                finalResultStep = currentStep;
                break;
            }
        }
        return finalResultStep;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(SAVED_LIST, mList);
        outState.putSerializable(SAVED_LISTED_ITEM, mListedItem);

        // Only the request's class name is kept; the request is rebuilt from the restored draft
        // rather than serialized.
        if (mCurrentRequest != null) {
            outState.putString(SAVED_CURRENT_REQUEST, mCurrentRequest.getClass().getName());
        }

        outState.putSerializable(SAVED_BACK_STACK, stepsBackStack);
        outState.putSerializable(SAVED_ACTUAL_STEP, mActualStep);
        outState.putSerializable(SAVED_STEPS_ORDER, stepsOrder);
        outState.putSerializable(SAVED_FIELD_TO_MODIFY, mFieldToModify);
        outState.putBoolean(SAVED_RESTORE_CATEGORY_LISTENER, mCategoryListener != null);
        super.onSaveInstanceState(outState);
    }

    /*  Activity result always is received before Resume.
     *  If activities that are started with startActivityForResult leaves the stack memory
     *  on recreate onResume have a null value. This variables helps us to keep the data
     *  received on onActivityResult for later use.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Prepare to process result for CategorySearch
        if (requestCode == CATEGORIES_REQUEST_CODE) {
            // Only stored here; onResume applies it, because onActivityResult runs before onResume
            // and the flow may not be ready yet.
            if (resultCode == RESULT_OK) {
                requestCodeToProcess = CATEGORIES_REQUEST_CODE;
                intentToProcess = intent;
            } else {
                //User went back without selecting a category
                if (mList.getCategoriesSearch() == null) {
                    mActualStep = getLastPushedStep();
                    fillCurrentFragmentFromPeek();
                }
            }

        } else {
            // All other request codes, including camera and gallery, go to the photo fragment,
            // which already knows the capture path from onPhotoFileCreated.
            getFragment(SellAbstractPhotoSelectFragment.class, PHOTO_FRAGMENT).onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (requestCodeToProcess != -1) {
            switch (requestCodeToProcess) {
                case CATEGORIES_REQUEST_CODE:
                    if (intentToProcess != null) {
                        Category leaf = (Category) intentToProcess.getSerializableExtra("SYI_SELECTED_CAT_ID");
                        // Choosing a different leaf than the one already on the item drops the old
                        // attributes, so AttributesRunnable fetches them again for the new
                        // category.
                        if ((mList.getItemToList().getCategoryId() != null) && !leaf.getId().equals(mList.getItemToList().getCategoryId())) {
                            clearAttributes();
                        }
                        if (mList.getCategoriesSearch() == null) {
                            mList.setCategoriesSearch(new CategoriesSearch());
                        }
                        mList.getCategoriesSearch().setDetectedLeaf(leaf);
                        // if there is a callback instance (mostly those that comes from the
                        // onCategorySelected interface) we will call it's onCategorySelected
                        // method
                        if (mCategoryListener == null) {
                            onShowNextStep();
                        } else {
                            mCategoryListener.onCategorySelected(leaf);
                        }
                        // Both are cleared after use so a later resume does not handle the same
                        // result twice.
                        intentToProcess = null;
                        requestCodeToProcess = -1;
                    }
                    break;
                default:
            }
        }
    }

    @Override
    public void onBackPressed() {
        // processBack returns true when it consumed the press; otherwise the default handling
        // runs.
        if (!processBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when back was consumed. While a list or modify request is running it always
     * consumes. An error view is removed and the step rolls back to the last UI step. Otherwise
     * any other request is cancelled and the current fragment decides: HANDLED consumes,
     * FINISH_FLOW finishes, AVOID_STEP falls through to super.onBackPressed, and any other result
     * steps back, consuming only when the activity finished.
     */
    private boolean processBack() {

        // While an item is being listed or modified, back is consumed without any action
        if (mCurrentRequest == null
                || (!mCurrentRequest.getClass().equals(ItemRequest.ListItem.class) && !mCurrentRequest
                .getClass().equals(ItemRequest.ModifyItem.class))) {
            if (isShowingErrorView()) {
                removeErrorView();
                mActualStep = getLastPushedStep();
            } else {
                if (mCurrentRequest != null) {
                    getSpiceManager().cancel(mCurrentRequest);
                }
                mCurrentRequest = null;
                if (currentFragment != null) {
                    AbstractBackFragment.BackResult result = currentFragment.onBackPressed();
                    if (result == AbstractBackFragment.BackResult.HANDLED) {
                        return true;
                    } else if (result == AbstractBackFragment.BackResult.FINISH_FLOW) {
                        finish();
                        return true;
                    } else if (result != AbstractBackFragment.BackResult.AVOID_STEP) {
                        // the activity was finished when there is no previous step
                        return onPreviousStep() == null;
                    }
                } else {
                    // With no fragment (an API-call step), the press is consumed only when the
                    // step it returns to is an API call.
                    FlowStep peekStep = onPreviousStep();
                    if (peekStep != null && peekStep.getType() == FlowStep.StepType.APICALL) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Restarts the request whose class name was saved; only listing options, item listing and
     * attributes requests are matched, and any other name does nothing.
     */
    protected void restoreSpiceRequests(String currentRequest) {
        if (currentRequest != null) {
            if (currentRequest.equalsIgnoreCase(UserRequests.ListingOptionsRequest.class.getName())) {
                ListingOptionsRunnable.run();
            } else if (currentRequest.equalsIgnoreCase(ItemRequest.ListItem.class.getName())) {
                ItemListRunnable.run();
            } else if (currentRequest.equalsIgnoreCase(AttributesRequests.AttributesRequest.class.getName())) {
                AttributesRunnable.run();
            }
        }
    }

    /**
     * On the last step the fragment back stack is cleaned and null is passed as the back-stack
     * name; other steps are added under BACK_STACK.
     */
    private <S extends AbstractSellFragment> S showSellFragment(Class<S> clase, String stepTag) {
        String backStack = BACK_STACK;
        FlowStep currentStep = getActualStep();
        if (currentStep == getLastStep()) {
            setSideNavigationStatus(true);
            cleanBackStack(backStack);
            backStack = null;
        } else {
            setSideNavigationStatus(false);
        }

        AbstractSellFragment fragment = getFragment(clase, stepTag);
        replaceFragment(R.id.fragment_container, fragment, stepTag, backStack);
        return clase.cast(fragment);
    }

    private FlowStep getFirstStep() {
        return stepsOrder.getFirst();
    }

    private FlowStep getLastStep() {
        return stepsOrder.getLast();
    }

    /**
     * Stack.peek throws EmptyStackException when no UI step has been pushed yet.
     */
    protected FlowStep getLastPushedStep() {
        return stepsBackStack.peek();
    }

    protected final FlowStep getActualStep() {
        return mActualStep;
    }

    /**
     * getDeclaredField sees only the class's own fields, so the search climbs superclasses; the
     * Runnable fields live in SellFlowActivity while getClass() returns the subclass.
     */
    private static Field getField(Class clz, String fieldName) throws NoSuchFieldException {
        try {
            return clz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException nsfe) {
            Class<?> clazz = clz.getSuperclass();
            if (clazz != null) {
                return getField(clazz, fieldName);
            }
            throw nsfe;
        }
    }

    /**
     * This allows the sub class to add extra data to the fragment class before it gets added to the
     * fragment container.
     * @param fragment the actual unstarted fragment
     * @param step step code that identifies the actual step being taken
     */
    protected void setStepExtraData(AbstractSellFragment fragment, FlowStep.StepName step) {}


    /**
     * Only PRE_CONGRATS has a dialog: a non-cancelable upload progress dialog, with the shared
     * uploader retried after errors or started fresh, and the outcome arriving through
     * onPicturesUploaded or onPicturesCancelled.
     */
    protected void showFlowDialog(FlowStep.StepName stepName){
        switch(stepName) {
            case PRE_CONGRATS:
                SYIPictureUploader uploader = SYIPictureUploader.getInstance();
                PictureUploadDialogFragment pictureDialog = new PictureUploadDialogFragment();
                pictureDialog.setCancelable(false);
                pictureDialog.show(getSupportFragmentManager(),
                        "PICTURE_UPLOAD_PROGRESS_DIALOG");
                // Only start the upload process if it isn't already running
                if(!uploader.isUploadingPictures()) {
                    // Start / Retry process
                    if (uploader.hasErrors()) {
                        uploader.retry();
                    } else {
                        uploader.post();
                    }
                }
                break;
        }
    }

    protected void showStep() {
        // Hides the keyboard after a 500 ms delay, checking focus again inside the Runnable
        // because it may have changed in the meantime.
        if (getCurrentFocus() != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        if (getCurrentFocus() != null) {
                            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                }
            }, 500);
        }

        FlowStep currentStep = getActualStep();
        switch (currentStep.getType()) {
            case UI:
                AbstractSellFragment fragment = showSellFragment(currentStep.getStepClass(), currentStep.getStepTag());
                ListingItemField fieldToModify = currentStep.getFieldToModify();
                if (fieldToModify != null) {
                    fragment.setFieldToModify(fieldToModify);
                }
                setStepExtraData(fragment, currentStep.getName());
                currentFragment = fragment;
                // Only UI steps are pushed, so dialog and API-call steps are never returned to by
                // back navigation.
                stepsBackStack.push(currentStep);
                break;
            case DIALOG:
                showFlowDialog(currentStep.getName());
                break;
            case APICALL:
                // The step names a Runnable field of this activity, run it
                try {
                    Class<?> clazz = getClass();
                    // The step's apiCallRunnable is a field name such as "ItemListRunnable"; its
                    // value is read reflectively and run on the main thread.
                    Field runnableField = getField(clazz, currentStep.getApiCallRunnable());
                    runnableField.setAccessible(true);
                    Runnable runnableToRun = (Runnable) runnableField.get(this);
                    runnableToRun.run();
                } catch (Exception e) {
                    // the step is skipped if its runnable can't be found
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the current step unchanged when it is already last. Otherwise it moves forward one
     * index at a time until shouldShowStep accepts: with [A, B, C] at A and B rejecting the draft,
     * the result is C.
     */
    private FlowStep getNextStep() {
        FlowStep actualStep = getActualStep();
        if (getLastStep() != actualStep) {

            boolean ok = false;
            while (!ok) {// search while the next step has to be performed or not
                actualStep = stepsOrder.get(stepsOrder.indexOf(actualStep) + 1);
                if (actualStep.shouldShowStep(mList, this)) {
                    ok = true;
                }
            }
        }
        return actualStep;
    }

    @Override
    public final void onShowNextStep() {
        currentFragment = null;

        mActualStep = getNextStep();
        showStep();
    }

    /**
     * Dialog steps leave currentFragment as it was; UI steps fetch their fragment by class and
     * tag, and API-call steps clear it.
     */
    private void fillCurrentFragmentFromPeek() {
        FlowStep step = getActualStep();
        switch (step.getType()) {
            case UI:
                currentFragment = (AbstractSellFragment) getFragment(step.getStepClass(), step.getStepTag());
                break;
            case APICALL:
                currentFragment = null;
                break;
        }
    }

    /**
     * Pops the current UI step and makes the one beneath it current. With a back stack of [title,
     * price] at price, it pops price, returns title and rebinds its fragment. On the first step,
     * with an empty stack, or when the pop empties the stack, it finishes and returns null.
     */
    private FlowStep onPreviousStep() {
        FlowStep initStep = getFirstStep();
        FlowStep actualStep = getActualStep();
        FlowStep result = null;
        if ((actualStep != initStep) && !stepsBackStack.isEmpty()) {
            // Cases that go back actual flow from back stack
            stepsBackStack.pop();
            if (stepsBackStack.isEmpty()) {
                // If we pop and stack is empty it means that we should finish the activity
                finish();
            } else {
                mActualStep = getLastPushedStep();
                fillCurrentFragmentFromPeek();
                result = mActualStep;
            }
        } else {
            // on the first step or with an empty back stack, close the activity
            finish();
        }
        return result;

    }

    @Override
    public void clearSession() {
        mList.clearSession();
    }

    @Override
    public void clearAttributes() {
        // Both calls on the draft are made so its attributes are cleared completely before a new
        // category is used.
        this.mList.setItemAttributes(null);
        this.mList.removeItemAttribuets();
    }

    @Override
    public void onStartCategoryTreeFlow(String selectedCatId, CategorySelectionListener listener) {
        mCategoryListener = listener;
        Intent categoryListingIntent = new Intent(SellFlowActivity.this,
                getCategoryListingClass(selectedCatId));
        if (selectedCatId != null) {
            categoryListingIntent.putExtra("SYI_CAT_ID", selectedCatId);
        }
        startActivityAsModal(categoryListingIntent, CATEGORIES_REQUEST_CODE);
    }

    @Override
    public ItemToList getItemToList() {
        return mList.getItemToList();
    }

    @Override
    public ListingOptions getListingOptions() {
        return mList.getListingOptions();
    }

    @Override
    public Item getListedItem() {
        return mListedItem;
    }

    @Override
    public Attributes getItemAttributes() {
        return this.mList.getItemAttributes();
    }

    @Override
    public void setItemAttributes(Attributes attrs) {
        this.mList.setItemAttributes(attrs);
    }

    @Override
    public Vertical getCurrentVertical() {
        return this.mCurrentVertical;
    }

    @Override
    public void restartFlow() {
        mCategoryListener = null;
        mListedItem = null;
        mList.clearSession();
        stepsBackStack.clear();
        mActualStep = getFirstStep();
        showStep();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == SelectPhotoDialogFragment.REQUEST_CODE_TAKE_PHOTO) {
            onTakePhoto(SelectPhotoDialogFragment.REQUEST_CODE_TAKE_PHOTO);
        }
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == SelectPhotoDialogFragment.REQUEST_CODE_GALLERY) {
            onSelectPictureFromGallery(SelectPhotoDialogFragment.REQUEST_CODE_GALLERY);
        }

    }

    @Override
    public void onPhotoDialogOptionSelected(int requestCode) {

        if (requestCode == SelectPhotoDialogFragment.REQUEST_CODE_TAKE_PHOTO) {
            if (PermissionUtils.verifyCameraPermission(this) == PackageManager.PERMISSION_GRANTED) {
                onTakePhoto(requestCode);
            } else {
                PermissionUtils.requestCameraPermission(this, SelectPhotoDialogFragment.REQUEST_CODE_TAKE_PHOTO);
            }
        } else {
            if (PermissionUtils.verifyGalleryPermission(this) == PackageManager.PERMISSION_GRANTED) {
                onSelectPictureFromGallery(requestCode);
            } else {
                PermissionUtils.requestGalleryPermission(this, SelectPhotoDialogFragment.REQUEST_CODE_GALLERY);
            }
        }
    }

    /**
     * The photo fragment gets the file path before the camera starts, because the capture intent
     * only writes to that file and the fragment reads it when the result is forwarded.
     */
    protected void onTakePhoto(int requestCode) {

        // Launch camera to take a picture
        Intent takePictureIntent = new Intent();
        try {
            File photoFile = createImageFile();
            getFragment(SellAbstractPhotoSelectFragment.class, PHOTO_FRAGMENT)
                    .onPhotoFileCreated(photoFile.getPath());
            takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(photoFile));

        } catch (IOException ex) {
            // The photo file could not be created
            return;
        }
        startActivityForResult(takePictureIntent, requestCode);
    }

    private void onSelectPictureFromGallery(int requestCode) {
        // Launch gallery to select an existing picture
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), MultipleSelectionGalleryActivity.class);
        intent.setAction(ACTION_MULTIPLE_PICK);
        intent.putExtra(MAX_SELECTION, getMaxQuantitySelection());
        startActivityForResult(intent, requestCode);
    }

    /*
     *   Max quantity for dialogs when camera or gallery has been called from PhotoFragment. (with + button).
     */
    protected int getMaxQuantitySelection() {
        int intTotalPhotos = 0;
        SellAbstractPhotoSelectFragment fragmentFrom = getFragment(SellAbstractPhotoSelectFragment.class, PHOTO_FRAGMENT);
        if (fragmentFrom != null) {
            intTotalPhotos = getFragment(SellAbstractPhotoSelectFragment.class, PHOTO_FRAGMENT).getVerticalMaxPhotosCount()
                    - getFragment(SellAbstractPhotoSelectFragment.class, PHOTO_FRAGMENT).getPhotoList().size();
        }
        return intTotalPhotos;
    }

    @Override
    protected Runnable getErrorCallback() {
        return runnableToExecuteOnError;
    }

    /**
     * Base for all flow listeners: clears mCurrentRequest and the RoboSpice cache and hides the
     * progress overlay on every response, and decides whether subclasses should ignore a result.
     */
    public abstract class SYIGenericRequestListener<T> extends
            AbstractRequestListener<T> {

        /**
         * Keeps the last non-null result, so with checkPending set a later result is recognized as
         * a duplicate.
         */
        T pendingResult = null;
        boolean checkPending = false;
        boolean shouldIgnoreResponse = false;

        public SYIGenericRequestListener() {
            this.checkPending = false;
        }

        /**
         * When the checkPending flag is true, it will ignore the next incoming
         * pending results.
         */
        public SYIGenericRequestListener(boolean checkPending) {
            this.checkPending = checkPending;
        }

        /**
         * Default behavior is to always receive the incoming pending result,
         * this should be sobreescribed for add logic in order to ignore the
         * incoming pending results.
         */
        protected boolean shouldIgnoreResponse(T result) {
            return shouldIgnoreResponse;
        }

        /**
         * Must run before pendingResult is updated. With checkPending true, the first result sees
         * pendingResult null and is used; a second result then sees the first and is ignored. A
         * null result or a destroyed activity is always ignored.
         */
        private void setShouldIgnoreResponse(T result) {
            shouldIgnoreResponse = ((result == null)
                    || isActivityDestroyed()
                    || (result != null && checkPending && pendingResult != null));
        }

        @Override
        public void onClientRequestFailure(SpiceException spiceException) {
            // Clearing mCurrentRequest on failure lets processBack act again instead of blocking
            // back presses.
            getSpiceManager().removeAllDataFromCache();
            mCurrentRequest = null;
            hideProgressBarFadingContent();
        }

        @Override
        public void onClientRequestSuccess(T result) {
            setShouldIgnoreResponse(result);
            if (result != null) {
                pendingResult = result;
            }
            mCurrentRequest = null;
            hideProgressBarFadingContent();
            getSpiceManager().removeAllDataFromCache();
            // pendingResult stays null only when no non-null result has arrived, in which case
            // back handling runs as if the user had pressed back.
            if (pendingResult == null) {
                // Notice that processBack verify if mCurrentRequest != null
                processBack();
            }
        }
    }

    protected Runnable ListingOptionsRunnable = new Runnable() {
        @Override
        public void run() {
            removeErrorView();
            showProgressBarFadingContent();

            ListingOptionsRequestListener requestListener = new ListingOptionsRequestListener(false);
            // Runs as an API-call step; the 60000 ms value is the cache expiry in milliseconds,
            // though the base listener clears the cache after each response.
            mCurrentRequest = new UserRequests.ListingOptionsRequest(getItemToList(), mCurrentVertical, mList.isRecentOptIn());
            getSpiceManager().execute(mCurrentRequest,
                    REQUEST_LISTING_OPTIONS, 60000L,
                    requestListener);
        }
    };

    public class ListingOptionsRequestListener extends
            SYIGenericRequestListener<ListingOptions> {

        public ListingOptionsRequestListener(boolean checkPending) {
            super(checkPending);
        }

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onClientRequestFailure(SpiceException spiceException) {
            super.onClientRequestFailure(spiceException);
            if (!(spiceException instanceof RequestCancelledException)) {
                // Cancelled requests show no error; other failures set this Runnable as the retry
                // action first.
                runnableToExecuteOnError = ListingOptionsRunnable;
                showFullscreenError(null, true);
            }
        }

        @Override
        public void onClientRequestSuccess(ListingOptions result) {
            super.onClientRequestSuccess(result);
            if (!shouldIgnoreResponse(result)) {
                // Options are stored on the draft before advancing, so the following steps can
                // read them through getListingOptions.
                mList.setListingOptions(result);
                onShowNextStep();
            }
        }
    }

    protected Runnable ItemListRunnable = new Runnable() {
        @Override
        public void run() {
            removeErrorView();
            showProgressBarFadingContent();

            // Attach the uploaded pictures before posting
            getItemToList().setPictures(SYIPictureUploader.getInstance().getUploadedPictures());
            // Items Request
            ItemListRequestListener itemListener = new ItemListRequestListener(false);
            mCurrentRequest = new ItemRequest.ListItem(getItemToList());
            getSpiceManager().execute(mCurrentRequest, REQUEST_LIST_ITEM, 60000L,
                    itemListener);
        }
    };

    public class ItemListRequestListener extends SYIGenericRequestListener<Item> {

        public ItemListRequestListener(boolean checkPending) {
            super(checkPending);
        }

        @Override
        public void onRequestNotFound() {

        }

        /**
         * A 402 response body is read as an Item and passed to onClientRequestSuccess as if the
         * listing succeeded; any failure while reading it, including a missing response, falls
         * through to the normal error screen and crash log.
         */
        @Override
        public void onClientRequestFailure(SpiceException spiceException) {
            super.onClientRequestFailure(spiceException);
            if ((spiceException != null)
                    && (spiceException.getCause() instanceof RetrofitError)) {
                try {
                    RetrofitError error = (RetrofitError) spiceException.getCause();
                    if (error.getResponse().getStatus() == PAYMENT_REQUIRED_STATUS_CODE) {
                        JSONObject itemError = RetrofitUtil.parseErrorBody(spiceException);
                        ObjectMapper mapper = MLObjectMapper.getInstance();
                        Item listed = mapper.readValue(itemError.toString(), Item.class);
                        onClientRequestSuccess(listed);
                        return;
                    }
                } catch (Exception e) {
                    //nothing to do
                }
            }

            if (!(spiceException instanceof RequestCancelledException)) {
                runnableToExecuteOnError = ItemListRunnable;
                showFullscreenError(null, true);
                Mint.logException(spiceException);
            }
        }

        @Override
        public void onClientRequestSuccess(Item item) {
            super.onClientRequestSuccess(item);
            // Cancels uploads if running
            SYIPictureUploader.getInstance().cancel();
            if (!shouldIgnoreResponse(item)) {
                // mListedItem is set before advancing, so later steps can read it through
                // getListedItem, and the subclass tracks the post first.
                mListedItem = item;
                trackItemPostSuccess(item);
                onShowNextStep();
            }
        }
    }

    protected Runnable ItemModifyRunnable = new Runnable() {
        @Override
        public void run() {
            removeErrorView();
            showProgressBarFadingContent();

            ItemModifyRequestListener itemListener = new ItemModifyRequestListener(false);
            // Update pictures if changed
            if (SYIPictureUploader.getInstance().getUploadedPictures().length > 0) {
                getItemToList().setPictures(
                        SYIPictureUploader.getInstance().getUploadedPictures());
            }
            //Send the request to change the ItemToList
            mCurrentRequest = new ItemRequest.ModifyItem(getItemToList());
            getSpiceManager().execute(mCurrentRequest, REQUEST_LIST_ITEM, -1L,
                    itemListener);
        }
    };

    public class ItemModifyRequestListener extends
            SYIGenericRequestListener<ListingResultInfo> {

        public ItemModifyRequestListener(boolean checkPending) {
            super(checkPending);
        }

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onClientRequestFailure(SpiceException spiceException) {
            super.onClientRequestFailure(spiceException);
            if ((spiceException != null)
                    && (spiceException.getCause() instanceof RetrofitError)) {
                try {
                    RetrofitError error = (RetrofitError) spiceException.getCause();
                    if (error.getResponse().getStatus() == PAYMENT_REQUIRED_STATUS_CODE) {
                        JSONObject itemError = RetrofitUtil.parseErrorBody(spiceException);
                        ObjectMapper mapper = MLObjectMapper.getInstance();
                        Item listed = mapper.readValue(itemError.toString(), Item.class);
                        // The 402 item is wrapped in a ListingResultInfo so it takes the same
                        // success path as a normal modify response.
                        ListingResultInfo listingResultInfo = new ListingResultInfo();
                        listingResultInfo.setListedItem(new Listing());
                        listingResultInfo.getListedItem().setItem(listed);
                        onClientRequestSuccess(listingResultInfo);
                        return;
                    }
                } catch (Exception e) {
                    //nothing to do
                }
            }

            if (!(spiceException instanceof RequestCancelledException)) {
                runnableToExecuteOnError = ItemModifyRunnable;
                showFullscreenError(null, true);
                Mint.logException(spiceException);
            }
        }

        @Override
        public void onClientRequestSuccess(ListingResultInfo result) {
            super.onClientRequestSuccess(result);
            // Cancels uploads if running
            SYIPictureUploader.getInstance().cancel();
            if (!shouldIgnoreResponse(result)) {
                // Return the modified listing to the caller
                Intent intent = new Intent();
                intent.putExtra(EXTRA_MODIFIED_LISTING, result.getListedItem());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    protected Runnable AttributesRunnable = new Runnable() {
        @Override
        public void run() {
            removeErrorView();
            // Fetches only when the draft has no attributes, which clearAttributes ensures after a
            // category change; otherwise it advances at once. The cache key takes the category,
            // for example "REQUEST_ATTRIBUTES_42".
            if (getItemAttributes() == null) {
                showProgressBarFadingContent();
                AttributesRequestListener listener = new AttributesRequestListener();

                // Request the attributes for the item's category
                String categoryId = getItemToList().getCategoryId();
                mCurrentRequest = new AttributesRequests.AttributesRequest(categoryId);
                String attributesKey = String.format("%s_%s", REQUEST_ATTRIBUTES, categoryId);
                getSpiceManager().execute(mCurrentRequest, attributesKey, 60000L,
                        listener);
            } else {
                onShowNextStep();
            }

        }
    };

    /**
     * Uses the no-argument constructor, so checkPending is false and every non-null result is
     * applied.
     */
    public class AttributesRequestListener extends
            SYIGenericRequestListener<Attributes> {

        @Override
        public void onRequestNotFound() {

        }

        @Override
        public void onClientRequestFailure(SpiceException spiceException) {
            super.onClientRequestFailure(spiceException);
            if (!(spiceException instanceof RequestCancelledException)) {
                runnableToExecuteOnError = AttributesRunnable;
                showFullscreenError(null, true);
            }
        }

        @Override
        public void onClientRequestSuccess(Attributes result) {
            super.onClientRequestSuccess(result);
            if (!shouldIgnoreResponse(result)) {
                mList.setItemAttributes(result);
                onShowNextStep();
            }
        }
    }

    @Override
    public void onPicturesUploaded() {
        // When pictures finish uploading we move to items request
        onShowNextStep();
    }

    @Override
    public void onPicturesCancelled() {
        mActualStep = getLastPushedStep();
        fillCurrentFragmentFromPeek();

    }

    @Override
    public ArrayList<PhotoItem> getPhotoList() {
        return mList.getPhotoList();
    }

    @Override
    public Phone getSellerPhone() {
        Phone sellerPhone;
        if (mList.getSeller() == null) {
            sellerPhone = new Phone();
            sellerPhone.setAreaCode("");
            sellerPhone.setNumber("");
        } else {
            sellerPhone = mList.getSeller().getPhone();
        }
        return sellerPhone;
    }

    public User getSeller() {
        return mList.getSeller();
    }

    @Override
    public boolean isOnModifyFlow() {
        return mList.isOnModifyFlow();
    }

    protected void trackSYIView(String viewName) {
        GAWrapper.sendScreenHit(viewName, null);
    }

    /**
     * Called only from ItemListRequestListener on a successful, non-ignored listing, before the
     * flow advances.
     */
    protected abstract void trackItemPostSuccess(Item item);

    @Override
    public void onListingPricesConfirmed() {
        if (currentFragment instanceof SellListingPricesDialog.SellListingPricesDialogListener) {
            SellListingPricesDialog.SellListingPricesDialogListener dialog  = (SellListingPricesDialog.SellListingPricesDialogListener)currentFragment;
            dialog.onListingPricesConfirmed();
        }
    }

    @Override
    public void onListingPricesCancelled() {
        if (currentFragment instanceof SellListingPricesDialog.SellListingPricesDialogListener) {
            SellListingPricesDialog.SellListingPricesDialogListener dialog  = (SellListingPricesDialog
                    .SellListingPricesDialogListener)currentFragment;
            dialog.onListingPricesCancelled();
        }
    }
}

package com.quanerex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.quanerex.R;
import com.quanerex.activities.myaccount.RegisterAbstractActivity;
import com.quanerex.activities.myaccount.RegisterActivity;
import com.quanerex.adapters.SectionGroupAdapter;
import com.quanerex.adapters.SeparatedListAdapter;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.api.ServiceManager;
import com.quanerex.api.versions.VersionsService;
import com.quanerex.api.versions.VersionsServiceInterface;
import com.quanerex.aso.ASOManager;
import com.quanerex.components.NavigationController;
import com.quanerex.components.dialogs.CountryDialogFragment;
import com.quanerex.components.dialogs.LoginDialog;
import com.quanerex.components.dialogs.RegistrationPromptDialog;
import com.quanerex.dto.navigation.IntentExtra;
import com.quanerex.dto.navigation.Navigation;
import com.quanerex.dto.navigation.Section;
import com.quanerex.dto.navigation.SectionGroup;
import com.quanerex.dto.user.User;
import com.quanerex.framework.dejavu.MeliDejavuTracker;
import com.quanerex.services.CountryConfig;
import com.quanerex.services.MercadolibreRoboSpiceService;
import com.quanerex.tracking.AbstractGAWrapper;
import com.quanerex.tracking.DejavuGATracker;
import com.quanerex.tracking.FlurryWrapper;
import com.quanerex.tracking.GAWrapper;
import com.quanerex.util.LayoutUtil;
import com.quanerex.android.logging.Log;
import com.octo.android.robospice.SpiceManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

/**
 * Base screen for the app. It carries the current Flow key into every activity it starts, tracks
 * page views, builds the side drawer, and owns the error overlay and progress overlays. It also
 * drives the login and registration prompts and the app version check. setContentView must be
 * called before super.onCreate.
 */
public abstract class AbstractActivity extends ActionBarActivity implements VersionsServiceInterface,
		CountryDialogFragment.CountryDialogFragmentListener, LoginDialog.OnLoginDismissListener {

	// ----------------------------------------------------------------------------------------------
	// FINAL FIELDS
	// ----------------------------------------------------------------------------------------------
	public static final String LOGIN_SECTION_STACK = "LOGIN_SECTION_STACK";

	protected static final int GOOGLE_PLAY_SERVICES_REQUEST_CODE = 888;

	protected static final int REGISTER_ACTIVITY_RESULT = 232;


	/*
	* Lifecycle labels
	* */
	private static final String LIFECYCLE = "LIFE-CYCLE";
	private static final String ON_CREATE = "onCreate";
	private static final String ON_RESTORE_STATE = "onRestoreInstanceState";
	private static final String ON_SAVE_STATE = "onSaveInstanceState";
	private static final String ON_START = "onStart";
	private static final String ON_STOP = "onStop";
	private static final String ON_RESUME = "onResume";
	private static final String ON_PAUSE = "onPause";
	private static final String ON_DESTROY = "onDestroy";

	/**
	 * The Constant FLOW, used as key for the flow passed when saving
	 * AbstractActivity
	 */
	static final String FLOW = "FLOW";

	/**
	 * The Constant FLOW_KEY, used as extra for the flow passed when parsing the
	 * intent So it can be parsed in AbstractActivity's onCreate method
	 */
	static final String FLOW_KEY = "FLOW_KEY";

	/**
	 * The Constant ROTATED, used as key for the rotated value passed when
	 * saving AbstractActivity
	 */
	private static final String ROTATED = "ROTATED";


	/**
	 * The Constant SAVED_FULL_SCREEN_ERROR, used as key to save/restore that
	 * it's present error view on the screen (error overlay)
	 */
	private static final String SAVED_FULL_SCREEN_ERROR = "SAVED_FULL_SCREEN_ERROR";

	/**
	 * The Constant SAVED_FULL_SCREEN_ERROR_MESSAGE, used as key to
	 * save/restore the error message related to the error view (error overlay)
	 */
	private static final String SAVED_FULL_SCREEN_ERROR_MESSAGE = "SAVED_FULL_SCREEN_ERROR_MESSAGE";

	/**
	 * The Constant SAVED_FULL_SCREEN_ERROR_RETRY, used as key to restore the
	 * reload button of the fullscreen error
	 */
	private static final String SAVED_FULL_SCREEN_ERROR_RETRY = "SAVED_FULL_SCREEN_ERROR_RETRY";

	/**
	 * The Constant SAVED_LOGIN_REQUEST_CODE, used as key to save/restore the
	 * login request code
	 */
	private static final String SAVED_LOGIN_REQUEST_CODE = "SAVED_LOGIN_REQUEST_CODE";

	/**
	 * The Constant VERSION_CHECK_DATE, used to the check the expiration day for
	 * the version update dialog in the SharedPreferences
	 */
	private static final String VERSION_CHECK_DATE = "VERSION_CHECK_DATE";

	/**
	 * Uses the runtime subclass name, so lifecycle logs identify the concrete screen.
	 */
	protected final String TAG = getClass().getSimpleName();

	protected boolean mAnalyticsPageViewGenerated = false;

	protected LoginRequestCode mLoginRequestCode;

	private String mErrorMessage;

	private User mErrorUser;

	private ViewGroup mContainer;

	private Flow mFlow;

	private boolean mHasRotated;

	private boolean mShowProgressBar;

	private boolean mAsModal = false;

	/**
	 * -1 means no error overlay; onStart re-creates the overlay only for any other value.
	 */
	private int mErrorViewResId = -1;

	// Flag to know if its showing an error view
	// Commonly is used to know if error or response content it's showing
	private boolean mIsShowingErrorView = false;

	// Flag to know if the registration screen should be opened on resume
	private boolean shouldShowDefaultRegistration = false;

	// flag to know if the activity has been destroyed
	private boolean mActivityDestroyed = false;

	// flag to know if the activity has been resumed
	private boolean mActivityResumed = false;

	// Drawer stack section
	private Stack<Section> mLoginSectionStack = new Stack<Section>();

	// Drawer variables
	private DrawerLayout mDrawerLayout;

	private ListView mDrawerList;

	private ActionBarDrawerToggle mDrawerToggle;

	private String mTitle;

	private String mDrawerTitle;

	private SeparatedListAdapter mDrawerAdapter;

	private SpiceManager spiceManager = new SpiceManager(MercadolibreRoboSpiceService.class);

	private ProgressBar mIndeterminateProgressBar;

	private ProgressDialog mProgressDialog;

	private boolean fromEmailRecovery = false;

	/**
	 * Weak references let detached fragments be collected. Entries are only ever added, and
	 * cleared ones are skipped by getActiveFragments.
	 */
	List<WeakReference<Fragment>> fragList = new ArrayList<WeakReference<Fragment>>();

	private Runnable mCallback = null;

	private Handler handler = new Handler();

	private boolean mShowLoginAgain = false;

	private boolean mRegisterFromLogin = false;

	private String mRegisterValidationErrors;

	private boolean mShowReloadButton;

	protected SpiceManager getSpiceManager() {
		return spiceManager;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {

		fragList.add(new WeakReference<Fragment>(fragment));
	}

	/**
	 * Get active fragment string.
	 *
	 * @return active fragment or empty if active fragment is not found or is not visible
	 */
	public List<Fragment> getActiveFragments() {
		// Always returns a new list, never null; fragments that have been collected or are not
		// visible are left out.
		final ArrayList<Fragment> ret = new ArrayList<Fragment>();
		for (WeakReference<Fragment> ref : fragList) {
			final Fragment f = ref.get();
			if (f != null && f.isVisible()) {
				ret.add(f);
			}
		}
		return ret;
	}

	public void onDetachedDialog(AbstractDialogFragment abstractDialogFragment) {
		trackPage();
		trackFragments();
	}

	private void trackFragments() {
		final List<android.support.v4.app.Fragment> fragments = getActiveFragments();
		if (fragments != null) {
			for (final Fragment f : fragments) {
				if (f instanceof AbstractFragment && f.isVisible()) {
					((AbstractFragment) f).onDetachedDialog();
				}
			}
		}
	}

	/**
	 * Page views are skipped when the saved state came from an orientation change, so a rotation
	 * is not counted as a new view. Subclasses returning true from isActivityStartOverriden still
	 * get the Dejavu hit, but not the GA or Flurry calls.
	 */
	private void trackPage() {
		if (!hasRotated()) {

			MeliDejavuTracker.trackPage(this.getClass(), getFlow(), getDejavuSuffix(), getTrackingExtraParams());

			if (!isActivityStartOverriden()) {

				// other GA custom dimensions calls, must be added to this one
				GAWrapper.sendScreenHit(getClass(), getViewCustomDimensions());

				// start Flurry.
				FlurryWrapper.activityStart(this);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// If the drawer is open, hide action items related to the content view
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerList)) {

			// Hides every content action while the drawer is open; onDrawerClosed invalidates the
			// menu so they come back.
			for (int i = 0; i < menu.size(); i++) {

				menu.getItem(i).setVisible(Boolean.FALSE);
			}

		}

		return super.onPrepareOptionsMenu(menu);
	}

	protected boolean isActivityDestroyed() {

		return this.mActivityDestroyed;
	}

	protected boolean isActivityResumed() {

		return this.mActivityResumed;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The drawer toggle gets the first chance at the item; when it consumes it, result stays
		// true.
		boolean isDrawerToggle = mDrawerToggle.onOptionsItemSelected(LayoutUtil.getMenuItem(item));

		boolean result = true;
		if (!isDrawerToggle) {

			switch (item.getItemId()) {
			case android.R.id.home:
				if (NavUtils.getParentActivityName(this) != null && !shouldIgnoreParent() && !shouldOverrideUp()) {
					Intent upIntent = getParentActivityIntent(this);
					// Marks the up intent so that, if the parent instance receives it through
					// onNewIntent, the delivery is dropped.
					upIntent.putExtra("ignore", true);

					if (shouldUpRecreateTask(this)) {
						// This activity is not part of the application's task, so create a new task
						// with a synthesized back stack.
						TaskStackBuilder.create(this)
								.addNextIntentWithParentStack(upIntent)
								.startActivities();
					} else {
						// This activity is part of the application's task, so simply
						// navigate up to the hierarchical parent activity.
						fillUpIntentWithExtras(upIntent);
						NavUtils.navigateUpTo(this, upIntent);
					}
					overrideActivityTransitions(false);
				}
				else if (shouldOverrideUp()) {
					onUpPressed();
				}
				else {
					//We treat home as back in case there's no parent defined
					onBackPressed();
				}
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;
	}

	/**
	 * Modal screens enter from the bottom and leave downwards. Others enter from the right with a
	 * fade, and the reverse pair is used when going back.
	 */
	private void overrideActivityTransitions(boolean fromBack) {
		// Normal behaviour
		if (mAsModal) {
			// Special animation for modal behaviour
			if (!fromBack) {
				overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_no_slide);
			} else {
				overridePendingTransition(R.anim.activity_no_slide, R.anim.activity_slide_out_bottom);
			}
		} else {
			if (!fromBack) {
				overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_fade_out);
			} else {
				overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_slide_out_right);
			}
		}
	}

	/* Called when action bar 'Home' button is pressed in an activity */
	protected boolean shouldOverrideUp() {

		return false;
	}

	/* Called when action bar 'UP' button is pressed in an activity */
	protected void onUpPressed() {}

	/*
	 * Called in an activity when its parent activity is to be called and the
	 * developer wants to include some extra information within the intent.
	 */
	protected void fillUpIntentWithExtras(Intent upIntent) {}

	/**
	 * Up navigation rebuilds the task when the activity was launched from a notification.
	 */
	private final boolean shouldUpRecreateTask(Activity from) {
		// Use the getter from the provided activity to get the flag and send
		// it back
		Intent intent = from.getIntent();
		String action = intent.getAction();
		// Only the exact action "FROM_NOTIFICATION" rebuilds the task; a null action counts as not
		// from a notification.
		return (action != null && action.equals("FROM_NOTIFICATION"));
	}

	protected Intent getParentActivityIntent(Activity source) {

		return NavUtils.getParentActivityIntent(source);
	}

	protected boolean shouldIgnoreParent() {

		return false;
	}

	/**
	 * This method gets the mContainer layout and puts the child view inside.
	 * Always call SetContentView before super.onCreate()
	 * 
	 */
	@Override
	public void setContentView(int layoutResId) {

		// The first call finds no content_frame, installs the template with the View overload of
		// setContentView (no recursion), and looks the frame up again. Later calls add another
		// child to the same frame rather than replacing the previous one.
		View view = getLayoutInflater().inflate(layoutResId, null); // Child
		ViewGroup mContainer = (ViewGroup) getContentView().findViewById(
				R.id.content_frame); // Container
		if (mContainer == null) {
			setContentView(getLayoutInflater().inflate(
					R.layout.abstract_activity_template, null)); // Main
			mContainer = (ViewGroup) getContentView().findViewById(
					R.id.content_frame);
		}
		mContainer.addView(view);

		// The local variable shadows the field, so the field is set only here.
		this.mContainer = mContainer;
	}

	/**
	 * Gets the mContainer id.
	 * 
	 * @return ID
	 */
	protected int getContainerId() {

		return mContainer == null ? -1 : mContainer.getId();

	}

	/**
	 * Get flow
	 * 
	 * @return The flow that leads to this activity
	 */
	protected Flow getFlow() {

		return mFlow;
	}

	/**
	 * Set flow
	 * 
	 * @param flow
	 *            The flow that leads to this activity
	 */
	protected void setFlow(Flow flow) {

		this.mFlow = flow;
	}

	/**
	 * Replacemente for startActivity(...) in order to control flow
	 * 
	 * @param intent
	 *            You can also add the FLOW_KEY key passing the flow as extra
	 * @param newFlow
	 *            You can also pass this flow as parameter if it is a different
	 *            one
	 */
	public void startActivity(Intent intent, Flow newFlow) {

		startActivity(intent, null, newFlow);
	}

	/**
	 * Replacemente for startActivity(...) in order to control flow
	 * 
	 * @param intent
	 *            You can also add the FLOW_KEY key passing the flow as extra
	 * @param options
	 * @param newFlow
	 *            You can also pass this flow as parameter if it is a different
	 *            one
	 */
	public void startActivity(Intent intent, Bundle options, Flow newFlow) {

		if (newFlow != null) {

			intent.putExtra(FLOW_KEY, newFlow.getKey());
		}

		// Calling super directly skips this class's three-argument startActivityForResult
		// override, which would otherwise overwrite the FLOW_KEY just set with the current mFlow.
		// With newFlow null, no FLOW_KEY is added at all, not even the current flow's.
		super.startActivityForResult(intent, -1, options);
	}

	/**
	 * Finishes the activity and reverses the slide transision to the left
	 * */
	@Override
	public void finish() {

		super.finish();

		// overridePendingTransition must come right after finish() to take effect. Only modal
		// screens slide out at the bottom here; non-modal back animations are set in
		// onBackPressed.
		if (mAsModal) {

			overrideActivityTransitions(true);
		}
	}

	public void startActivityAsModal(Intent intent, int requestCode) {

		intent.putExtra("AS_MODAL", true);

		startActivityForResult(intent, requestCode);
	}

	/**
	 * Replacement for startActivityForResult(...) in order to control flow
	 * 
	 * @param intent
	 *            You can also add the FLOW_KEY key passing the flow as extra
	 * @param newFlow
	 *            You can also pass this flow as parameter if it is a different
	 *            one
	 * @param requestCode
	 *            Request code
	 */
	public void startActivityForResult(Intent intent, int requestCode, Flow newFlow) {

		startActivityForResult(intent, requestCode, null, newFlow);
	}

	/**
	 * Replacemente for startActivityForResult(...) in order to control flow
	 * 
	 * @param intent
	 *            You can also add the FLOW_KEY key passing the flow as extra
	 * @param newFlow
	 *            You can also pass this flow as parameter if it is a different
	 *            one
	 * @param requestCode
	 *            Request code
	 */
	public void startActivityForResult(Intent intent, int requestCode, Bundle options, Flow newFlow) {

		if (newFlow != null) {

			intent.putExtra(FLOW_KEY, newFlow.getKey());
		}

		// Goes straight to the superclass, so the override above does not replace the FLOW_KEY
		// written for newFlow.
		super.startActivityForResult(intent, requestCode, options);
	}

	/**
	 * Replacemente for startActivityForResult(...) in order to conform the flow
	 * 
	 * @param intent
	 *            You can also add the FLOW_KEY key passing the flow as extra
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {

		// putExtra replaces any FLOW_KEY the caller already put in the intent, so whenever mFlow
		// is set, the current flow wins over a caller-supplied key.
		if (mFlow != null) {

			intent.putExtra(FLOW_KEY, mFlow.getKey());
		}

		super.startActivityForResult(intent, requestCode, options);
	}

	/**
	 * Replacemente for startActivity(...) in order to conform the flow
	 * 
	 * @param intent
	 *            You can also add the FLOW_KEY key passing the flow as extra
	 */
	@Override
	public void startActivity(Intent intent, Bundle options) {

		if (mFlow != null) {

			intent.putExtra(FLOW_KEY, mFlow.getKey());
		}

		super.startActivity(intent, options);
	}

	/**
	 * Check if looked in onSavedInstanceState for the rotated state bundle
	 * 
	 */
	protected boolean hasRotated() {

		return mHasRotated;
	}

	/**
	 * The Class AbstracConfigurationHolder is a POJO used to save the state of
	 * a AbstractActivity
	 */
	public class AbstractConfigurationHolder {

		/**
		 * The m old hash, used to save the old hashCode of the AbstractActivity
		 */
		public int mOldHash;

		/** The analytics page view generated. */
		public boolean mAnalyticsPageViewGenerated;

		/** The error message. */
		public String mErrorMessage;

		/** The mShowReloadButton */
		public boolean mShowReloadButton;

		/** The error view res id. */
		public int mErrorViewResId = -1;

		/** The mShowProgressBar */
		public boolean mShowProgressBar;

		public AbstractConfigurationHolder(AbstractActivity abstractActivity) {

			mOldHash = abstractActivity.hashCode();
			mAnalyticsPageViewGenerated = abstractActivity.mAnalyticsPageViewGenerated;
			mErrorMessage = abstractActivity.mErrorMessage;
			mErrorViewResId = abstractActivity.mErrorViewResId;
			mShowReloadButton = abstractActivity.mShowReloadButton;
			mShowProgressBar = abstractActivity.mShowProgressBar;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		String state = savedInstanceState != null ? "with State " : " ";

		Log.d(LIFECYCLE, ON_CREATE + " " + state + TAG);

		mActivityDestroyed = false;

		if (savedInstanceState != null) {

			mHasRotated = savedInstanceState.getBoolean(ROTATED, false);

			// Present only if a flow was set when the state was saved; otherwise mFlow stays null.
			mFlow = (Flow) savedInstanceState.getSerializable(FLOW);

			// onSaveInstanceState always writes this key, so a restored bundle normally has it.
			Serializable sectionStack = savedInstanceState.getSerializable(LOGIN_SECTION_STACK);

			if (sectionStack instanceof Stack<?>) {
				mLoginSectionStack = (Stack<Section>) sectionStack;
			}
			else {
				// The restored stack may come back as a plain list; rebuild the stack from its elements.
				ArrayList<Section> sectionStacks = (ArrayList<Section>) sectionStack;
				mLoginSectionStack = new Stack<Section>();
				for (int i = 0, length = sectionStacks.size(); i < length; i++) {
					mLoginSectionStack.push(sectionStacks.get(i));
				}
			}

		} else {

			final String flowKey = getIntent().getStringExtra(FLOW_KEY);

			if (flowKey != null) {

				mFlow = Flow.get(flowKey);
			}

			if (mFlow != null) {

				Log.d(getClass().getSimpleName(), "Activity created. Flow name: " + mFlow.getName() + ", Flow ID: "
						+ mFlow.getId());
			} else {

				Log.d(getClass().getSimpleName(), "Activity created. Not within a flow.");
			}
		}

		mAsModal = getIntent().getBooleanExtra("AS_MODAL", false);

		overrideActivityTransitions(false);

		// Fallback for subclasses that did not call setContentView before super.onCreate: the
		// template is installed with an empty content_frame. setupSideNavigation then throws if
		// R.id.drawer_layout is still not in the hierarchy.
		if (getContainerId() == -1) {

			View mainView = getLayoutInflater().inflate(R.layout.abstract_activity_template, null); // Main
			this.setContentView(mainView);
			mContainer = (ViewGroup) getContentView().findViewById(R.id.content_frame);
		}
		mIndeterminateProgressBar = (ProgressBar) findViewById(R.id.indeterminate_progress_bar);

		setupSideNavigation();

		if(!AuthenticationManager.getInstance().isUserLogged()) {
			// Disable Notification Scheduler
			disableNotifications();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		Log.d(LIFECYCLE, ON_RESTORE_STATE + " " + TAG);

		// The saved state holds no layout id, so the overlay is always rebuilt with the fullscreen
		// layout, even when a banner was showing. This runs after onStart, and showError first
		// removes any overlay onStart already re-added. mCallback is not saved, so retry falls
		// back to getErrorCallback() on the new instance.
		if (savedInstanceState != null) {

			mLoginRequestCode = (LoginRequestCode) savedInstanceState.getSerializable(SAVED_LOGIN_REQUEST_CODE);

			mIsShowingErrorView = savedInstanceState.getBoolean(SAVED_FULL_SCREEN_ERROR);
			if (mIsShowingErrorView) {
				String mMessage = savedInstanceState.getString(SAVED_FULL_SCREEN_ERROR_MESSAGE);
				boolean mShowRetryButton = savedInstanceState.getBoolean(SAVED_FULL_SCREEN_ERROR_RETRY);
				showFullscreenError(mMessage, mShowRetryButton);
			}
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	private int getNavigationBarHeight() {
		Resources resources = this.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	@Override
	public boolean onSearchRequested() {

		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		Log.d(LIFECYCLE, ON_SAVE_STATE + " " + TAG);

		// getChangingConfigurations() is non-zero only while the activity is being recreated for a
		// configuration change. ROTATED is true only when orientation is among the changes, so a
		// locale-only change saves false and onStart still tracks the page.
		outState.putBoolean(ROTATED, (getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION);

		outState.putSerializable(SAVED_LOGIN_REQUEST_CODE, mLoginRequestCode);

		if (mFlow != null) {

			outState.putSerializable(FLOW, mFlow);
		}

		if (mIsShowingErrorView) {

			outState.putBoolean(SAVED_FULL_SCREEN_ERROR, mIsShowingErrorView);

			outState.putString(SAVED_FULL_SCREEN_ERROR_MESSAGE, mErrorMessage);

			outState.putBoolean(SAVED_FULL_SCREEN_ERROR_RETRY, mShowReloadButton);
		}

		outState.putSerializable(LOGIN_SECTION_STACK, mLoginSectionStack);

		super.onSaveInstanceState(outState);
	}

	private void setupSideNavigation() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		if (mDrawerLayout == null) {
			throw new RuntimeException("You should always call setContentView before calling super.onCreate!");
		}

		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// Set the drawer shadow
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		createDrawerAdapter();
		mDrawerList.setAdapter(mDrawerAdapter);
		// set up the drawer's list view with items and click listener
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// enable ActionBar user icon and support features
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		setActionBarTitle(CountryConfig.getInstance().getStringByCountry(R.string.splash_action_bar_title,
				getApplicationContext()));

		// ActionBarDrawerToggle ties together the the proper interactions between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
				mDrawerLayout, /* DrawerLayout object */
				R.string.drawer_open, /* "open drawer" description for accessibility */
				R.string.drawer_close /* "close drawer" description for accessibility */
				) {
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View view) {
				AbstractActivity.this.onDrawerOpened(view);
				// An empty drawer title is rebuilt through setActionBarTitle, which also picks the
				// nickname header if a user has logged in since.
				if (StringUtils.isEmpty(mDrawerTitle)) {
					setActionBarTitle(mTitle);
				}
				getSupportActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}
		};
		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// set the drawer layout as custom view in the action bar
		getSupportActionBar().setCustomView(mDrawerLayout);
	}

	protected void onDrawerOpened(View view) {

	}

	public void setActionBarTitle(int id) {

		String res = getResources().getString(id);

		setActionBarTitle(res);
	}

	public void setActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
		mTitle = title;

		if (AuthenticationManager.getInstance().isUserLogged()) {
			String helloResource = getResources().getString(R.string.my_account_header_label);
			// Replaces the ##NICKNAME## placeholder with the upper-cased nickname of the active
			// session. Logged-out users get the plain screen title as the drawer title.
			mDrawerTitle = helloResource.replace("##NICKNAME##", AuthenticationManager.getInstance().getActiveSession().getNickname().toUpperCase());
		} else {
			mDrawerTitle = mTitle;
		}

	}

	protected void clearDrawerTitle() {
		mDrawerTitle = mTitle;
	}

	/**
	 * Disable notifications for this application.
	 */
	protected void disableNotifications() {
		// default implementation is empty, subclasses override it
	}

	/**
	 * Sets the side navigation enable status.
	 * if true, the drawer indicator is shown and the drawer is unlocked
	 * if false, the drawer is locked closed
	 *
	 * @param enable enable status
	 */
	protected void setSideNavigationStatus(boolean enable) {

		disableNotifications();

		mDrawerToggle.setDrawerIndicatorEnabled(enable);

		if (enable) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else {
			// Locked closed: the drawer cannot be swiped open and the indicator is hidden.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

	}

	private void createDrawerAdapter() {
		mDrawerAdapter = new SeparatedListAdapter(this, R.layout.drawer_section_header);

		// Section group section
		Navigation appNav = NavigationController.getInstance().getApplicationNavigation();
		// Other groups store a resource name that is resolved at runtime. getIdentifier returns 0
		// for an unknown name, and getString(0) then throws Resources.NotFoundException.
		mDrawerAdapter.addSection(appNav.getMainSectionGroup().getStringResourceId(),
				new SectionGroupAdapter(appNav.getMainSectionGroup(),
						AbstractActivity.this,
						AbstractActivity.this.getClass()));
		for (SectionGroup group : appNav.getOtherSectionGroups()) {
			String groupTitle = getResources().getString(getResources().getIdentifier(group.getStringResourceId(),
					"string", getPackageName()));
			mDrawerAdapter.addSection(groupTitle, new SectionGroupAdapter(group, AbstractActivity.this,
					AbstractActivity.this.getClass()));
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * We override this to keep the Activity fields when configuration changed.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {

		AbstractConfigurationHolder state = new AbstractConfigurationHolder(this);

		return state;
	}

	public void showProgressDialog() {

		showProgressDialog(getString(R.string.loading_message));
	}

	public void showProgressDialog(String msg) {
		
		// A dialog cannot be attached to the window of a finishing activity. Each call closes
		// any dialog still showing before it creates and keeps the new one.
		if (!isFinishing()) {

			dismissProgressDialog();
			mProgressDialog = ProgressDialog.show(this, "", msg);
		}
	}

	public ProgressDialog getProgressDialog() {

		return mProgressDialog;
	}

	public void dismissProgressDialog() {
		
		if (mProgressDialog != null && mProgressDialog.isShowing()) {

			mProgressDialog.dismiss();
		}
	}

	/**
	 * Property for extra parameters to be sent to dejavu when tracking the page.
	 *
	 * @return extra parameters, or null if there are none
	 */
	protected Map<String, String> getTrackingExtraParams() {
		return null;
	}

	protected Map<AbstractGAWrapper.CustomDimension, String> getViewCustomDimensions() {
		return null;
	}

	@Override
	protected void onStart() {

		super.onStart();

		Log.d(LIFECYCLE, ON_START + " " + TAG);

		// Runs on every start, so a FLOW_KEY in the launching intent overrides a flow restored
		// from the bundle or set through setFlow.
		String flowKey = getIntent().getStringExtra(FLOW_KEY);

		if (flowKey != null) {

			mFlow = Flow.get(flowKey);
		}

		// Non-null only when this instance was recreated after a configuration change and
		// onRetainCustomNonConfigurationInstance produced a holder.
		AbstractConfigurationHolder configurationState = (AbstractConfigurationHolder) getLastCustomNonConfigurationInstance();

		if (configurationState != null) {

			// The holder carries the previous instance's hashCode, and it is handed to
			// ServiceManager.replace together with this instance.
			ServiceManager.getInstance().replace(configurationState.mOldHash, this);

			// Set global analytics flag.
			mAnalyticsPageViewGenerated = configurationState.mAnalyticsPageViewGenerated;

			// Recreate the error view
			if (configurationState.mErrorViewResId != -1) {

				showError(configurationState.mErrorMessage,
						configurationState.mShowReloadButton,
						configurationState.mErrorViewResId);
			}

			// Recreate the progress bar layout
			if (configurationState.mShowProgressBar) {

				showProgressBarFadingContent();
			}

		}


		trackPage();

		// Errors starting the spice service are ignored; the activity then runs without it.
		try {
			spiceManager.start(this);
		} catch (Exception e) {
		}
	}

	protected String getDejavuSuffix() {
		return null;
	}

	protected boolean isActivityStartOverriden() {

		return false;
	}

	@Override
	protected void onStop() {

		super.onStop();

		Log.d(LIFECYCLE, ON_STOP + " " + TAG);

		// Cleared so the next onStart, for example when returning from another screen, tracks the
		// page again.
		mHasRotated = false;

		// end Flurry
		FlurryWrapper.activityStop(this);

		try {
			spiceManager.shouldStop();
		} catch (Exception e) { // to prevent from crashing at robospice
			// service issues
		}
		
		// Dismissed on stop so the dialog does not stay up once the screen is no longer visible.
		dismissProgressDialog();
	}

	/**
	 * Returns the call back for 'Retry'
	 * 
	 * @return
	 */
	protected Runnable getErrorCallback() {

		return null;
	}

	protected ViewGroup getErrorLayout(int resId) {

		ViewGroup errorView = (ViewGroup) findViewById(R.id.error_overlay);

		// An existing overlay is reused and resId is then ignored. A freshly inflated one gets the
		// error_overlay id so removeErrorView can find it.
		if (errorView == null) {
			errorView = (ViewGroup) View.inflate(this, resId, null);
			errorView.setId(R.id.error_overlay);
		}
		
		toogleErrorViewLogos(errorView);

		return errorView;
	}

	/**
	 * MLB sites show the Mercado Livre logo and all other sites the Mercado Libre one. Layouts
	 * without both views are left untouched.
	 */
	private static void toogleErrorViewLogos(ViewGroup errorView) {

		final View alllogoView = errorView.findViewById(R.id.error_overlay_mercadolibre_logo);
		final View mlbLogoView = errorView.findViewById(R.id.error_overlay_mercadolivre_logo);

		if (alllogoView == null || mlbLogoView == null) {
			// por si no estan implementados los iconos en el layout
			return;
		}

		String siteId = CountryConfig.getInstance().getSiteId();
		
		if("MLB".equals(siteId)) {
			alllogoView.setVisibility(View.GONE);
			mlbLogoView.setVisibility(View.VISIBLE);
		} else {
			alllogoView.setVisibility(View.VISIBLE);
			mlbLogoView.setVisibility(View.GONE);			
		}
	}

	/**
	 * Know if the progress bar is showing.
	 * 
	 * @return mShowProgressBar
	 */
	public boolean isShowingProgressBar() {

		return mShowProgressBar;
	}

	/**
	 * Shows a progress bar over the screen fading its content
	 */
	public void showProgressBarFadingContent() {

		if (!mShowProgressBar) {

			// Fades only the subclass content and appends the progress overlay as the last child.
			// The flag makes repeated calls no-ops until hideProgressBarFadingContent runs.
			ViewGroup contentView = getFirstViewGroup();

			if (contentView == null) {

				throw new RuntimeException("You should call setContentView before calling super.onCreate()");
			}

			LayoutUtil.fadeLayoutToLowAlpha(contentView);

			ViewGroup mainView = (ViewGroup) getContentView().findViewById(getContainerId());

			mainView.addView(getProgressBarLayout(), mainView.getChildCount());
		}

		mShowProgressBar = true;
	}

	public void hideProgressBarFadingContent() {

		if (mShowProgressBar) {

			removeProgressBarView();

			ViewGroup contentView = getFirstViewGroup();

			LayoutUtil.fadeLayoutToFullAlpha(contentView);
		}

		mShowProgressBar = false;
	}

	public void showIndeterminateProgressBar() {

		mIndeterminateProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideIndeterminateProgressBar() {

		mIndeterminateProgressBar.setVisibility(View.GONE);
	}

	protected ViewGroup getContentView() {

		return (ViewGroup) findViewById(android.R.id.content);
	}

	protected ViewGroup getFirstViewGroup() {

		// Child 0 of the container is the content added by setContentView. The error and progress
		// overlays are always appended after it, so they draw on top.
		return (ViewGroup) ((ViewGroup) findViewById(getContainerId())).getChildAt(0);
	}

	protected void removeProgressBarView() {

		ViewGroup topView = (ViewGroup) getContentView().findViewById(getContainerId());

		ViewGroup progressView = (ViewGroup) topView.findViewById(R.id.progressbar_fullscreen);

		if (progressView != null) {

			topView.removeView(progressView);
		}
	}

	protected ViewGroup getProgressBarLayout() {

		// A progress view already in the hierarchy is detached first, so the caller can add it
		// again without it still having a parent.
		ViewGroup progressView = (ViewGroup) findViewById(R.id.progressbar_fullscreen);

		if (progressView == null) {

			progressView = (ViewGroup) View.inflate(this, R.layout.progressbar_fullscreen, null);
		} else {

			removeProgressBarView();
		}

		return progressView;
	}

	public void showFullscreenError(int errorMessageResId, boolean showReloadButton) {

		showFullscreenError(getString(errorMessageResId), showReloadButton);
	}

	public void showFullscreenError(String errorMessage, boolean showReloadButton) {

		showError(errorMessage, showReloadButton, R.layout.error_fullscreen);
	}

	public void showFullscreenError(int errorMessageResId, boolean showReloadButton, Runnable callback) {

		showFullscreenError(getString(errorMessageResId), showReloadButton, callback);
	}

	public void showFullscreenError(String errorMessage, boolean showReloadButton, Runnable callback) {

		// The two-argument overloads leave mCallback untouched, so a callback passed here also
		// serves later retry buttons.
		mCallback = callback;
		showError(errorMessage, showReloadButton, R.layout.error_fullscreen);
	}

	protected void showBannerError(int errorMessageResId, boolean showFullscreenRetry) {

		showBannerError(getString(errorMessageResId), showFullscreenRetry);
	}

	protected void showBannerError(String errorMessage, boolean showFullscreenRetry) {

		showError(errorMessage, showFullscreenRetry, R.layout.error_banner);
	}

	/**
	 * Shows the given error layout over the container.
	 * @param errorMessage
	 * @param showReloadButton
	 * @param layoutId
	 */
	private void showError(String errorMessage, boolean showReloadButton, int layoutId) {

		// Only one overlay exists at a time; the previous one is removed before the new state is
		// recorded.
		removeErrorView();

		// set new params
		mIsShowingErrorView = true;
		mErrorMessage = errorMessage;
		mShowReloadButton = showReloadButton;
		mErrorViewResId = layoutId;

		// get the View and set the message if is not empty
		ViewGroup errorView = getErrorLayout(mErrorViewResId);

		// A null message leaves whatever text the layout defines.
		if (mErrorMessage != null) {

			TextView errorTextView = (TextView) errorView.findViewById(R.id.error_overlay_message);
			errorTextView.setText(mErrorMessage);
		}

		// show retry button if is needed and set the onClick callback
		ImageButton errorReloadButton = (ImageButton) errorView.findViewById(R.id.error_overlay_reload_button);
		if (mShowReloadButton) {

			// getErrorCallback() is only a fallback. Once mCallback is set, it stays for every
			// later error until another showFullscreenError call with a callback replaces it.
			if (mCallback == null) {

				mCallback = getErrorCallback();
			}

			errorReloadButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// With no callback from either source, the button is visible but a click does
					// nothing.
					if (mCallback != null) {

						mCallback.run();
					}
				};
			});
			errorReloadButton.setVisibility(View.VISIBLE);
		} else {

			errorReloadButton.setVisibility(View.GONE);
		}

		// add error layout to the screen
		addErrorView(errorView);
	}

	private void addErrorView(ViewGroup errorView) {

		ViewGroup topView = (ViewGroup) findViewById(getContainerId());

		topView.addView(errorView, topView.getChildCount());
	}

	public void removeErrorView() {

		// change flag
		mIsShowingErrorView = false;

		ViewGroup topView = (ViewGroup) findViewById(getContainerId());
		if (topView != null) {
			ViewGroup errorView = (ViewGroup) topView.findViewById(R.id.error_overlay);
			if (errorView != null) {

				topView.removeView(errorView);
			}
		}

		// clean
		mErrorViewResId = -1;
	}

	@Override
	protected void onDestroy() {

		Log.d(LIFECYCLE, ON_DESTROY + " " + TAG);

		mActivityDestroyed = true;

		dismissProgressDialog();
		mProgressDialog = null;
		// Pending requests are dropped only when the activity is really finishing. A
		// configuration-change destroy keeps them so the next instance's onStart can call
		// ServiceManager.replace with the old hash.
		if (isFinishing()) {
			// Remove this activity's pending requests from the ServiceManager.
			ServiceManager.getInstance().remove(this);
		}

		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	protected <S extends AbstractFragment> S getFragment(Class<S> fragment, String fragmentTag) {
		// Returns the fragment already registered under the tag, or a new retained instance that
		// has not been added to any manager yet. If instantiation fails, Class.cast(null) returns
		// null.
		AbstractFragment fragmentTransact = (AbstractFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
		if (fragmentTransact == null) {
			try {
				fragmentTransact = fragment.newInstance();
				fragmentTransact.setRetainInstance(true);
			} catch (InstantiationException e) {
				Log.e(this.getClass().toString(), e.getMessage());
			} catch (IllegalAccessException e) {
				Log.e(this.getClass().toString(), e.getMessage());
			}
		}
		return fragment.cast(fragmentTransact);
	}

	protected void addNativeFragment(int fragmentLayout, android.app.Fragment fragment, String fragmentTag) {
		getFragmentManager().beginTransaction().add(fragmentLayout, fragment, fragmentTag).commit();
	}

	protected void addFragment(int fragmentLayout, Fragment fragment, String fragmentTag) {
		getSupportFragmentManager().beginTransaction().add(fragmentLayout, fragment, fragmentTag).commit();
	}

	protected void replaceFragment(int fragmentLayout, Fragment fragment, String fragmentTag, String backStackTag) {
		FragmentTransaction fm = getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right,
				R.anim.slide_out_left,
				R.anim.slide_in_left,
				R.anim.slide_out_right)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// A null tag keeps the replacement off the back stack, so back does not undo it.
		if (backStackTag != null) {
			fm.addToBackStack(backStackTag);
		}
		fm.replace(fragmentLayout, fragment, fragmentTag).commit();
	}

	protected void cleanBackStack(String backStackTag) {
		// Pops from the platform fragment manager, the one addNativeFragment uses, removing the
		// named entry and everything above it.
		getFragmentManager().popBackStack(backStackTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void onBackPressed() {

		// Back press cancels this screen's pending requests, removes the error overlay, hides the
		// keyboard and forgets queued login sections before leaving.
		ServiceManager.getInstance().remove(this);

		removeErrorView();

		// Hide keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);

		mLoginSectionStack.clear();

		super.onBackPressed();

		// Applied after super so it replaces the default exit animation. For modal screens,
		// finish() has already set the same pair.
		overrideActivityTransitions(true);
	}

	public boolean isShowingErrorView() {

		return mIsShowingErrorView;
	}

	protected void showDialogAllowingStateLoss(DialogFragment newFragment) {

		// commitAllowingStateLoss lets the dialog be added even after onSaveInstanceState, where
		// commit() would throw. The dialog may then be missing after a state restore.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The dialog is added without a tag
		ft.add(newFragment, null);

		ft.commitAllowingStateLoss();
	}

	protected void checkVersion() {

		// Skips the request while one from this activity is already pending. The answer arrives in
		// onVersionsServiceSuccess or onVersionsServiceFailure.
		if(!ServiceManager.getInstance().isServiceCallPendingForClass(this, VersionsService.class)) {
			try {
			    String pkgName = getPackageName();
				String appVersion = getPackageManager().getPackageInfo(pkgName, 0).versionName;
				new VersionsService().getVersionSatus(this, appVersion);
			} catch (PackageManager.NameNotFoundException nameEx) {
			    // ignored, the version check is skipped
			}
		}
	}

	private boolean shouldShowVersionDialog() {

		// Activity.getPreferences is keyed by the activity class name, so each subclass keeps its
		// own VERSION_CHECK_DATE and the dialog snooze is per screen.
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

		Calendar lastCheck = Calendar.getInstance();
		// The stored value is the next time the dialog may show, not the last time it was shown. A
		// missing value reads as 0 (the epoch), so the first check always passes. Example:
		// cancelling on day 1 at 10:00 stores day 8 at 10:00, and every check before then returns
		// false.
		lastCheck.setTimeInMillis(preferences.getLong(VERSION_CHECK_DATE, 0));
		Calendar currentCheck = Calendar.getInstance();

		int result = currentCheck.compareTo(lastCheck);

		return result > 0;
	}

	@Override
	public void onVersionsServiceSuccess(VersionStatus status, int sellerReviewRulesEnabled) {

		switch (status) {
			case INACTIVE:
				// Not cancelable: the only button opens the store and finishes this screen.
				new AlertDialog.Builder(AbstractActivity.this).setCancelable(false)
						.setMessage(getString(R.string.version_inactive))
						.setNeutralButton(getString(R.string.version_update_button), new OnVersionUpdateClickListener()).show();
				break;
			case UPDATABLE:
				if (shouldShowVersionDialog()) {
					new AlertDialog.Builder(AbstractActivity.this).setCancelable(true)
							.setMessage(getString(R.string.version_updatable))
							.setNeutralButton(getString(R.string.version_update_button), new OnVersionUpdateClickListener())
							.setNegativeButton(getString(R.string.version_cancel_button), new OnVersionCancelClickListener())
							.show();
				}
			default://UPDATABLE falls through to the common case
				ASOManager.getInstance().updateConfigurationFromServer(sellerReviewRulesEnabled);
				break;
		}
	}

	private final class OnVersionCancelClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			dialog.dismiss();
			saveLastVersionCheck();
		}
	}

	private final class OnVersionUpdateClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + AbstractActivity.this.getPackageName()));
			startActivity(intent);
			finish();
			saveLastVersionCheck();
		}
	}

	private void saveLastVersionCheck() {

		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

		Calendar nextCheck = Calendar.getInstance();
		// Snoozes the optional-update dialog for seven days from now.
		nextCheck.add(Calendar.DAY_OF_MONTH, 7);

		preferences.edit().putLong(VERSION_CHECK_DATE, nextCheck.getTimeInMillis()).commit();
	}

	@Override
	public void onVersionsServiceFailure() {
		// version check failures are ignored
	}

	private void selectItem(int position) {

		// update selected item and title, then close the drawer
		mDrawerList.setItemChecked(position, true);

		// Navigate to applications.

		final Section section = (Section) mDrawerAdapter.getItem(position);

		// Tapping the current screen's own section, with no extras, only closes the drawer and
		// runs its method, if any. Any other section is launched immediately while the drawer
		// closes 500 ms later.
		if (section.isCurrentFlow(this.getClass(), Boolean.FALSE) && section.getIntentExtras() == null) {
			mDrawerLayout.closeDrawer(mDrawerList);
			loadMethodFlow(section);
		} else {

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mDrawerLayout.closeDrawer(mDrawerList);
				}
			}, 500);

			if (section.isRequireGooglePlay()) {

				int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

				if (errorCode != ConnectionResult.SUCCESS) {

					// The dialog lets the user resolve Google Play services, and the section is
					// not loaded.
					Dialog err = GooglePlayServicesUtil.getErrorDialog(errorCode, this, GOOGLE_PLAY_SERVICES_REQUEST_CODE);

					err.show();

					return;
				}
			}

			if (section.isRequireLogin()) {

				if (!validateToken(true)) {

					// The section is queued and loaded after a successful login (onLoginResult) or
					// registration (onActivityResult). The stack is cleared on back press.
					mLoginSectionStack.push(section);

					return;
				}
			}

			loadSectionFlow(section);
		}
	}

	private boolean loadMethodFlow(Section section) {

		boolean executed = false;
		if (!StringUtils.isEmpty(section.getMethodName())) {
			try {
				// getMethod finds only public no-argument methods, inherited ones included. Any
				// failure, including an exception thrown by the method, leaves executed false so
				// loadSectionFlow falls back to launching section.getFlow().
				Method m = this.getClass().getMethod(section.getMethodName());
				m.invoke(this);
				executed = true;
			} catch (Exception e) {
				// not important
			}
		}
		return executed;
	}

	private void loadSectionFlow(Section section) {

		if (!loadMethodFlow(section) && section.getFlow() != null) {

			Intent intent = new Intent(this, section.getFlow());

			// Clear the activities above the target and launch it as a new task
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if (section.getIntentExtras() != null) {
				for (IntentExtra intentExtra : section.getIntentExtras()) {
					// Precedence is a non-empty string, then the int unless it is -1, then the
					// boolean unless it is null. An int extra of -1 therefore can never be sent.
					if (!StringUtils.isEmpty(intentExtra.getIntentStringValue())) {
						intent.putExtra(intentExtra.getIntentKey(), intentExtra.getIntentStringValue());
					} else if (intentExtra.getIntentIntValue() != -1) {
						intent.putExtra(intentExtra.getIntentKey(), intentExtra.getIntentIntValue());
					} else if (intentExtra.getIntentBooleanValue() != null) {
						intent.putExtra(intentExtra.getIntentKey(), intentExtra.getIntentBooleanValue());
					}
				}
			}

			this.startActivity(intent);
		}
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d(LIFECYCLE, ON_RESUME + " " + TAG);

		mActivityResumed = true;

		// Registration started from login was cancelled, so the user is returned to the login
		// dialog.
		if (mShowLoginAgain && mRegisterFromLogin) {
            showLoginDialog(ViewFrom.OTHER);
			mShowLoginAgain = false;
			mRegisterFromLogin = false;
		}

		if (fromEmailRecovery) {
            showLoginDialog(ViewFrom.OTHER);
			fromEmailRecovery = false;
		}

		if (shouldShowDefaultRegistration) {
			shouldShowDefaultRegistration = false;
			loadRegisterActivity();
		}
	}

	@Override
	public void onCountrySelected() {
		// Rebuilds the adapter, title and drawer toggle so the new country's sections and strings
		// are shown.
		setupSideNavigation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		Log.d(LIFECYCLE, ON_PAUSE + " " + TAG);

		mActivityResumed = false;
	}

	protected void showLoginDialog(ViewFrom v) {
		showLoginDialog(false, v);
	}

	protected void showLoginDialog(boolean register, ViewFrom v) {
		showLoginDialog(register, v, null);
	}

    protected void showLoginDialog(boolean register, ViewFrom v, String user) {

        // The registration prompt replaces the login dialog only when register is true and the
        // active session has no nickname.
        AbstractDialogFragment fragment = new LoginDialog(v, user);

        if (StringUtils.isEmpty(AuthenticationManager.getInstance().getActiveSession().getNickname()) && register) {
            fragment = new RegistrationPromptDialog();
        }

        fragment.show(getSupportFragmentManager(), "LOGIN_DIALOG");
    }

	protected boolean validateToken(boolean show, LoginRequestCode loginRequestCode) {

		// Kept so onLoginResult and onRegisterResult can tell the subclass which action asked for
		// login.
		mLoginRequestCode = loginRequestCode;

		return validateToken(show);
	}

    protected boolean validateToken(boolean show, ViewFrom from) {

        boolean validated = true;

        if (!AuthenticationManager.getInstance().isUserLogged()) {

            if (show) {
                showLoginDialog(true, from);
            }

            validated = false;
        }

        return validated;
    }

	protected boolean validateToken(boolean show) {
        return validateToken(show,ViewFrom.OTHER);
	}

	public void validateToken() {
		DejavuGATracker.trackEvent("LOGIN_REGISTER", "MY_ACCOUNT", getFlow(), null);
		validateToken(true);
	}

	private void loadRegisterActivity() {
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra("INTEGRATED_REGISTER_EXTRA", isIntegratedRegistration());
		intent.putExtra("REGISTRATION_CONTINUE_LABEL", getRegisterContinueButtonLabel());
		// Set so that, if registration is cancelled, onResume reopens the login dialog.
		mRegisterFromLogin = true;
		startActivityForResult(intent, REGISTER_ACTIVITY_RESULT);
	}

	private void showRegistrationDialog() {

		final AbstractDialogFragment registrationDialog = new RegistrationPromptDialog(ViewFrom.LOGIN);

		registrationDialog.show(getSupportFragmentManager(), "REGISTRATION_DIALOG");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REGISTER_ACTIVITY_RESULT:
					RegisterAbstractActivity.RegisterResult result = (RegisterAbstractActivity.RegisterResult) data.getExtras().get("REGISTER_RESULT");
					switch (result) {
						case REGISTER_CANCELLED:
							// Together with mRegisterFromLogin, this makes onResume show the login
							// dialog again.
							mShowLoginAgain = true;
							break;
						case REGISTER_EMAIL_RECOVER:
							fromEmailRecovery = true;
							break;
						default:
							// On success, the drawer header and items are refreshed for the
							// logged-in user before a queued section is loaded.
							setActionBarTitle(mTitle);
							mDrawerAdapter.notifyDataSetChanged();
							if (mLoginSectionStack.size() > 0) {
								Section section = mLoginSectionStack.pop();
								// Mark the first extra as true before loading the pending section.
								if (section.getIntentExtras() != null && section.getIntentExtras().length > 0) {
									section.getIntentExtras()[0].setIntentBooleanValue(true);
								}
								loadSectionFlow(section);
							} else {
								onRegisterResult(result, mLoginRequestCode, data);
							}
					}
					break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected boolean isIntegratedRegistration() {
		return false;
	}

	protected String getRegisterContinueButtonLabel() {
		return CountryConfig.getInstance().getStringByCountry(R.string.reg_label_register, getApplicationContext());
	}

	protected void onLoginResult(LoginDialog.LoginResult result, LoginRequestCode loginRequestCode) {

		Log.e("AbstractActivity", "onLoginResult**THIS METHOD SHOULD BE OVERRIDEN**");
	}

	protected void onRegisterResult(RegisterAbstractActivity.RegisterResult result, LoginRequestCode loginRequestCode, Intent data) {

		Log.e("AbstractActivity", "onRegisterResult**THIS METHOD SHOULD BE OVERRIDEN**");
	}

	@Override
	public void onLoginResult(LoginDialog.LoginResult result) {

		// Title and drawer are refreshed for every result. Any result other than SIGNUP or
		// REGISTRATION_PROMPT loads a queued section if there is one.
		setActionBarTitle(mTitle);
		mDrawerAdapter.notifyDataSetChanged();
		if (result == LoginDialog.LoginResult.LOGIN_SUCCESSFUL) {

		}

		switch (result) {
			case SIGNUP:
				loadRegisterActivity();
				break;
			case REGISTRATION_PROMPT:
				showRegistrationDialog();
				break;
			default:
				if (mLoginSectionStack.size() > 0) {
					Section section = mLoginSectionStack.pop();
					loadSectionFlow(section);
				} else {
					onLoginResult(result, mLoginRequestCode);
				}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Intents flagged with "ignore" by up navigation are not delivered
		if (intent == null || intent.getBooleanExtra("ignore", false) == false) {
			super.onNewIntent(intent);
		}

	}

	@Override
	protected void finalize() {
		Log.d(TAG, "finalize");
		try {
			super.finalize();
		} catch (Throwable t1) {
		}
	}

	public enum ViewFrom {
		HOME,
		LOGIN,
		OTHER
	}

	public enum LoginRequestCode {
		NONE,
		LOGIN_BOOKMARKS,
		LOGIN_BUY,
		LOGIN_ASK,
		LOGIN_MYACCOUNT
	}
}

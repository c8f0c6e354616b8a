/*
 * Routes an incoming campaign link either into the app or out to an external browser. onCreate
 * decides this with openNative, checkCountryConfig and isVipUrl, and each of them reads the
 * launching intent's data URI. Item links start an asynchronous ItemService load, whose callbacks
 * open the item screen or fall back to the splash screen. Other native links open search, and any
 * exception during routing sends the URI to the browser. Each path finishes this activity, except
 * while an item load is still outstanding.
 */
package com.quanerex.activities.marketing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.SplashActivity;
import com.quanerex.activities.search.SearchItemsActivity;
import com.quanerex.activities.vip.VIPAbstractActivity;
import com.quanerex.api.ServiceManager;
import com.quanerex.api.items.ItemService;
import com.quanerex.api.items.ItemServiceInterface;
import com.quanerex.dto.generic.PMS;
import com.quanerex.dto.item.Item;
import com.quanerex.services.CountryConfig;
import com.quanerex.util.ItemUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * This Activity is used in the case the scheme or host
 * is the campaign url host, which is custom on each country partner
 * This function is to filter the ULR to start launch the components of
 * the application
 */
public class BrowseCampaignActivity extends AbstractActivity implements ItemServiceInterface {

    /**
     * Query parameter that holds the wrapped target URL; it is also the extra key under which the
     * URL is passed to search.
     */
    public static final String URL_GO = "go";
    private static final String TOOL = "tool";
    private static final String WORD = "word";
    private static final String ITEM_ID = "id";
    /**
     * Pulls an item id out of the go URL: for "…/MXY-12345-foo" it matches "MXY-12345-", which
     * getItemId then strips to "MXY12345".
     */
    private static final String ITEM_ID_REGEXP = "M[A-Z]{2}-*[0-9]*-";
    /**
     * A go URL counts as an item link when it contains "/M", two capital letters, a hyphen and a
     * digit, as in "…/MXY-1-abc"; anything may follow.
     */
    private static final String IS_VIP_URL_REGEXP = ".*/M[A-Z]{2}-[0-9]{1}(.*_JM|.*_PA)*.*";
    private static final String OPEN_NATIVE = "open_native";

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_campaign);
        // Any exception while routing, such as a missing go parameter or an id pattern with no
        // match, falls back to the browser.
        try {
            if (openNative()) {
                // A country must be known before native screens open; if none can be resolved, the
                // user lands on the splash screen instead.
                if (checkCountryConfig()) {
                    if (isVipUrl()) {
                        loadItemForVIP(getItemId());
                    } else {
                        startSearchItemsActivity();
                    }
                } else {
                    startHomeActivity();
                }
            } else {
                startWebBrowser();
            }
        } catch (Exception e) {
            startWebBrowser();
        }
    }

    /**
     * Returns true at once when a country is already configured. Otherwise it tries the link
     * first, then the network location, and stores the first site id it finds.
     */
    private boolean checkCountryConfig() {
        if (!CountryConfig.getInstance().isCountryConfigured()) {
            String siteId = null;
            try {
                // Item links carry the country inside the item id; other links resolve it from the
                // go URL.
                if (isVipUrl()) {
                    siteId = ItemUtils.getCountryIdFromItemId(getItemId());
                } else {
                    String url = getIntent().getData().getQueryParameter(URL_GO);
                    siteId = CountryConfig.resolveSiteIdFromURL(url);
                }
            } catch (CountryConfig.SiteIdNotResolvedException e) {
            // failed first attempt: we going to use another way to resolve the site id
            }
            try {
	            // The empty check covers both the null left by a failed first attempt and an empty
	            // resolved id.
	            if (StringUtils.isEmpty(siteId)) {
	            	String currentId = CountryConfig.resolveIdFromNetworkLocation(); 
	            	siteId = CountryConfig.resolveSiteIdFromCountryCode(currentId);
	            	
	            }
            } catch (CountryConfig.SiteIdNotResolvedException e) {
            	siteId = null;
            }
            
            // Returning false sends onCreate to the splash screen.
            if (StringUtils.isEmpty(siteId)) return false;      
            CountryConfig.updateCountry(siteId);
        }
        return true;
    }

    private void startWebBrowser() {
        final Uri data = getIntent().getData();

        // Resolving a generic http URL finds the activity that handles web links. It prefers the
        // default handler and otherwise takes the first candidate.
        Intent i = new Intent( Intent.ACTION_VIEW,  Uri.parse("http://example.com" ));
        ResolveInfo defaultResolution = getPackageManager().resolveActivity(i,PackageManager.MATCH_DEFAULT_ONLY);
        if(defaultResolution == null){
            List<ResolveInfo> list = getApplicationContext().getPackageManager().queryIntentActivities(i, 0);
            if(list.size()>0)   defaultResolution=list.get(0);
        }
        
        if (defaultResolution != null) {
        	// Setting the class name sends the original campaign URI straight to that handler
        	// instead of through intent resolution.
        	final Intent internetIntent = new Intent(Intent.ACTION_VIEW).setData(data);
        	internetIntent.addCategory( Intent.CATEGORY_LAUNCHER );
        	internetIntent.setClassName(defaultResolution.activityInfo.packageName, defaultResolution.activityInfo.name);
        	startActivity(internetIntent);
        }
        
        // The activity finishes even when no handler was found, so in that case the link is
        // dropped.
        finish();
    }

    private void loadItemForVIP(String itemId) {
        // No second request is made while one is in flight; the result arrives in
        // onItemLoaderSuccess or onItemLoaderFailure.
        if(!ServiceManager.getInstance().isServiceCallPendingForClass(this, ItemService.class)) {
            new ItemService().get(this, itemId);
        }
    }

    private void startVIPActivity( Item item ) {
        Uri data = getIntent().getData(); 
    	
        Intent intent = new Intent(this, VIPAbstractActivity.getVIPActivity(item));
        intent.setAction("FROM_NOTIFICATION");
        intent.putExtra("EXTRA_ITEM", item);
        intent.putExtra("FROM_CAMPAIGN_INTENT", true);

        // Tracking data is attached only when a tool parameter exists, and the word parameter may
        // be null.
        if (data.getQueryParameter(TOOL) != null) {
            PMS pms = new PMS();
            pms.setQuery(data.getQueryParameter(WORD));
            pms.setToolId(data.getQueryParameter(TOOL));
            pms.setType(PMS.PMSType.VIP);
            intent.putExtra("EXTRA_PMS", pms);
        }

        startActivityForResult(intent,0);
        // Finishing right after the launch keeps this routing screen out of the back stack.
        finish();
    }

    private void startSearchItemsActivity() {
        final Uri data = getIntent().getData();
        Intent intent = new Intent(getApplicationContext(),SearchItemsActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);

        if (data.getQueryParameter(TOOL) != null) {
            PMS pms = new PMS();
            pms.setQuery(data.getQueryParameter(WORD));
            pms.setToolId(data.getQueryParameter(TOOL));
            pms.setType(PMS.PMSType.SEARCH);
            intent.putExtra("EXTRA_PMS", pms);
        }
        // Passes the raw go URL on under the same key, which is null when the link has none.
        intent.putExtra(URL_GO, data.getQueryParameter(URL_GO));

        startActivityForResult(intent, 0);
        finish();
    }

    private String getItemId() {
        final Uri data = getIntent().getData();
        String itemId;
        // A link in the app's own scheme with an id parameter supplies the id directly, the same
        // test as the first branch of isVipUrl.
        if (data.getScheme() != null && data.getScheme().equals(getScheme(this)) && data.getQueryParameter(ITEM_ID) != null) {
        	//get item id from data
        	itemId = data.getQueryParameter(ITEM_ID);
        } else {
        	//get item id from go params
        	String urlGo = data.getQueryParameter(URL_GO);
        	Pattern p = Pattern.compile(ITEM_ID_REGEXP);
        	Matcher m = p.matcher(urlGo);
        	// With no match, group() throws IllegalStateException, which onCreate turns into the
        	// browser fallback.
        	m.find();
            itemId = m.group().replace("-", ""); //clean the item id from -
        }
        return itemId;
    }

    private boolean openNative() {
    	final Uri data = getIntent().getData();
    	// Native handling applies to links in the app's own scheme, or to any link that carries
    	// open_native=true.
    	return ( data.getScheme() != null && data.getScheme().equals(getScheme(this))) || (data.getQueryParameter(OPEN_NATIVE) != null && data.getQueryParameter(OPEN_NATIVE).equals("true")) ? true : false;
    }

    private static String getScheme(Context mContext) {
    	// The app's own URI scheme comes from the source string resource.
    	return mContext.getResources().getString(R.string.source);
    }

    private boolean isVipUrl() {
        boolean isVipUrl = false;
        final Uri data = getIntent().getData();
        // A link in the app's own scheme is an item link whenever it has an id. Otherwise the go
        // URL is tested against IS_VIP_URL_REGEXP, and a missing or empty go URL means it is not
        // an item link.
        if (data.getScheme() != null && data.getScheme().equals(getScheme(this)) && data.getQueryParameter(ITEM_ID) != null) {
        	isVipUrl = true;
        } else {
        	String urlGo = data.getQueryParameter(URL_GO);
    		if (!StringUtils.isEmpty(urlGo)) {
    			isVipUrl = Pattern.matches(IS_VIP_URL_REGEXP, urlGo);
    		}
        }
        return isVipUrl;
    }

    private void startHomeActivity() {
        startActivity(new Intent(this, SplashActivity.class) );
        finish();
    }

	@Override
	public void onItemLoaderSuccess( Item[] items ) {
		try {
            // An empty result array throws here, and like any failure to start the item screen, it
            // falls back to the splash screen.
            startVIPActivity(items[0]);
        } catch (Exception e) {
            startHomeActivity();
        }
	}

	@Override
	public void onItemLoaderFailure() {
		startHomeActivity();
	}

}

/*
 * Picks the active country site, loads its settings from a bundled XML resource into one shared
 * Country, and maps URLs and country codes to site ids. getInstance lazily calls updateCountry.
 * updateCountry chooses a site id, saves any explicit choice, then has parse find the matching
 * country element, whose text is JSON, and map it into a Country. The static instance is the state
 * every caller shares: updateCountry replaces it, and creates a Country holding only the id when
 * it is still null after parsing. Country also resolves per-site strings, prefixed category ids
 * and filter labels through FiltersHome.
 */
package com.quanerex.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.framework.json.MLObjectMapper;
import com.quanerex.util.UserUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.xml.sax.InputSource;

/**
 * This class provides all method to get Data from countryMercadoLibre
 */
public class CountryConfig {

    /**
     * Written only by updateCountry and parse; null until the first getInstance or updateCountry
     * call.
     */
    private static Country instance;
    public static final String SITE_ID = "site_id";
    /**
     * Thirteen site ids kept as one comma-separated string rather than as a collection.
     */
    public static final String VALID_SITE_IDS = "MLA,MLB,MLC,MCO,MLM,MCR,MPE,MEC,MPA,MPT,MRD,MLU,MLV";

    /**
     * Synchronized so concurrent first callers trigger a single load; later calls return the
     * cached Country without reloading, so changing site goes through updateCountry.
     */
    public static synchronized Country getInstance () {
        if (instance == null) {
            updateCountry(null);
        }

        return instance;
    }

    /**
     * The site id comes from the argument, else the only configured site, else the saved
     * preference. A non-null id from the first two sources is stored with commit, which writes
     * synchronously, so a later call with null reads it back. With several configured sites,
     * passing null reuses the last saved choice.
     */
    public static void updateCountry(String siteId) {
        Context context = MainApplication.getApplication().getApplicationContext();
        if (siteId == null) {
            siteId = getDefaultSite(context);
        }
        if (siteId == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Falls back to an empty string when nothing was ever saved, which leads to the
            // id-only branch below.
            siteId = prefs.getString(SITE_ID, "");
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor e = prefs.edit();
            e.putString(SITE_ID, siteId);
            e.commit();
        }

        // An empty id skips the XML entirely; the resulting Country has id "" and
        // isCountryConfigured reports false until a real site is chosen.
        if(siteId.length() > 0){
            try{
                parse(context.getResources().openRawResource(R.raw.country_config), siteId);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else
        {
            /*
                Before setup data was not loaded, put at least the id so we have a country.
             */
            instance = new Country();
            instance.setId(siteId);
        }

        // Reached when no Country was parsed and none existed before, so getInstance still returns
        // an object: the id is the chosen site and other fields keep Java defaults (null
        // references, zero chars, ints and false).
        if (instance == null) {
            instance = new Country();
            instance.setId(siteId);
        }

        // The name is set here for every path from UserUtils for the chosen site, replacing any
        // name mapped from the XML.
        instance.setName(UserUtils.getCountryNameBySiteId(context, siteId));
    }

    /**
     * Returns the single entry when the build lists exactly one site, which pins the app to it;
     * with zero or several entries it returns null, and updateCountry then reads the saved
     * preference.
     */
    private static String getDefaultSite(Context context) {
        String[] siteValues = context.getResources().getStringArray(R.array.settings_site_list_entries_values);
        return siteValues.length == 1 ? siteValues[0] : null;
    }

    /**
     * Method to parse the xml and get all data country specific
     * @param in InputStream from xml to parse
     * @param countryID ID Country to get data in the xml
     * @throws XPathExpressionException
     * @throws java.io.IOException
     */
    private static void parse(InputStream in, String countryID) throws XPathExpressionException, IOException {
        try {
            // xpath to search the country element if found return country data
            XPath xpath = XPathFactory.newInstance().newXPath();
            // Yields a path such as /countries/country[@id='MLB'] with the id placed between
            // single quotes as given; evaluate with a string result returns the text of the first
            // matching element, which is then read as Country JSON.
            String expression = "/countries/country" + "[@id=" + "'" + countryID + "'" + "]";

            // get the text content of the country element
            String json = xpath.evaluate(expression, new InputSource(in));

            // parse the json into a Country object
            ObjectMapper om = MLObjectMapper.getInstance();
            // instance is replaced only when mapping succeeds; any exception from the XPath or
            // mapping step is printed below and the earlier value stays, which updateCountry then
            // tests for null.
            instance = om.readValue(json, Country.class);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the resource stream on both paths; an IOException from close propagates to
            // the catch in updateCountry.
            in.close();
        }
    }

    /**
     * Bean filled by the JSON mapper through its setters; its category getters prepend the site id
     * to stored suffixes.
     */
    public static class Country {
        private static final String DEFAULT_KEY = "def";

        /**
         * Read by CurrenciesService as the decimal separator when formatting prices, together with
         * the grouping separator below.
         */
        private char decimalSeparator;
        private char groupingSeparator;
        private String defaultCurrencyId;
        private String name;
        private String id;
        private String countryId;
        private String siteDomain;
        private String accountRecoveryUri;

        private String itemDomain;

        private String rootCategoryId;
        private String carsAndTrucksCategoryId;
        private String othersCategoryId;
        private String collectionsCarCategoryId;

        private IdNumberConfiguration[] idNumberConfigurations;
        private IdNumberConfiguration[] idNumberBillingInfoConfigurations;

        private ArrayList<String> documentTypes;
        private int documentLengthFrom;
        private int documentLengthTo;
        private boolean documentNumeric;

        private String tuCarroSiteId;

        private boolean rolloutedCheckout;

        private FiltersHome[] filtersHome;

        public char getDecimalSeparator() {
            return decimalSeparator;
        }

        public void setDecimalSeparator(char decimalSeparator) {
            this.decimalSeparator = decimalSeparator;
        }

        public char getGroupingSeparator() {
            return groupingSeparator;
        }

        public void setGroupingSeparator(char groupingSeparator) {
            this.groupingSeparator = groupingSeparator;
        }

        public String getDefaultCurrencyId() {
            return defaultCurrencyId;
        }

        public void setDefaultCurrencyId(String defaultCurrencyId) {
            this.defaultCurrencyId = defaultCurrencyId;
        }

        /**
         * Alias for id, so a siteId property and an id property in the mapped JSON write the same
         * field.
         */
        public String getSiteId() {
            return getId();
        }

        public void setSiteId(String mSiteId) {
            setId(mSiteId);
        }

        public String getName() {
            return name;
        }

        public void setName(String mName) {
            this.name = mName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCountryId() { return countryId; }

        public void getCountryId(String countryId) { this.countryId = countryId; }

        public void setCountryId(String countryId) { this.countryId = countryId; }

        public String getSiteDomain() {
            return siteDomain;
        }

        public void setSiteDomain(String siteDomain) { this.siteDomain = siteDomain; }

        public String getItemDomain() {
            return itemDomain;
        }

        public void setItemDomain(String itemDomain) { this.itemDomain = itemDomain; }

        public String getAccountRecoveryUri() { return accountRecoveryUri; }

        public void setAccountRecoveryUri(String accountRecoveryUri) { this.accountRecoveryUri = accountRecoveryUri; }

        public ArrayList<String> getDocumentTypes() { return documentTypes; }

        public void setDocumentTypes(ArrayList<String> documentTypes) { this.documentTypes = documentTypes; }

        public int getDocumentLengthFrom() { return documentLengthFrom; }

        public void setDocumentLengthFrom(int documentLengthFrom) { this.documentLengthFrom = documentLengthFrom; }

        public int getDocumentLengthTo() { return documentLengthTo; }

        public void setDocumentLengthTo(int documentLengthTo) { this.documentLengthTo = documentLengthTo; }

        public boolean isDocumentNumeric() { return documentNumeric; }

        public void setDocumentNumeric(boolean documentNumeric) { this.documentNumeric = documentNumeric; }

        public boolean isRolloutedCheckout() {
			return rolloutedCheckout;
		}

		public void setRolloutedCheckout(boolean rolloutedCheckout) {
			this.rolloutedCheckout = rolloutedCheckout;
		}

        /*
          This method returns true if the configuracion file has country's data
         */
        public boolean isCountryConfigured() {
            // Checks only the id: the Country built from an empty site id gives "" and false,
            // while one built from a non-empty id gives true whether or not the XML supplied other
            // fields.
            return !StringUtils.isEmpty(id);
        }

        /**
         * Loads the string resource, then resolves it for the given site through
         * getStringByCountryString.
         */
        public String getStringByCountry(int stringRes, String siteId, Context context) {
            String fullStr = context.getString(stringRes);
            return getStringByCountryString(fullStr, siteId, context);
        }

        /**
         * Resolves for this Country's own id.
         */
        public String getStringByCountry(int stringRes, Context context) {
            return getStringByCountry(stringRes, this.id, context);
        }

        public String getStringByCountryString(String fullStr, Context context) {
            return getStringByCountryString(fullStr, this.id, context);
        }

        public String getStringByCountryString(String fullStr, String siteId, Context context) {
            if (fullStr == null || fullStr.equals(""))
                fullStr = "";
            else {
                String[] countryStrParts = fullStr.split("@@");
                if (countryStrParts.length != 1) {
                    String defaultValue = "";
                    for (String s : countryStrParts) {
                        String[] partKeyValue = s.split("##");
                        // Any entry that does not split into exactly two pieces makes the whole
                        // raw string come back unchanged; split drops trailing empty pieces, so
                        // "MLA##" counts as one piece.
                        if (partKeyValue.length != 2)
                            return fullStr;
                        String key = partKeyValue[0];
                        String value = partKeyValue[1];
                        // A site match returns at once and wins over a def entry in any position;
                        // when several def entries appear the last one is kept.
                        if (key.equalsIgnoreCase(siteId)) {
                            fullStr = value;
                            return fullStr;
                        }
                        if (key.equalsIgnoreCase("def"))
                            defaultValue = value;
                    }
                    fullStr = defaultValue;
                } else {
                    // With a single entry, a matching site or def key yields its value; otherwise,
                    // including plain text without ##, the input is returned as is, so "MLB##dos"
                    // for site MLA stays "MLB##dos".
                    String[] partKeyValue = fullStr.split("##");
                    if (partKeyValue.length == 2) {
                        String key = partKeyValue[0];
                        String value = partKeyValue[1];
                        if (key.equalsIgnoreCase(siteId) || key.equalsIgnoreCase("def"))
                            fullStr = value;
                    }
                }
            }

            return fullStr;
        }

        public IdNumberConfiguration[] getIdNumberConfigurations() {
            return idNumberConfigurations;
        }

        public void setIdNumberConfigurations(IdNumberConfiguration[] idNumberConfigurations) {
            this.idNumberConfigurations = idNumberConfigurations;
        }

        public IdNumberConfiguration[] getIdNumberBillingInfoConfigurations() {
            return idNumberBillingInfoConfigurations;
        }

        public void setIdNumberBillingInfoConfigurations(IdNumberConfiguration[] idNumberBillingInfoConfigurations) {
            this.idNumberBillingInfoConfigurations = idNumberBillingInfoConfigurations;
        }

        public String getRootCategoryId() {
            // Stored ids are suffixes prefixed with the site id by concatenation, e.g. id "MLB"
            // and suffix "1234" give "MLB1234"; an unset suffix yields the text "null" after the
            // id.
            return id + rootCategoryId;
        }

        public void setRootCategoryId(String rootCategoryId) {
            this.rootCategoryId = rootCategoryId;
        }

        public String getCarsAndTrucksCategoryId() {
            return id + carsAndTrucksCategoryId;
        }

        public void setCarsAndTrucksCategoryId(String carsAndTrucksCategoryId) {
            this.carsAndTrucksCategoryId = carsAndTrucksCategoryId;
        }

        public String getOthersCategoryId() {
            return id + othersCategoryId;
        }

        public void setOthersCategoryId(String othersCategoryId) {
            this.othersCategoryId = othersCategoryId;
        }

        public String getCollectionsCarCategoryId() {
            return id + collectionsCarCategoryId;
        }

        public void setCollectionsCarCategoryId(String collectionsCarCategoryId) {
            this.collectionsCarCategoryId = collectionsCarCategoryId;
        }
        
        public String getTuCarroSiteId() {
            return tuCarroSiteId;
        }
        
        public void setTuCarroSiteId(String tuCarroSiteId) {
            this.tuCarroSiteId = tuCarroSiteId;
        }

        public List<String> getAvailablesCategoriesForPublish() {
            // Anonymous ArrayList subclass filled in its initializer, in the order collections
            // cars, cars and trucks, then others, each with the site prefix.
            return new ArrayList<String>() {{
                add(getCollectionsCarCategoryId());
                add(getCarsAndTrucksCategoryId());
                add(getOthersCategoryId());
            }};
        }

        public FiltersHome[] getFiltersHome() {
            return filtersHome;
        }

        public void setFiltersHome(FiltersHome[] filtersHome) {
            this.filtersHome = filtersHome;
        }

        /**
         * Returns null when categoryId has no entry; otherwise the category's available labels,
         * followed by the labels of the exception entry matching subCategoryId when there is one.
         */
        public List<String> getFiltersLabels(String categoryId, String subCategoryId) {
            List<String> filters = null;
            ArrayList<FiltersHome> filtersHome = new ArrayList<FiltersHome>(Arrays.asList(this.getFiltersHome()));
            // Probe for indexOf: FiltersHome.equals compares ids only, so an object carrying just
            // the id finds the entry with that id.
            FiltersHome aux = new FiltersHome();
            aux.setId(categoryId);

            int i = filtersHome.indexOf(aux);

            if (i != -1) {
                FiltersHome category = filtersHome.get(i);
                // Copied into a new ArrayList because Arrays.asList returns a fixed-size list, and
                // the addAll below would throw UnsupportedOperationException on it.
                filters = new ArrayList<String>(Arrays.asList(category.getAvailable()));
                if (category.getExceptions() != null) {
                    List<FiltersHome> exceptions = Arrays.asList(category.getExceptions());
                    // Reuses the probe with the sub-category id to search one level of exceptions;
                    // deeper exceptions are not searched.
                    aux.setId(subCategoryId);
                    i = exceptions.indexOf(aux);
                    if (i != -1) {
                        FiltersHome subCategory = exceptions.get(i);
                        filters.addAll(Arrays.asList(subCategory.getAvailable()));
                    }
                }
            }

            return filters;
        }
    }

    /**
     * Home filter entry: an id, the filter labels available for it and optional child entries that
     * add labels for sub-categories.
     */
    public static class FiltersHome {

        private String id;
        private String[] available;
        private FiltersHome[] exceptions;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String[] getAvailable() {
            return available;
        }

        public void setAvailable(String[] available) {
            this.available = available;
        }

        public FiltersHome[] getExceptions() {
            return exceptions;
        }

        public void setExceptions(FiltersHome[] exceptions) {
            this.exceptions = exceptions;
        }

        @Override
        public boolean equals(Object o) {
            // Equality depends on the id alone, which the indexOf lookups in getFiltersLabels rely
            // on.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FiltersHome that = (FiltersHome) o;

            if (!that.id.equals(id)) return false;
            return true;
        }
    }

    /**
     * One identity-number format: minimum and maximum length, whether only digits are allowed, a
     * name and a hint.
     */
    public static class IdNumberConfiguration {
        public int getMaxLength() {
            return maxLength;
        }

        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }

        public int getMinLength() {
            return minLength;
        }

        public void setMinLength(int minLength) {
            this.minLength = minLength;
        }

        public boolean isNumeric() {
            return numeric;
        }

        public void setNumeric(boolean numeric) {
            this.numeric = numeric;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHint() { return hint; }

        public void setHint(String hint) { this.hint = hint; }

        private int maxLength;
        private int minLength;
        private boolean numeric;
        private String name;
        private String hint;

        @Override
        public String toString() {
            // Gives the name wherever the object is converted to text.
            return name;
        }


        @Override
        public boolean equals(Object o) {
            // Equal when all five fields match, with hint compared null-safely and name compared
            // with this object's equals.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IdNumberConfiguration that = (IdNumberConfiguration) o;

            if (maxLength != that.maxLength) return false;
            if (minLength != that.minLength) return false;
            if (numeric != that.numeric) return false;
            if (hint != null ? !hint.equals(that.hint) : that.hint != null) return false;
            if (!name.equals(that.name)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same five fields as equals with the usual multiplier of 31, so equal
            // objects get equal hashes.
            int result = name.hashCode();
            result = 31 * result + maxLength;
            result = 31 * result + minLength;
            result = 31 * result + (numeric ? 1 : 0);
            result = 31 * result + (hint != null ? hint.hashCode() : 0);
            return result;
        }
    }

    /**
     * Returns the region code of the current resources locale, e.g. "AR" for Spanish as used in
     * Argentina, or "" when the locale has no region; it does not query the network. Any exception
     * is rethrown as SiteIdNotResolvedException.
     */
    public static String resolveIdFromNetworkLocation() {
        try {
            Context context = MainApplication.getApplication().getApplicationContext();
            String siteId = context.getResources().getConfiguration().locale.getCountry();
            return siteId;

        } catch (Exception e) {
            throw new SiteIdNotResolvedException("Could not resolve SiteId from network location.");
        }
    }

    /**
     * Tests domain fragments as substrings anywhere in the url, in the order below, and returns
     * the first hit; a host ending in .com.mx gives "MLM". A null or empty url throws, while a url
     * matching no fragment returns null.
     */
    public static String resolveSiteIdFromURL(String url) {
        String id = null;
        if (StringUtils.isEmpty(url)) {
            throw new SiteIdNotResolvedException("You should specify an url to obtain countryId");
        } else {
            // Argentina
            if (url.contains(".com.ar")) {
                id = "MLA";
            }
            // Brasil
            else if (url.contains(".com.br")) {
                id = "MLB";
            }
            // Chile
            else if (url.contains(".cl")) {
                id = "MLC";
            }
            // Colombia
            else if (url.contains(".com.co")) {
                id = "MCO";
            }
            // Mexico
            else if (url.contains(".com.mx")) {
                id = "MLM";
            }
            // Costa Rica
            else if (url.contains(".co.cr")) {
                id = "MCR";
            }
            // Peru
            else if (url.contains(".com.pe")) {
                id = "MPE";
            }
            // Ecuador
            else if (url.contains(".com.ec")) {
                id = "MEC";
            }
            // Panama
            else if (url.contains(".com.pa")) {
                id = "MPA";
            }
            // Portugal
            else if (url.contains(".pt")) {
                id = "MPT";
            }
            // Dominicana
            else if (url.contains(".com.do")) {
                id = "MRD";
            }
            // Uruguay
            else if (url.contains(".com.uy")) {
                id = "MLU";
            }
            // Venezuela
            else if (url.contains(".com.ve")) {
                id = "MLV";
            }
        }
        return id;
    }

    public static String resolveSiteIdFromCountryCode(String countryCode) {
        String id = null;
        if (StringUtils.isEmpty(countryCode)) {
            throw new SiteIdNotResolvedException("You should specify an countryCode to obtain countryId");
        } else {
            // Upper-casing first lets "mx" match and give "MLM"; unlike resolveSiteIdFromURL, an
            // unknown code throws instead of returning null.
            countryCode = countryCode.toUpperCase();
            // Argentina
            if (("AR").equals(countryCode)) {
                id = "MLA";
            }
            // Brasil
            else if (("BR").equals(countryCode)) {
                id = "MLB";
            }
            // Chile
            else if (("CL").equals(countryCode)) {
                id = "MLC";
            }
            // Colombia
            else if (("CO").equals(countryCode)) {
                id = "MCO";
            }
            // Mexico
            else if (("MX").equals(countryCode)) {
                id = "MLM";
            }
            // Costa Rica
            else if (("CR").equals(countryCode)) {
                id = "MCR";
            }
            // Peru
            else if (("PE").equals(countryCode)) {
                id = "MPE";
            }
            // Ecuador
            else if (("EC").equals(countryCode)) {
                id = "MEC";
            }
            // Panama
            else if (("PA").equals(countryCode)) {
                id = "MPA";
            }
            // Portugal
            else if (("PT").equals(countryCode)) {
                id = "MPT";
            }
            // Dominicana
            else if (("DO").equals(countryCode)) {
                id = "MRD";
            }
            // Uruguay
            else if (("UY").equals(countryCode)) {
                id = "MLU";
            }
            // Venezuela
            else if (("VE").equals(countryCode)) {
                id = "MLV";
            } else {
                throw new SiteIdNotResolvedException("CountryCode does not match with a valid MercadoLibre site");
            }
        }
        return id;
    }

    /**
     * Unchecked, so callers of the resolve methods are not forced to declare or catch it.
     */
    public static class SiteIdNotResolvedException extends RuntimeException {
        public SiteIdNotResolvedException(String msg) {
            super(msg);
        }

        public SiteIdNotResolvedException() {
            super();
        }
    }
}

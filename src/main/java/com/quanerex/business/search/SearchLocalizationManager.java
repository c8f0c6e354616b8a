/*
 * Localizes filter names, filter value names and other search strings using properties files
 * loaded from raw resources. On the MLB and MPT sites a Portuguese table is looked up first; if no
 * entry is found the name falls back to the given name or string. Results then have the Portuguese
 * prefixes "Filtro por " or "Filtro pelo " stripped and their first letter upper-cased. Every call
 * reloads its properties files from resources.
 */
package com.quanerex.business.search;

import android.content.Context;
import android.content.res.Resources;

import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.dto.generic.Filter;
import com.quanerex.dto.generic.FilterValue;
import com.quanerex.services.CountryConfig;
import com.quanerex.android.logging.Log;

import java.io.InputStream;
import java.util.Properties;

public class SearchLocalizationManager {
	/**
	 * Localizes the filter name by its id on MLB and MPT sites.
	 *
	 * @param filter
	 */
	public static void setLocalizedFilterNameById(Filter filter) {
		String siteId = CountryConfig.getInstance().getSiteId();

		// Loaded even when the site does not use it; the lookup by filter id happens only on the
		// two Portuguese sites.
		Properties ptConfig = getConfiguration(R.raw.search_localization_by_id_pt);
		String newString = null;
		if ("MLB".equals(siteId) || "MPT".equals(siteId)) {
			newString = ptConfig.getProperty(filter.getId());
		}

		if (newString == null) {
			newString = filter.getName();
		}

		// Two passes: strip "Filtro por " and capitalize, then strip "Filtro pelo " and capitalize
		// again. Example: "Filtro pelo estado" passes the first step unchanged and ends as
		// "Estado". capitalize() reads the first character, so the name must not be empty after
		// stripping.
		newString = capitalize(capitalize(newString.replaceAll("Filtro por ", ""))
				.replaceAll("Filtro pelo ", ""));
		filter.setName(newString);
	}

	public static void setLocalizedFilterNameById(FilterValue filter) {
		String siteId = CountryConfig.getInstance().getSiteId();

		Properties ptConfig = getConfiguration(R.raw.search_localization_by_id_pt);
		String newString = null;
		if ("MLB".equals(siteId) || "MPT".equals(siteId)) {
			newString = ptConfig.getProperty(filter.getId());
		}

		if (newString == null) {
			newString = filter.getName();
		}

		newString = capitalize(capitalize(newString.replaceAll("Filtro por ", ""))
				.replaceAll("Filtro pelo ", ""));
		filter.setName(newString);
	}

	/**
	 * Localizes the given string, using the Portuguese configuration on MLB and MPT sites
	 * and the default configuration otherwise.
	 *
	 * @param sourceString
	 * @return the localized and capitalized string
	 */
	public static String getLocalizedString(String sourceString) {
		// Lookup order is the Portuguese table (only on MLB or MPT), then the default table, then
		// the source string itself; only "Filtro por " is stripped here.
		String siteId = CountryConfig.getInstance().getSiteId();

		Properties defaultConfig = getConfiguration(R.raw.search_localization_dflt);
		Properties ptConfig = getConfiguration(R.raw.search_localization_pt);
		String newString = null;

		if ("MLB".equals(siteId) || "MPT".equals(siteId)) {
			newString = ptConfig.getProperty(sourceString);
		}

		if (newString == null) {
			newString = defaultConfig.getProperty(sourceString);
		}

		if (newString == null) {
			newString = sourceString;
		}

		newString = capitalize(newString.replaceAll("Filtro por ", ""));
		return newString;
	}

	private static String capitalize(final String line) {
		return Character.toUpperCase(line.charAt(0)) + line.substring(1);
	}

	/**
	 * On a read error the failure is logged and the properties loaded so far are returned, often
	 * none, so lookups return null and callers use their fallbacks.
	 */
	public static Properties getConfiguration(int resource) {
		Context context = MainApplication.getApplication().getApplicationContext();
		Properties properties = new Properties();
		try {
			Resources resources = context.getResources();
			InputStream rawResource = resources.openRawResource(resource);
			try {
				properties.load(rawResource);
			} finally {
				rawResource.close();
			}
		} catch (Exception e) {
			Log.e("SearchLocalizationManager", "Json parse exception while parsing response with status: ", e);
		}
		return properties;
	}

	public static String getSortDefaultValue(String defaultValueId) {
		Properties sortDefaultValues = getConfiguration(R.raw.sort_default_values);
		// Returns an empty string when no default is configured for the id.
		return sortDefaultValues.getProperty(defaultValueId, "");
	}
}

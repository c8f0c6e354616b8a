/*
 * Carries a category search result: a detected leaf category, an array of probable nodes, and
 * settings whose options say which of those two results may be used. canUseLeaf and
 * canUseProbableNodes each scan the options array for their own mode string.
 */
package com.quanerex.dto.syi;

import com.quanerex.dto.generic.Category;

import java.io.Serializable;

public class CategoriesSearch implements Serializable {
	public static final String INVALID_VERTICAL = "invalid_vertical";
	public static final String NOT_FOUND = "not_found";
	
	private Category detectedLeaf;
	private Category[] probableNodes;

	private Settings settings;

	public Category getDetectedLeaf() {
		return detectedLeaf;
	}

	public void setDetectedLeaf(Category detectedLeaf) {
		this.detectedLeaf = detectedLeaf;
	}

	public Category[] getProbableNodes() {
		return probableNodes;
	}

	public void setProbableNodes(Category[] probableNodes) {
		this.probableNodes = probableNodes;
	}
	
	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	/**
	 * Inner, non-static class, so it can only be created through an enclosing CategoriesSearch
	 * instance.
	 */
	public class Settings implements Serializable {
		public static final String DETECTED_LEAF = "detected_leaf";
		public static final String PROBABLE_NODES = "probable_nodes";
		private String[] options;
		
		public String[] getOptions() {
			return options;
		}
		
		public void setOptions(String[] options) {
			this.options = options;
		}
		
		public boolean canUseLeaf() {
			return canUseMode(Settings.DETECTED_LEAF);
		}
		
		public boolean canUseProbableNodes() {
			return canUseMode(Settings.PROBABLE_NODES);
		}

		/**
		 * Linear scan that stops at the first exact, case-sensitive match. A null or empty options
		 * array gives false for every mode. For example, options ["detected_leaf"] make canUseLeaf
		 * true and canUseProbableNodes false.
		 */
		private boolean canUseMode(String mode) {
			boolean result = false;
			if (options != null && options.length != 0) {
				for (String option : options) {
					if (option.equals(mode)) {
						result = true;
						break;
					}
				}
			}
			return result;
		}
	}
}

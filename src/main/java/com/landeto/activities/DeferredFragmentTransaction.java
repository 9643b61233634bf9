package com.landeto.activities;

import androidx.fragment.app.Fragment;

/**
 * Holds the container id, replacing fragment and tag of a fragment change so it can be applied
 * later; each subclass decides in commit() how these values are used.
 */
public abstract class DeferredFragmentTransaction {
	/** Tag. */
	private String tag;
	/** The content fragment id. */
	private int contentFragId;
	/** The replacing fragment. */
	private Fragment replacingFragment;
	
	/**
	 * Gets the tag.
	 *
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}
	/**
	 * Sets the tag.
	 *
	 * @param tag the new tag
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}
	/**
	 * Gets the contentFragId.
	 *
	 * @return the contentFragId
	 */
	public int getContentFragId() {
		return contentFragId;
	}
	/**
	 * Sets the contentFragId.
	 *
	 * @param contentFragId the new contentFragId
	 */
	public void setContentFragId(int contentFragId) {
		// Values are stored without checks. Until set, the id stays 0 and the fragment and tag
		// stay null.
		this.contentFragId = contentFragId;
	}
	/**
	 * Commit.
	 */
	public abstract void commit();
	/**
	 * Gets the replacing fragment.
	 *
	 * @return the replacing fragment
	 */
	public Fragment getReplacingFragment() {
		return replacingFragment;
	}
	/**
	 * Sets the replacing fragment.
	 *
	 * @param replacingFragment the new replacing fragment
	 */
	public void setReplacingFragment(Fragment replacingFragment) {
		this.replacingFragment = replacingFragment;
	}
}

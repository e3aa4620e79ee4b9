package com.calvirix.driver.ui;

/**
 * Determines whether going back to the previous fragment is allowed.
 */
public interface OnBackPressed {

	/**
	 * @return true if the back press should be allowed, false otherwise
	 */
	public boolean isAllowBackPressed();
}

/*
 * Abstract holder for decoded characteristic data, filled from JBusValues and rendered as a
 * presentation string that Param.setView parses as HTML.
 */
package com.calvirix.driver.extDevices.charactaristics;

import com.calvirix.driver.extDevices.JBusValues;

abstract public class CharacteristicValues {
	abstract public void setJBusValues(JBusValues jBusValues);

	abstract public String getPresentation();
}

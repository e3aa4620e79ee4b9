/*
 * Sort-mode codes; Unit.Status.compareTo checks the stored preference against LAST_UPDATE.
 */
package com.calvirix.driver.models;

public class UnitsSortBy {
    public static final String LAST_UPDATE = "0";
    public static final String NAME = "1";
}

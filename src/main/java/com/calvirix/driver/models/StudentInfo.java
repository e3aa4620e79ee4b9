/*
 * Student record with a name, card id, image reference and a validity range from ValidFrom to
 * ValidUntil.
 */
package com.calvirix.driver.models;

public class StudentInfo {
    public String FirstName;
    public String LastName;
    public long CardId;
    public String ImageUrl;
    public String ImageName;
    public long ValidFrom;
    public long ValidUntil;
}

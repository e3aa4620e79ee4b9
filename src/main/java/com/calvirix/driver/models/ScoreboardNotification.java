/*
 * Holds one scoreboard notification: ids, title, text, a sound name and a local timestamp string.
 */
package com.calvirix.driver.models;

public class ScoreboardNotification {
    public long MdtId;
    public int Id;
    public String Text;
    public String Title;
    public String Sound;
    public String TimeStampLocal;
}

/*
 * Holds a font size and a language, defaulting to 0 and empty.
 */
package com.ixlefen.meeting.model;

public class AppSetting {
    public int fontSize = 0;
    public String language = "";
}

/*
 * Part of the AwesomeValidation stand-in (see AwesomeValidation.java): the ready-made pattern the
 * app uses.
 */
package com.basgeekball.awesomevalidation.utility;

public class RegexTemplate {
    /** At least one character that is not white space. */
    public static final String NOT_EMPTY = "(?s).*\\S.*";
}

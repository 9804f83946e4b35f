/*
 * Part of the AwesomeValidation stand-in (see AwesomeValidation.java): the one style the app uses,
 * BASIC, which shows a failing rule's message as the field's error.
 */
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    BASIC
}

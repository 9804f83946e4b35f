/*
 * Stand-in for the AwesomeValidation form-validation library, which no registry reachable here
 * serves. Written from this app's calls alone: rules are added per field and validate() checks them
 * all against the fields' current text, showing each failing field's message on the field itself.
 */
package com.basgeekball.awesomevalidation;

import android.app.Activity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AwesomeValidation {

    private final ValidationStyle style;
    private final List<Rule> rules = new ArrayList<>();

    public AwesomeValidation(ValidationStyle style) {
        this.style = style;
    }

    /** The field's whole text must match the regex. */
    public void addValidation(Activity activity, int viewId, String regex, int errMsgId) {
        addValidation(activity, viewId, Pattern.compile(regex), errMsgId);
    }

    /** The field's whole text must match the pattern. */
    public void addValidation(Activity activity, int viewId, Pattern pattern, int errMsgId) {
        rules.add(new Rule(activity.findViewById(viewId), pattern, null, activity.getString(errMsgId)));
    }

    /** The confirmation field's text must equal the original field's text. */
    public void addValidation(Activity activity, int confirmationViewId, int originalViewId, int errMsgId) {
        rules.add(new Rule(activity.findViewById(confirmationViewId), null, activity.findViewById(originalViewId), activity.getString(errMsgId)));
    }

    /**
     * Checks every rule; each failing field shows the message of its first failing rule. Returns
     * whether all rules passed.
     */
    public boolean validate() {
        for (Rule rule : rules) {
            rule.field.setError(null);
        }
        boolean valid = true;
        for (Rule rule : rules) {
            if (!rule.passes()) {
                valid = false;
                if (style == ValidationStyle.BASIC && rule.field.getError() == null) {
                    rule.field.setError(rule.message);
                }
            }
        }
        return valid;
    }

    private static class Rule {
        final EditText field;
        final Pattern pattern;
        final EditText original;
        final String message;

        Rule(EditText field, Pattern pattern, EditText original, String message) {
            this.field = field;
            this.pattern = pattern;
            this.original = original;
            this.message = message;
        }

        boolean passes() {
            String text = field.getText().toString();
            return pattern != null ? pattern.matcher(text).matches() : text.equals(original.getText().toString());
        }
    }
}

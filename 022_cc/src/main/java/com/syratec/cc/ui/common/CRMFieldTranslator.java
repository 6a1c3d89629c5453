/*
 * Turns a contact field name into a display title by splitting it into words at underscores,
 * spaces and the starts of digit runs, and capitalising the first letter of each word.
 */
package com.syratec.cc.ui.common;

/** The title a contact field is shown with: its name in words ("first_name" is "First Name"). */
public final class CRMFieldTranslator {

    private static final CRMFieldTranslator INSTANCE = new CRMFieldTranslator();

    private CRMFieldTranslator() {
    }

    public static CRMFieldTranslator getInstance() {
        return INSTANCE;
    }

    /**
     * Null or empty names come back unchanged. "first_name2" gives "First Name 2" and "ab12" gives
     * "Ab 12". Letters inside a word are kept, so "firstName" stays "FirstName", and a name made
     * only of underscores gives "".
     */
    public String getFieldTitle(String fieldName) {
        if (fieldName == null || fieldName.isEmpty()) {
            return fieldName;
        }
        StringBuilder title = new StringBuilder();
        boolean newWord = true;
        char previous = ' ';
        for (char ch : fieldName.toCharArray()) {
            if (ch == '_' || ch == ' ') {
                newWord = true;
                continue;
            }
            if (Character.isDigit(ch) && !Character.isDigit(previous) && title.length() > 0) {
                newWord = true;
            }
            if (newWord && title.length() > 0) {
                title.append(' ');
            }
            title.append(newWord ? Character.toUpperCase(ch) : ch);
            newWord = false;
            previous = ch;
        }
        return title.toString();
    }
}

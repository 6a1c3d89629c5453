package com.syratec.tts.elements;

import java.util.Locale;

/**
 * The xml:lang attribute: the language of an element and of what it holds.
 */
public class LangAttr extends ElementAttribute {

    private static final long serialVersionUID = 1L;

    public static final String NAME = "xml:lang";

    /** The language of an element with no xml:lang above it. */
    public static final Locale DEFAULT_LOCALE = Locale.US;

    private final Locale locale;

    public LangAttr(Locale locale) {
        // The stored text is derived from the locale, so copy rebuilds it from the locale.
        super(NAME, new TextValue(Utils.locale2LangCode(locale)));
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public ElementAttribute copy() {
        return new LangAttr(locale);
    }
}

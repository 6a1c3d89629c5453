package com.syratec.cc.interfaces;

/**
 * Applications whose texts are translated per domain and locale. The id is the key of the
 * application's row in i18n_app.
 */
public enum I18nAppName {
    REPORTS(1L),
    DASHBOARD(2L),
    MESSAGES(3L);

    /**
     * Must equal the row key in i18n_app, so ids cannot be renumbered.
     */
    private final Long id;

    I18nAppName(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}

/*
 * Checked exception for a failed media start; RecognizeClient checks its cause for a license
 * failure.
 */
package com.syratec.cc.app.ui;

class RecognizeMediaException extends Exception {

    public RecognizeMediaException(final String msg) {
        super(msg);
    }

    public RecognizeMediaException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

}

package com.syratec.ivr.modules.httpclient.api;

import com.syratec.helper.CheckedRunnable;

import java.io.IOException;

/**
 * Incoming response with status checks.
 */
public interface ApiResponse extends ApiMessage {

    /**
     * The is* methods below classify this code.
     */
    int getStatusCode();

    String getStatusText();

    boolean isInformational();

    boolean isSuccessful();

    boolean isOk();

    boolean isCreated();

    boolean isNoContent();

    boolean isRedirection();

    boolean isSeeOther();

    boolean isNotModified();

    boolean isClientError();

    boolean isBadRequest();

    boolean isUnauthorized();

    boolean isForbidden();

    boolean isNotFound();

    boolean isConflict();

    boolean isServerError();

    boolean isInternalServerError();

    boolean isServiceUnavailable();

    boolean isError();

    boolean isNotSuccessful();

    /**
     * Builder used by connectors to assemble responses.
     */
    interface Builder extends CommonBuilder<Builder>, Buildable<ApiResponse> {
        Builder setStatusText(String statusText);

        Builder setStatusCode(int statusCode);

        /**
         * Defines an action that gets executed when the API response gets closed.
         *
         * Used by connector implementations. Should not be used by end-users directly!
         *
         * @param actionOnClose action to run on close
         */
        Builder setActionOnClose(CheckedRunnable<IOException> actionOnClose);
    }
}

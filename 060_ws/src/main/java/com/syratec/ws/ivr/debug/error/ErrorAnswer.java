package com.syratec.ws.ivr.debug.error;

import com.google.gson.JsonObject;

/**
 * The body of an error answer of the IVR debug service: {@code {"error": "<message>"}}.
 */
public final class ErrorAnswer {

    private ErrorAnswer() {
    }

    /**
     * Gson escapes the message, so quotes stay valid JSON; null gives "error":null.
     */
    public static String getJson(String errorMessage) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", errorMessage);
        return answer.toString();
    }
}

/*
 * Builds a JSON object describing a query executor's state. The module name and exception-exit
 * flag are always written. Request url, method, headers and body appear only when params are set.
 * Response code, phrase and body appear only when a response result exists, and parsed data only
 * when present. Headers and parsed data go through the supplied Gson context.
 */
package com.syratec.ivr.debug.json.adapter;

import com.syratec.ivr.modules.executors.QueryException;
import com.syratec.ivr.modules.executors.state.QueryExecutorState;
import com.syratec.ivr.variables.VariableException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class QueryStateAdapter implements JsonSerializer<QueryExecutorState> {

    @Override
    public JsonElement serialize(QueryExecutorState src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("moduleName", src.getModuleName());
        jsonObject.addProperty("isExceptionExit", src.isExceptionExit());

        if (src.getParams() != null) {
            // A QueryException from getUrl only leaves out the url property; the other request
            // fields are still added.
            try {
                jsonObject.addProperty("url", src.getUrl().toString());
            } catch (QueryException e) {
                // Do nothing.
            }
            jsonObject.addProperty("request method", src.getParams().getMethodName());
            jsonObject.add("request headers", context.serialize(src.getRequestHeaders()));
            try {
                // The request body is decoded as UTF-8; a VariableException or IOException drops
                // only this property.
                if (src.getBytesToWriteInRequest() != null) {
                    jsonObject
                            .addProperty("request data", new String(src.getBytesToWriteInRequest(), StandardCharsets.UTF_8.name()));
                }
            } catch (VariableException | IOException e) {
                // Do nothing.
            }
        }

        if (src.getResponseResult() != null) {
            jsonObject.addProperty("response code", src.getResponseCode());
            jsonObject.addProperty("response code message", src.getResponsePhrase());
            jsonObject.addProperty("response data", src.getResponseResult().getBody());
        }

        if (src.getResponseParsedData() != null) {
            jsonObject.add("parsing result", context.serialize(src.getResponseParsedData().getData()));
        }

        return jsonObject;
    }
}

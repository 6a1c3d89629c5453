/*
 * Turns a CallPropsDTO into JSON using one shared Gson instance that writes every long and Long as
 * a quoted string, so 5 becomes "5".
 */
package com.syratec.inf.analytics.impl;

import com.syratec.inf.analytics.DataSerializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

public class JSONDataSerializerImpl implements DataSerializer {

    private Gson gson = new GsonBuilder().setLongSerializationPolicy(LongSerializationPolicy.STRING).create();

    @Override
    public String serialize(CallPropsDTO callPropsDTO) {
        return gson.toJson(callPropsDTO);
    }
}

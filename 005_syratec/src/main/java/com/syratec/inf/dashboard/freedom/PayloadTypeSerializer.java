/*
 * A Gson adapter that writes a PayloadType as its wire name string and reads it back through
 * PayloadType.byId.
 */
package com.syratec.inf.dashboard.freedom;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

class PayloadTypeSerializer implements JsonDeserializer<PayloadType>, JsonSerializer<PayloadType> {

	@Override
	public PayloadType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// A string that matches no wire name is read as null rather than raising
		// JsonParseException.
		return PayloadType.byId(json.getAsString());
	}

	@Override
	public JsonElement serialize(PayloadType payloadType, Type typeOfSrc, JsonSerializationContext context) {
		// The constant is written as a JSON string of its name, so AGENT_STATE becomes
		// "agentState".
		return context.serialize(payloadType.getName());
	}

}

/*
 * Provides one shared Gson with HTML escaping turned off, and an adapter that stores values
 * declared by an interface together with their concrete class name. getGsonBuilder returns a fresh
 * builder on each call, so callers can register adapters such as InterfaceAdapter without changing
 * the shared instance. The adapter writes an object with CLASSNAME and DATA members; when reading,
 * it loads the named class, checks that it fits the declared type and decodes DATA as that class.
 */
package com.syratec.cc.geo.dataset;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Shared Gson configuration of the stored JSON documents (progress, status details, auth
 * configurations).
 */
public final class GsonUtils {

    private static final Gson GSON = getGsonBuilder().create();

    private GsonUtils() {
    }

    /**
     * The shared instance; Gson is thread safe.
     */
    public static Gson getGson() {
        return GSON;
    }

    public static GsonBuilder getGsonBuilder() {
        // disableHtmlEscaping keeps characters such as <, > and = literal in the output rather
        // than writing them as unicode escapes.
        return new GsonBuilder().disableHtmlEscaping();
    }

    /**
     * Writes a value declared by an interface together with its concrete class name, and reads
     * it back as that class.
     */
    public static class InterfaceAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {

        private static final String CLASSNAME = "CLASSNAME";
        private static final String DATA = "DATA";

        @Override
        public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject result = new JsonObject();
            result.add(CLASSNAME, new JsonPrimitive(src.getClass().getName()));
            // Passing the concrete class, not the declared interface type, makes Gson serialize
            // the class's own fields and keeps this adapter from being called again for the same
            // value.
            result.add(DATA, context.serialize(src, src.getClass()));
            return result;
        }

        @Override
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            if (!json.isJsonObject()) {
                throw new JsonParseException("Expected an object with " + CLASSNAME + " and " + DATA + ": " + json);
            }
            JsonObject object = json.getAsJsonObject();
            JsonElement className = object.get(CLASSNAME);
            // Both checks are needed before getAsString: a missing member gives null, and an
            // object or array member would not give a usable class name.
            if (className == null || !className.isJsonPrimitive()) {
                throw new JsonParseException("No " + CLASSNAME + " in " + json);
            }
            Class<?> klass;
            try {
                klass = Class.forName(className.getAsString());
            } catch (ClassNotFoundException e) {
                throw new JsonParseException(e);
            }
            // The assignability check runs only when the declared type is a plain Class; for a
            // parameterized type such as List<Foo> it is skipped, and any class named in the JSON
            // is decoded.
            if (typeOfT instanceof Class && !((Class<?>) typeOfT).isAssignableFrom(klass)) {
                throw new JsonParseException(klass.getName() + " is not a " + typeOfT.getTypeName());
            }
            return context.deserialize(object.get(DATA), klass);
        }
    }
}

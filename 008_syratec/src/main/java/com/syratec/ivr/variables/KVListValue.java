/*
 * Key/value list value for IVR variables that keeps a JSON object as the Base64 encoding of its
 * UTF-8 text in a single string field. Each read decodes and reparses that string, and each write
 * parses, edits and re-encodes it, so no parsed object is held between calls. Field-level JAXB
 * access marshals the encoded string as it is. Equality and hashing look only at that encoded
 * string, not at the secure flag.
 */
package com.syratec.ivr.variables;

import com.syratec.util.Base64;
import com.syratec.util.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class KVListValue extends Value {

	private static final Logger log = new Logger(KVListValue.class);

	private static final String EMPTY_JSON_OBJECT = "{}";

	/**
	 * Base64 of the UTF-8 JSON object text; both constructors start it as the encoding of {}.
	 */
	private String value;

	/**
	 * No-argument constructor, as JAXB requires, giving an empty non-secure list.
	 */
	public KVListValue() {
		this(false);
	}

	public KVListValue(boolean secure) {
		this.secure = secure;
		value = Base64.encode(EMPTY_JSON_OBJECT.getBytes(Charset.forName("UTF8")));
	}

	@Override
	public Value assign(Value newValue) throws VariableException {
		if (newValue == null) {
			throw new IllegalArgumentException("Value.assign(Value) method cannot get 'null' as argument");
		}
		// A string is parsed as JSON object text and takes the string's secure flag; another list
		// is copied by taking its encoded string and secure flag directly, with no reparse.
		if (newValue instanceof StringValue) {
			assign(newValue.isSecure(), ((StringValue) newValue).getValue());
			return this;
		} else if (newValue instanceof KVListValue) {
			KVListValue kvlistValue = (KVListValue) newValue;
			secure = kvlistValue.secure;
			value = kvlistValue.value;
		} else {
			throw new TypeCastException("Cannot convert " + newValue.getClass().getSimpleName() + " to KVList");
		}
		return this;
	}

	@Override
	public Value assign(boolean secure, String strValue) throws VariableException {
		if (strValue == null) {
			throw new IllegalArgumentException("Value.assign(String) method cannot get 'null' as argument");
		}
		// Parsing happens before any field changes, so a bad string leaves both the content and
		// the secure flag as they were; the text is re-serialized, so "{ \"a\" : 1 }" is stored as
		// {"a":1}.
		final JsonObject jsonValue = parse(strValue);
		value = Base64.encode(jsonValue.toString().getBytes(Charset.forName("UTF8")));
		this.secure = secure;
		return this;
	}

	@Override
	public void accept(ValueVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public int compareTo(Value value) throws VariableException {
		if (!(value instanceof KVListValue)) {
			throw new TypeCastException("Cannot compare KVListValue with another type");
		}
		// Order is the lexical order of the reserialized text, which follows key insertion order:
		// {"a":"1","b":"2"} and {"b":"2","a":"1"} compare as different.
		return ((this.convertToString()).compareTo(((KVListValue)value).convertToString()));
	}

	@Override
	public String convertToString() {
		final JsonObject jsonValue = getJsonObject();
		return jsonValue.toString();
	}

	@Override
	public Type getType() {
		return Type.KVLIST;
	}

	public int size() {
		final JsonObject jsonValue = getJsonObject();
		return jsonValue.entrySet().size();
	}

	public String get(String key) {
		final JsonObject jsonValue = getJsonObject();
		// A missing key gives null and a number comes back as its text; getAsString on a nested
		// object or array throws instead.
		return (jsonValue.get(key) != null) ? jsonValue.get(key).getAsString() : null;
	}

	/**
	 * Returns the key's previous value or null; an existing key is replaced, a null newValue is
	 * stored as JSON null, and the object is re-encoded so later reads see the change.
	 */
	public String put(String key, String newValue) {
		final JsonObject jsonValue = getJsonObject();
		final String oldValue = (jsonValue.get(key) != null) ? jsonValue.get(key).getAsString() : null;
		jsonValue.addProperty(key, newValue);
		this.value = Base64.encode(jsonValue.toString().getBytes(Charset.forName("UTF8")));
		return oldValue;
	}

	/**
	 * The object is re-encoded even when the key was absent, and the removed element's string
	 * form, or null, is returned.
	 */
	public String remove(String key) {
		final JsonObject jsonValue = getJsonObject();
		final JsonElement removed = jsonValue.remove(key);
		this.value = Base64.encode(jsonValue.toString().getBytes(Charset.forName("UTF8")));
		return (removed != null) ? removed.getAsString() : null;
	}

	/**
	 * Keys are counted from zero in the object's iteration order: for {"a":"1","b":"2"} index 1
	 * gives b, while index 2 or -1 throws VariableException.
	 */
	public String getKeyByIndex(long index) throws VariableException {
		final JsonObject jsonValue = getJsonObject();
		if (index < 0 || index >= jsonValue.entrySet().size()) {
			throw new VariableException("Index is out of boundaries ("
				+ jsonValue.entrySet().size() + "): " + index);
		}
		return jsonValue.entrySet().stream().skip(index)
			.iterator().next().getKey();
	}

	/**
	 * The cast relies on every writer in this class storing only JSON objects: the constructors,
	 * assign through parse, and put and remove re-encoding an object.
	 */
	private JsonObject getJsonObject() {
		return (JsonObject) new JsonParser()
			.parse(new String(Base64.decode(value), Charset.forName("UTF8")));
	}

	/**
	 * Syntax errors become VariableException, and valid JSON that is not an object, such as [1,2]
	 * or "x", is rejected as well.
	 */
	private static JsonObject parse(String str) throws VariableException {
		final JsonParser parser = new JsonParser();
		JsonElement element = null;
		try {
			element = parser.parse(str);
		} catch (JsonSyntaxException ex) {
			throw new VariableException("Invalid format of string assinged to KVListValue", ex);
		}
		if (!element.isJsonObject()) {
			throw new VariableException("String is not a KVListValue");
		}
		return element.getAsJsonObject();
	}

	/**
	 * Each step calls size, getKeyByIndex and get, and each of these reparses the whole object, so
	 * the work grows with the square of the entry count; a failing index is logged and skipped
	 * rather than thrown.
	 */
	public static Map<String, Object> getMap(KVListValue value) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < value.size(); i++) {
			try {
				String key = value.getKeyByIndex(i);
				map.put(key, value.get(key));
			}
			catch (VariableException vExc) {
				log.error(vExc);
			}
		}
		return map;
	}

   	@Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof KVListValue)) {
            return false;
        }
        KVListValue other = (KVListValue) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // Only the encoded string is compared, so two lists that hold the same pairs in a
        // different order are not equal.
        Object this$value = this.value;
        Object other$value = other.value;
        if (this$value == null ? other$value != null : !this$value.equals(other$value)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof KVListValue;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $value = this.value;
        // Mixes only the encoded string, matching equals; 43 takes its place if the field is null.
        result = result * PRIME + ($value == null ? 43 : $value.hashCode());
        return result;
    }
}

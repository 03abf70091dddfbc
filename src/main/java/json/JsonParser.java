/*
 * Parses the text with JsonReader, then requires that only whitespace follows the value and that
 * the value is an object, so "[1]" or "{} x" fail with IllegalArgumentException.
 */
package json;

import java.io.Serializable;
import java.util.Map;

/** Reads a whole JSON text that must be one object. */
public final class JsonParser {
    public static Map<String, Object> parse(String text) {
        JsonReader reader = new JsonReader(1, text);
        Serializable value = reader.readValue();
        reader.skipWhitespace();
        if (reader.pos != text.length()) {
            throw new IllegalArgumentException("JSON: trailing text at " + reader.pos);
        }
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("JSON: object expected");
        }
        return (Map<String, Object>) value;
    }
}

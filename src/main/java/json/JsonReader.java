/*
 * A recursive-descent parser over one String. readValue looks at the next character and hands off
 * to the object, array, string, literal or number reader, and they all share and advance the
 * single cursor pos. Each reader leaves pos just past what it consumed, so a caller such as
 * JsonParser can then check for trailing text. Every error message carries the position that was
 * reached.
 */
package json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The app's one JSON reader. Objects come back as ordered maps, arrays as lists, every number as
 * Double; bad input throws IllegalArgumentException. The first constructor argument is the kind
 * number the callers pass; the reader has one kind.
 */
public final class JsonReader {
    private final String text;
    /**
     * Index of the next unread character. It is public so callers can compare it with the text
     * length after a read.
     */
    public int pos;

    /**
     * kind is not stored, and pos starts at 0.
     */
    public JsonReader(int kind, String text) {
        this.text = text;
    }

    public void skipWhitespace() {
        while (pos < text.length() && " \t\r\n".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
    }

    public Serializable readValue() {
        skipWhitespace();
        // Empty or whitespace-only input stops here instead of failing in charAt.
        if (pos >= text.length()) {
            throw fail("value expected");
        }
        char c = text.charAt(pos);
        if (c == '{') {
            return readObject();
        } else if (c == '[') {
            return readArray();
        } else if (c == '"') {
            return readString();
        } else if (text.startsWith("true", pos)) {
            pos += 4;
            return Boolean.TRUE;
        } else if (text.startsWith("false", pos)) {
            pos += 5;
            return Boolean.FALSE;
        } else if (text.startsWith("null", pos)) {
            pos += 4;
            return null;
        }
        // Anything else, a stray letter included, falls through to readNumber, which rejects it as
        // a bad value.
        return readNumber();
    }

    private LinkedHashMap<String, Object> readObject() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // Steps past the '{' that readValue saw.
        pos++;
        skipWhitespace();
        // Only {} is handled here, so the loop always demands a name. A trailing comma, as in
        // {"a":1,}, fails with "name expected".
        if (take('}')) {
            return map;
        }
        do {
            skipWhitespace();
            if (pos >= text.length() || text.charAt(pos) != '"') {
                throw fail("name expected");
            }
            String name = readString();
            skipWhitespace();
            if (!take(':')) {
                throw fail("':' expected");
            }
            // A repeated name replaces the earlier value but keeps its first position in the
            // LinkedHashMap's order.
            map.put(name, readValue());
            skipWhitespace();
        } while (take(','));
        if (!take('}')) {
            throw fail("'}' expected");
        }
        return map;
    }

    private ArrayList<Object> readArray() {
        ArrayList<Object> list = new ArrayList<>();
        pos++;
        skipWhitespace();
        // Only [] is handled here. In [1,] the loop's readValue meets ']' and readNumber rejects
        // it as a bad value.
        if (take(']')) {
            return list;
        }
        do {
            list.add(readValue());
            skipWhitespace();
        } while (take(','));
        if (!take(']')) {
            throw fail("']' expected");
        }
        return list;
    }

    private String readString() {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (true) {
            if (pos >= text.length()) {
                throw fail("unterminated string");
            }
            char c = text.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            } else if (c < 0x20) {
                throw fail("control character in string");
            } else if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (pos >= text.length()) {
                throw fail("unterminated escape");
            }
            char e = text.charAt(pos++);
            switch (e) {
                case '"': case '\\': case '/': sb.append(e); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    if (pos + 4 > text.length() || !text.substring(pos, pos + 4).matches("[0-9a-fA-F]{4}")) {
                        throw fail("bad \\u escape");
                    }
                    sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                default:
                    throw fail("bad escape");
            }
        }
    }

    private Double readNumber() {
        int start = pos;
        // Greedily takes every character that can occur in a number, then checks the whole run
        // against the JSON number grammar. "01", "1." and "+1" are rejected, while "-0.5e+3" gives
        // -500.0.
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        String number = text.substring(start, pos);
        if (!number.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) {
            throw fail("bad value");
        }
        // Integers come back as Double too, so 12 reads back as 12.0.
        return Double.valueOf(number);
    }

    /**
     * Consumes c only when it is the very next character. It does not skip whitespace itself, so
     * callers skip it first.
     */
    private boolean take(char c) {
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private IllegalArgumentException fail(String what) {
        return new IllegalArgumentException("JSON: " + what + " at " + pos);
    }
}

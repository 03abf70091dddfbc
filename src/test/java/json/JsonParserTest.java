package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import app.json.Json;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class JsonParserTest {
    @Test
    public void readsObjectsInOrderWithEveryNumberAsDouble() {
        Map<String, Object> doc = JsonParser.parse(" {\"z\":1,\"a\":[2.5,-3e2,true,null],\"s\":\"q\\\"\\u00e9\\n\",\"o\":{}} ");
        assertEquals(Arrays.asList("z", "a", "s", "o"), List.copyOf(doc.keySet()));
        assertEquals(1.0, doc.get("z"));
        assertEquals(Arrays.asList(2.5, -300.0, true, null), doc.get("a"));
        assertEquals("q\"\u00e9\n", doc.get("s"));
        assertEquals(Map.of(), doc.get("o"));
    }

    @Test
    public void refusesBadInput() {
        for (String bad : new String[] {"", "[1]", "{\"a\":}", "{\"a\":1,}", "{\"a\":01}", "{\"a\":\"x}", "{} x", "{\"a\":tru}"}) {
            try {
                JsonParser.parse(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void quotedTextReadsBack() {
        String text = "a\"b\\c\n\t\u0001/é";
        assertEquals(text, JsonParser.parse("{\"k\":" + Json.quote(text) + "}").get("k"));
        assertNull(JsonParser.parse("{\"k\":" + Json.quote(null) + "}").get("k"));
    }
}

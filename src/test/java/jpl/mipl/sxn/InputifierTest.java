/*
 * Tests the two Inputifier parsers. fromUri splits a slash-separated path into ordered segments
 * and name:value pairs; from_json reads the ordered and keyed members of a JSON object.
 */
package jpl.mipl.sxn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class InputifierTest {

    @Test
    public void fromUriSplitsOrderedAndKeyedAndDecodesValues() throws Exception {
        // Empty segments are dropped, and segments without a colon go to ordered, percent-decoded.
        // The later x:3 replaces the earlier x but keeps its first place in the map, and y: gives
        // an empty value. The encoded colon in k%3A stays encoded in the key, while %2F in the
        // value decodes to /.
        Inputifier in = Inputifier.fromUri("/a//b%20c/x:1:2/y:/x:3/k%3A:v%2Fw");
        assertEquals(Arrays.asList("a", "b c"), in.ordered);
        assertEquals("{x=3, y=, k%3A=v/w}", in.keyed.toString());
        // auri keeps the raw input, still encoded; an empty string is accepted and yields no
        // ordered segments.
        assertEquals("/a//b%20c/x:1:2/y:/x:3/k%3A:v%2Fw", in.auri);
        assertEquals(0, Inputifier.fromUri("").ordered.size());
    }

    @Test
    public void fromUriRefusesAnAuriWithoutLeadingOrWithTrailingSlash() {
        // A path without a leading slash, one ending in a slash, and the bare root are all
        // refused, with the input echoed in the message.
        for (String auri : new String[] { "a", "/a/", "/" }) {
            try {
                Inputifier.fromUri(auri);
                fail("accepted " + auri);
            } catch (InputifierException expected) {
                assertEquals("Invalid Inputifier: " + auri, expected.getMessage());
            }
        }
    }

    @Test
    public void fromJsonReadsOrderedAndKeyedUnderTheMd5OfTheText() throws Exception {
        // Gson reads JSON numbers as Double, so 1 becomes 1.0. auri is a 32-character digest of
        // the JSON text, and an object without keyed leaves keyed null.
        Inputifier in = Inputifier.from_json("{\"ordered\": [\"a\", 1], \"keyed\": {\"k\": \"v\"}}");
        assertEquals(Arrays.asList("a", 1.0), in.ordered);
        assertEquals("v", in.keyed.get("k"));
        assertEquals(32, in.auri.length());
        assertNull(Inputifier.from_json("{}").keyed);
    }
}

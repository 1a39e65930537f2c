/*
 * Builds an Inputifier holding an ordered list and a keyed map of inputs, taken either from a
 * slash-separated path or from a JSON object with "ordered" and "keyed" members. Instances come
 * only from the two static factories, which also set auri as the request's identifier. main parses
 * one given path, or runs a fixed set of sample inputs when passed "test".
 */
package jpl.mipl.sxn;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jpl.mipl.sxn.util.MD5Hash;

/**
 * The Inputifier holds the ordered and keyed inputs parsed from a URI path or JSON.
 *
 */
public class Inputifier
{
    /**
     * The raw path for fromUri; the MD5 hex of the JSON text for from_json.
     */
    public String auri;
    public List ordered;
    public Map keyed;
    private static String SEPARATOR = ":";
    
    private Inputifier(String auri, List ordered, Map keyed) {
        this.auri = auri;
        this.ordered = ordered;
        this.keyed = keyed;
    }
    
    /**
     * The hash covers the exact text, so JSON that differs only in whitespace or key order gets a
     * different auri.
     */
    public static Inputifier from_json(String jsonString) throws InputifierException {
        String auri = null;
        try {
            MD5Hash md5Hash = new MD5Hash(jsonString);
            auri = md5Hash.to_hex_string();
        }
        catch (NoSuchAlgorithmException nsae) {
            throw new InputifierException(nsae);
        }
        
        JsonParser jsonParser = new JsonParser();
        
        JsonElement jsonElement = jsonParser.parse(jsonString);
        
        // A top-level value that is not a JSON object makes this call throw.
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        
        // JSON elements are not collections; convert them
        List ordered = new Gson().fromJson(jsonObject.get("ordered"), List.class);
        // A missing member leaves the field null. Untyped Gson parsing turns JSON numbers into
        // Doubles, so [0, 1] becomes [0.0, 1.0].
        Map keyed = new Gson().fromJson(jsonObject.get("keyed"), Map.class);
        
        return new Inputifier(auri, ordered, keyed);
    }
    
    public static Inputifier fromUri(String auriStr) throws InputifierException {
        if (auriStr.equals("")) {
            return new Inputifier(auriStr, new ArrayList(), new LinkedHashMap());
        }
        
        // A lone "/" is rejected here as well, since it ends with "/".
        if (!auriStr.startsWith("/") || auriStr.endsWith("/")) {
            throw new InputifierException("Invalid Inputifier: " + auriStr);
        }
        
        // The leading "/" makes the first segment empty, and "//" makes empty segments in between;
        // the check below skips them all.
        String[] segments = auriStr.split("/");
        
        List<String> ordered = new ArrayList<String> ();
        Map<String, String> keyed = new LinkedHashMap<String, String> ();
        
        for (int i = 0; i < segments.length; i++) {
            if (segments[i].equals("")) continue;
            
            // Only the first ":" splits, so a value may hold ":". Keys are not URL-decoded but
            // values are; "/a/x:1/y:b" gives ordered [a] and keyed {x=1, y=b}. "x:" stores an
            // empty string, and a repeated key keeps its last value.
            int idx = segments[i].indexOf(SEPARATOR);
            
            try {
                if (idx == -1) {
                    ordered.add(URLDecoder.decode(segments[i], "utf-8"));
                }
                else {
                    keyed.put(
                            segments[i].substring(0, idx),
                            URLDecoder.decode(segments[i].substring(idx + 1), "utf-8")
                            );
                }
            }
            catch (UnsupportedEncodingException uee) {
                throw new InputifierException(uee);
            }
        }
   
        return new Inputifier(auriStr, ordered, keyed);
    }
    
    /**
     * Prints the lists and maps as JSON so their element types are visible.
     */
    public void dump(PrintStream ps) {
        ps.println("auri: " + auri);
        ps.println("ordered: " + new Gson().toJson(ordered));
        ps.println("keyed: " + new Gson().toJson(keyed));
    }
    
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: " + Inputifier.class.getName() + " (auri|test)");
            System.exit(1);
        }
        
        String auri = args[0];
        Inputifier inputifier = null;
        if (!auri.equals("test")) {
            inputifier = fromUri(auri);
            inputifier.dump(System.err);
            return;
        }
        
        String auriStr;
        
        System.err.println("test 1");
        auriStr = "";
        inputifier = fromUri(auriStr);
        inputifier.dump(System.err);
        
        System.err.println("test 2");
        auriStr = "/a/b/-1.0/0/1/x:1/y:b/z:-1";
        inputifier = fromUri(auriStr);
        inputifier.dump(System.err);
        
        System.err.println("test 3");
        auriStr = "/a/b/-1.0/0/1/x:/y/z:-1";
        inputifier = fromUri(auriStr);
        inputifier.dump(System.err);
        
        System.err.println("test 4");
        // URLEncoder turns "/" into "%2F", so the value survives the split on "/" and is restored
        // by decoding.
        String encoded = URLEncoder.encode("http//www.example.com/test/path with spaces?x=1&y=2&z=three", "utf-8");
        auriStr = "/a/b/-1.0/0/1/x:1/y:" + encoded + "/z:-1";
        inputifier = fromUri(auriStr);
        inputifier.dump(System.err);
        
        System.err.println("test 5");
        String jsonString = "{\"ordered\": [0, 1, 2, 3, 4, 5], \"keyed\": {}}";
        inputifier = from_json(jsonString);
        inputifier.dump(System.err);
    }
}

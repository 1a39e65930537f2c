/*
 * Turns a URL query string such as "a=1&b=x%20y" into an ordered map from key to decoded value,
 * using a single static method with no shared state.
 */
package jpl.mipl.sxn;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExectuableArgumentInput {
    private static final Logger log = LoggerFactory.getLogger(ExectuableArgumentInput.class);
    public String auri;
    public Map<String, String> keyedArguments;
    private static String QS_SEPARATOR = "=";
    
    public static LinkedHashMap<String, String> getKeyedArgumentsFromUri(String queryString) throws InputifierException {
        // A LinkedHashMap keeps keys in first-seen order; a repeated key keeps its first position
        // but takes the last value, so "a=1&&b=x+y&a=2" gives {a=2, b="x y"}.
        LinkedHashMap<String, String> keyed = new LinkedHashMap<>();
        log.debug("getting arguments from queryString: " + queryString);
        
        // Null or empty input gives an empty map rather than an error.
        if(queryString == null || queryString.equals("")) return keyed;
        String[]pairs = queryString.split("&");
        for(int i=0; i< pairs.length;i++) {
        	// Empty pairs, such as those from "&&" or a trailing "&", are skipped.
        	if (!pairs[i].equals("")){
        		log.debug(pairs[i]);
        		// A key without "=" (or with an empty value) maps to null. Only the first "=" splits,
        		// so a value may hold "=". Keys are not URL-decoded, but values are.
        		String[]keyAndVal = pairs[i].split(QS_SEPARATOR, 2);
        		try{
        			keyed.put(keyAndVal[0], 
        					(keyAndVal.length > 1 && !keyAndVal[1].isEmpty()) ? URLDecoder.decode(keyAndVal[1], "utf-8") : null);	
        			log.debug("Added arg [" + keyAndVal[0] + "]-->[" + keyed.get(keyAndVal[0]) + "]");
        		} catch (UnsupportedEncodingException uee) {
        			// The checked encoding failure is wrapped so callers deal with only one
        			// exception type.
        			throw new InputifierException(uee);
        		}
	            
        	}
        	
        } 
        return keyed;
    }
}

/*
 * Holds the description of one keyed argument: its name, the full text it came from, flags for
 * constant, optional, options-style and multi-value use, the allowed option values, the required
 * options and a type name. Values are set through the setters after construction. toString and
 * toMap report the same eight properties under the same keys and in the same order, and type
 * appears in neither. isAllowable and getAllowableAsPipeSeparatedString both read the allowable
 * array, so it must be set before either is called.
 */
package jpl.mipl.sxn;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeyedArgument {
	private String fullStr;
	private String name;
	private boolean isConstant;
	private boolean isOptional;
	private boolean isOptionsArg;
	private boolean isMultiArg;
	private String[] allowable;
	private String[] requiredOptions;
	private String type;
	

	public KeyedArgument(String fullStr, String name) {
		super();
		this.fullStr = fullStr;
		this.name = name;
	}
	
	@Override
	public String toString() {
		// Builds a JSON-like text by concatenation, with every value inside quotes, so the
		// booleans come out as the strings "true" or "false" and the arrays as Arrays.toString
		// text.
		return "{\"fullStr\" : \"" + this.fullStr + "\", \"allowable\" : \"" + Arrays.toString(this.allowable) + "\", \"required\" : \"" + Arrays.toString(this.requiredOptions) + "\", \"name\" : \"" + this.name + "\", \"isOptional\" : \"" + this.isOptional + "\", \"isConstant\" : \"" + this.isConstant + "\", \"isOptions\" : \"" + this.isOptionsArg + "\", \"isMulti\" : \"" + this.isMultiArg + "\"}";
	}
	
	public Map<String, Object> toMap() {
		// LinkedHashMap keeps insertion order, so the keys come out in the same order as in
		// toString; the arrays are stored as they are, not turned into text.
		Map<String, Object> keyedMap = new LinkedHashMap<>();
		keyedMap.put("fullStr", this.fullStr);
		keyedMap.put("allowable", this.allowable);
		keyedMap.put("required", this.requiredOptions);
		keyedMap.put("name", this.name);
		keyedMap.put("isOptional", this.isOptional);
		keyedMap.put("isConstant", this.isConstant);
		keyedMap.put("isOptions", this.isOptionsArg);
		keyedMap.put("isMulti", this.isMultiArg);
		return keyedMap;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String newType) {
		// A null type falls back to "String", so getType returns null only if setType has never
		// been called.
		if (newType != null) {
			this.type = newType;
		}
		else {
			this.type = "String";
		}
	}
	
	public String getFullStr() {
		return fullStr;
	}
	public void setFullStr(String fullStr) {
		this.fullStr = fullStr;
	}
	public String[] getAllowable() {
		return allowable;
	}
	public String getAllowableAsPipeSeparatedString() {
		String val = "";
		// The early return matters: for {"a","b"} the loop builds "a|b|" and the cut gives "a|b",
		// but an empty array would reach substring(0, -1) and throw.
		if (this.allowable.length == 0) {
			return val;
		}
		for (String option : this.allowable) {
			val += option + '|';
		}
		return val.substring(0, val.length() - 1);
	}
	public void setAllowable(String[] allowables) {
		this.allowable = allowables;
	}
	public boolean isAllowable(String val) {
		// Checks each character of val against the first character of every allowable entry, and
		// val passes only if every character matches some entry: with {"r","w"}, "rw" passes, "rx"
		// fails at 'x', and "" passes because the loop never runs.
		boolean found = false;
		for (int i = 0; i < val.length(); i++) {
			for (String entry : allowable) {
				char myChar = entry.charAt(0);
				if (myChar == val.charAt(i)) {
					found = true;
				}
			}
			if (!found) {
				return false;
			}
			else {
				found = false;
			}
		}
		return true;
	}
	public String[] getRequiredOptions() {
		return requiredOptions;
	}
	public void setRequiredOptions(String[] opts) {
		this.requiredOptions = opts;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isOptional() {
		return isOptional;
	}
	public void setOptional(boolean isOptional) {
		this.isOptional = isOptional;
	}
	public boolean isConstant() {
		return isConstant;
	}
	public void setConstant(boolean isConstant) {
		this.isConstant = isConstant;
	}
	public boolean isOptionsArg() {
		return isOptionsArg;
	}
	public void setOptionsArg(boolean isOptionsArg) {
		this.isOptionsArg = isOptionsArg;
	}
	public boolean isMultiArg() {
		return isMultiArg;
	}
	public void setMultiArg(boolean isMultiArg) {
		this.isMultiArg = isMultiArg;
	}
	
	public static void main(String[] args) {
	}
	
}

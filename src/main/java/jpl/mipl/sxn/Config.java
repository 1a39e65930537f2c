package jpl.mipl.sxn;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Config class represents a Backend config object.  
 * 
 */
public class Config {

	/** The logger. */
	private static final Logger log = LoggerFactory.getLogger(Config.class);

	/** The type of backend, one of executable, method, method.static, or method.static.main */
	public String type; 
	
	/** The version of the backend. */
	public String version; 

	/** A short description of the backend. */
	private String description; 

	/** The method to execute, if the backend is a method. */
	public String method; 
	
	/** The constructor arguments for the method, if the backend is a method. */
	public String[] constructorArguments;

	/** The method arguments for the method, if the backend is a method. */
	public String[] methodArguments;

	/** The keyed constructor arguments for the method, if the backend is a method. */
	public List<KeyedArgument> keyedConstructorArguments;

	/** The keyed method arguments for the method, if the backend is a method. */
	public List<KeyedArgument> keyedMethodArguments;
	
	/** The path, the path to the jar file (if the backend is a method) or executable (if the 
	 * backend is an executable) containing the backend code to be run. */
	private String path; 
	
	/** The argument structure, i.e. how the arguments for this method or executable are 
	 * presented to your algorithm, e.g. [-omax_x <iargs> (2.|1.1|1.111) ...]. */
	private String argumentStructure;
	
	/** The arguments, represented as a String array. */
	private String[] argumentsArr;
	
	/** The arguments of the algorithm, as a List<KeyedArgument> (if the type of the backend is
	 * an executable) */
	private List<KeyedArgument> arguments;

	/** If the backend is an executable, the success exit status codes. */
	private int[] successExitStatusCodes;
	
	/** Required option flags. If they exist in the argumentStructure they must be supplied via
	   a string of options. */
	private String[] requiredOptions;
	
	/** The name(s) of the results of the algorithm, i.e. the name(s) of file(s) that are 
	 * returned. */
	private String[] results; 
	
	/** The properties object that holds the contents of this file */
	private Properties properties; 

	/**
	 * Constructs a Config object.
	 *
	 * @param configFilePath the path to the configuration file, e.g. "conf/algorithm.conf"
	 * @throws ConfigException if anything goes wrong
	 */
	public Config(String configFilePath) throws ConfigException {
		
		// instantiate the argument variables
		constructorArguments = new String[0];
		// Lists and arrays start empty, so an absent property leaves them empty rather than null.
		methodArguments = new String[0];
		keyedConstructorArguments = new ArrayList<KeyedArgument>();
		keyedMethodArguments = new ArrayList<KeyedArgument>();
		argumentsArr = new String[0];
		arguments = new ArrayList<KeyedArgument>();
		requiredOptions = new String[0]; // default none required
		results = new String[0];
		
		log.debug("Building config from config file: " + configFilePath + " ...");
		
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(configFilePath)) {
			props.load(in);
			
			// get and set type (executable, method)
			this.type = props.getProperty("type") == null ? null :
				props.getProperty("type").toLowerCase().trim();
			// Type is stored lowercased and trimmed; a file without it is rejected before anything
			// else is read.
			if (this.type == null) {
				throw new ConfigException("Property \"type\" in configuration file cannot be null.");
			}
            
			// version & description
			this.version = props.getProperty("version") == null ? null : 
				props.getProperty("version").trim();
	        this.description = props.getProperty("description") == null ? null : 
	        	props.getProperty("description").trim();

	        // Unlike the other arrays, results is null when the property is absent, so getResults
	        // can return null.
	        this.results = props.getProperty("results") == null ? null : 
	        		getCsvPropertyStringAsArray(props.getProperty("results").trim());
	        
	        log.debug("here are the results!: " + Arrays.toString(results));
	        
			// set method, if this is a java method
			this.method = props.getProperty("method") == null ? null : 
				props.getProperty("method").trim();
			
			// throw an error if type is a method and the "method" property has not been set
			if (!this.type.equals("executable") && this.method == null) {
				// Every type except "executable" needs a method, including types the factory does
				// not recognise.
				throw new ConfigException("Must specify Java method to execute with \"method\" " +
						"property in configuration file.");
			}

	        // A missing or blank property yields an empty array.
	        this.constructorArguments = getWhitespaceSeparatedStringAsArray(
	                props.getProperty("constructor_arguments") == null ? null : 
	                    props.getProperty("constructor_arguments").trim());
	        
	        this.methodArguments = getWhitespaceSeparatedStringAsArray(
	                props.getProperty("method_arguments") == null ? null : 
	                    props.getProperty("method_arguments").trim());

	        log.debug("methodArguments: " + Arrays.toString(this.methodArguments));
	        log.debug("constructorArguments: " + Arrays.toString(this.constructorArguments));
	        
	        // we must have some arguments defined
	        if (arguments == null && methodArguments == null && constructorArguments == null) {
	            throw new ConfigException("Names of arguments must be defined in this tool's " +
	                                      "configuration file.");
	        }
	        
	        // set required options
	        this.requiredOptions = getCsvPropertyStringAsArray(props.getProperty("requiredOptions") == 
	        		null ? null : props.getProperty("requiredOptions").trim());
	        
	        // set path
	        this.path = props.getProperty("path") == null ? null : 
	        	props.getProperty("path").trim();
	        if (this.path == null) {
	        	// Path is required for every type.
	        	throw new ConfigException("Property \"path\" in configuration file cannot be null." +
	        			"It must point to either the .jar containing the method" +
	        			"that you want to execute or the executable.");
	        }

	        // pull out arguments
			this.argumentStructure = props.getProperty("arguments") == 
				null ? null : props.getProperty("arguments").trim();
			// The structure is split on whitespace only, and parseExecutableArgs matches each
			// token on its own.
			this.argumentsArr = getWhitespaceSeparatedStringAsArray(this.argumentStructure);

			// log all arguments
			for (String arg : this.argumentsArr) {
				log.debug("  ARG: " + arg);
			}
			
			// parse arguments and construct KeyedArgument
			if (this.type.toLowerCase().equals("executable")) {
				// An executable takes its arguments from "arguments"; method types parse
				// method_arguments and constructor_arguments instead.
				parseExecutableArgs(this.type, "executable", this.argumentsArr);
			} else if (this.type.toLowerCase().equals("method") || this.type.toLowerCase().equals("method.static") || this.type.toLowerCase().equals("method.static.main")) {
				parseExecutableArgs(this.type, "method", this.methodArguments);
				parseExecutableArgs(this.type, "constructor", this.constructorArguments);
			}
			
			// set success exit status codes
			String[] successExitStatusStrings = getCsvPropertyStringAsArray(props.getProperty("success_exit_status_codes") == 
					null ? null : props.getProperty("success_exit_status_codes").trim());
			
			int i = 0;
			// The codes are comma-separated, e.g. "0, 2" gives {0, 2}, and absent means an empty
			// array. A non-integer entry makes Integer.parseInt throw NumberFormatException, which
			// is unchecked and not wrapped as a ConfigException.
			this.successExitStatusCodes = new int[successExitStatusStrings.length];
			for (String successStr : successExitStatusStrings) {
				this.successExitStatusCodes[i++] = (Integer.parseInt(successStr));
			}
			
			// store the raw properties parsed from the file
			this.properties = props;
			
		} catch (IOException ioe) {
			// A missing or unreadable file surfaces as a ConfigException.
			throw new ConfigException(ioe);
		}
	}
	
	/**
	 * Returns the results.
	 *
	 * @return the results
	 */
	public String[] getResults(){
		return this.results;
	}
	
	/**
	 * Checks if config options has required options
	 *
	 * @return true, if required options found
	 */
	public boolean hasRequired(){
	    if (requiredOptions.length > 0){
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Get required options
	 *
	 * @return the requiredOptions
	 */
	public String[] getRequiredOptions(){
	    return requiredOptions;
	}
	
	/**
	 * Checks if given input string contains the requiredOptions characters
	 *
	 * @param input is given options string
     * @return true, if contains requiredOptions
     */
    public boolean checkForRequired(String input){
        boolean found = false;
        // With no required options, any input passes.
        if (requiredOptions.length == 0){
            return true;
        }
        for (String entry : requiredOptions){
            found = false;
            // Only the first character of each required entry is sought anywhere in input, and
            // input must be non-null here. With {"x","y"}, "-xy" passes and "-x" fails.
            for (int i = 0; i < input.length(); i++){
                char myChar = entry.charAt(0);
                if (myChar == input.charAt(i)){
                    found = true;
                }
            }
            if (found == false){
                return false;
            } 
        }
        return true;
    }
	
	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription(){
		return this.description;
	}
	
	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public String getType(){
		return this.type;
	}
	
	/**
	 * Gets the path.
	 *
	 * @return the path
	 */
	public String getPath(){
		return this.path;
	}
	
	/**
	 * Gets the success exit status codes.
	 *
	 * @return the success exit status codes
	 */
	public int[] getSuccessExitStatusCodes(){
		return this.successExitStatusCodes;
	}
	
	
	/**
	 * Returns a whitespace-separated string as an array.
	 *
	 * @param propStr the whitespace-separated string to be turned into an array.
	 * @return the property string as an array
	 */
	private String[] getWhitespaceSeparatedStringAsArray(String propStr) {
		
		if (propStr == null) {
			return new String[0];
		}
		
		// A blank string returns an empty array because "".split gives {""}, not {}.
		propStr = propStr.trim();
		if (propStr.isEmpty()) {
			return new String[0];
		}
		
		// A run of whitespace counts as one separator: "a  b\tc" gives {a, b, c}.
		return propStr.split("\\s+");
	}
	
	/**
	 * Returns a comma-separated property string as an array.
	 *
	 * @param propStr the comma-separated property string to be turned into an array.
	 * @return the property string as an array
	 */
	private String[] getCsvPropertyStringAsArray(String propStr) {
		
		if (propStr == null) {
			return new String[0];
		}
		
		propStr = propStr.trim();
		if (propStr.isEmpty()) {
			return new String[0];
		}
		
		// Only spaces after a comma are dropped: "0, 1,2" gives {0, 1, 2}, but "a ,b" gives {"a ",
		// "b"}.
		return propStr.split(",\\s*");
	}
	
	/**
	 * Returns a pipe-separated property string as an array.
	 *
	 * @param propStr the pipe-separated property string to be turned into an array.
	 * @return the property string as an array
	 */
	private String[] getPipeSeparatedStringAsArray(String propStr) {
		
		if (propStr == null) {
			return new String[0];
		}
		
		propStr = propStr.trim();
		if (propStr.isEmpty()) {
			return new String[0];
		}
		
		// The pipe is escaped because it means alternation in a regex: "1|2|3" gives {1, 2, 3}.
		return propStr.split("\\|");
	}
	
	/**
	 * Parses the executable args and puts the arguments into this.arguments or
	 * method arguments or constructor arguments
	 *
	 * @param typeOfApp the type of application (executable or method)
	 * @param typeOfArgs the type of arguments, i.e. executable args, method args, or constructor method args
	 * @param argArray is array of arguments
	 */
	private void parseExecutableArgs(String typeOfApp, String typeOfArgs, String[] argArray) {
		// Groups: 1 "[", 2 leading text, 3 "-" only when directly before "<", 5 the text inside
		// <>, 8 the pipe-separated allowables, 11 "...", 12 "]". find() accepts "<...>" anywhere
		// in the token. "[<mode>(a|b)]" gives 1 "[", 5 "mode", 8 "a|b", 12 "]".
		Pattern userSpecifiedArgPattern = 
				Pattern.compile("(\\[)?(.*?)(-?)(<(.*?)>)((\\()((\\w*?|\\|\\w*?)+)(\\)))?(\\.\\.\\.)?(\\])?(.*)");
 
		for (String fullArg : argArray) {
			// parse through each argument
			String argName = null;
			String argType = null;
			boolean isConstantArg = false;
			String[] allowables = new String[0];
			boolean hasAllowables = false;
			boolean isUserSpecifiedArg = false;
			boolean isOptionsArg = false;
			boolean isOptionalArg = false;
			boolean isMultiArg = false;
			
			Matcher matcher = userSpecifiedArgPattern.matcher(fullArg);
			if (matcher.find()) {
				
				for (int group = 0; group < matcher.groupCount(); group++) {
					log.debug("Group " + group + ": " + matcher.group(group));
				}
				
				// see if has allowables
				if (matcher.group(8) != null) {
				    // An empty "()" matches with an empty group 8, so it yields no allowables.
				    hasAllowables = !matcher.group(8).isEmpty();
                } 
				
				// see if has user specified argument, e.g. <iarg>
				isUserSpecifiedArg = !matcher.group(5).isEmpty();
				
				// see if is options argument
				isOptionsArg = matcher.group(3).equals("-");
				
				// see if has optional arguments
				isOptionalArg = matcher.group(1) != null  && matcher.group(12) != null && requiredOptions.length == 0;
				
				// if an argument is user specified, parse the name
                if (isUserSpecifiedArg) {
                    
                    String preProcessedArg = matcher.group(5);
                    
                    // "<int:count>" gives type "int" and name "count". Without a colon the whole
                    // text is the name and the type stays null. Types are looked up in
                    // Constant.ARGUMENT_TYPES.
                    if (!preProcessedArg.equals(preProcessedArg.split(":")[0])){
                        argType = preProcessedArg.split(":")[0].trim();
                        argName = preProcessedArg.split(":")[1].trim();
                    }else{
                    	argName = preProcessedArg;
                    }                
                }
                
                // check for ellipses, meaning multiple args are allowed
                if (matcher.group(11) != null) {
                	isMultiArg = true;
                }
                
                // parse out allowables
                if (hasAllowables) {
                    allowables = getPipeSeparatedStringAsArray(matcher.group(8));
                } else {
                    allowables = new String[0];
                }

			}
			else {
				// A token without "<...>" becomes a constant argument with a null name.
				isConstantArg = true;
			}
			
			KeyedArgument keyedArg = new KeyedArgument(fullArg, argName);
			keyedArg.setConstant(isConstantArg);
			keyedArg.setOptional(isOptionalArg);
			keyedArg.setOptionsArg(isOptionsArg);
			keyedArg.setMultiArg(isMultiArg);
			keyedArg.setAllowable(allowables);			
            keyedArg.setType(argType);
            
            // only options arguments carry the required options
			if (isOptionsArg){
                keyedArg.setRequiredOptions(requiredOptions);
            }else{
                keyedArg.setRequiredOptions(new String[0]);
            }
			
			System.out.print("CONSTRUCTED KeyedArgument: " + keyedArg);
			// typeOfApp is the lowercased config type. Anything but "executable" is routed by
			// typeOfArgs, with "constructor" going to the constructor list and everything else to
			// the method list.
			if (typeOfApp.equals("executable")) {
				arguments.add(keyedArg);
			} else {
				if (typeOfArgs.equals("constructor")) {
					this.keyedConstructorArguments.add(keyedArg);
				} else {
					this.keyedMethodArguments.add(keyedArg);	
				}
				
			}
		}

	}
	/**
	 * Gets the arguments object, if the backend is an executable (no longer
	 * used for methods)
	 * 
	 * @return the list of KeyedArguments
	 */
	public List<KeyedArgument> getArguments(){
		return this.arguments;
	}
	
	/**
	 * Gets the argument structure, as a String, as the user specified in the config
	 * file.
	 * 
	 * @return the arguments structure
	 */
	public String getArgumentsStructure(){
		return this.argumentStructure;
	}

	/**
	 * Gets the arguments of the algorithm as a list of serializable maps.
	 * 
	 * @return the arguments, as maps
	 */
	public List<Map<String,Object>> getArgumentsAsMaps() {
		List<Map<String,Object>> args = new ArrayList<Map<String,Object>>();
		// Only executable arguments are filled into this list, so method-type configs return an
		// empty list.
		for (KeyedArgument argument : this.arguments) {
			Map<String,Object> argAsMap = argument.toMap();
			args.add(argAsMap);
		}
		return args;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "type: " + this.type + ", version: " + this.version + ", description: " + 
				this.description + ", results: " + Arrays.toString(this.results) + ", path: " 
				+ this.path;
	}
}

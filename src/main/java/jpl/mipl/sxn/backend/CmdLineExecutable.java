package jpl.mipl.sxn.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jpl.mipl.sxn.Config;
import jpl.mipl.sxn.KeyedArgument;
import jpl.mipl.sxn.util.MD5Hash;
import jpl.mipl.sxn.util.SxnFileUtils;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backend that runs a configured command line executable
 */
public class CmdLineExecutable extends Backend {

  private static final Logger log = LoggerFactory.getLogger(CmdLineExecutable.class);

  public CmdLineExecutable(String serviceFullName, String workDirTop, String resultUrlTop, String dataDirTop, Config config, String sessionId) {

    super(serviceFullName, workDirTop, resultUrlTop, dataDirTop, config, sessionId);

    log.debug("set CmdLineExecutable config to: " + config);
  }

  /**
   * E.g. "simple" for the service full name "1_simple/simple"
   */
  public String getName() throws BackendException, CriticalException {
    // assumes the service full name is of the form: 'category/application'
    int idx = serviceFullName.indexOf("/");
    if (idx == -1) throw new CriticalException("internal inconsistency: wrong format for service full name " + serviceFullName);

    return serviceFullName.substring(idx + 1);
  }

  public String getType() { return config.getType(); }

  public String getVersion() { return config.version; }

  /**
   * Usage consists of a map of the form:
   * { 
   *   "arguments": ["<num_rows>", "<num_columns>"], 
   *   "argumentDetails": {
   *     "<num_rows>": { "name":"num_rows", "optional":"false", "default":"10", "allowable":"5|10" },
   *     "<num_columns>": { "name":"num_columns", "optional":"false", "default":"20", "allowable":"5|10|20" }
   *   }
   * }
   *   
   */
  public Map<String, Object> getUsage() {
    Map<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("arguments", config.getArgumentsStructure());
    map.put("argumentDetails", config.getArgumentsAsMaps());
    return map;
  }

  public String getDescription() { return config.getDescription(); }

  /**
   * throws BackendException if some argument is wrong.
   * returns the provided arguments unchanged.
   */
  public LinkedHashMap<String, String> check(LinkedHashMap<String, String> providedKeyedArgs) throws BackendException {
	log.debug("check... " + providedKeyedArgs);
	List<KeyedArgument> configArgs = config.getArguments();

    // I. check that there are no additional keyed args that weren't in configuration
	Iterator iter = providedKeyedArgs.entrySet().iterator();
	while (iter.hasNext()) {
	  Map.Entry entry = (Map.Entry) iter.next();
	  
	  if (entry.getKey().equals("jsonpCallback")) {
		  continue;
	  }
	  
	  boolean matchesConfigArg = false;
	  
	  for (KeyedArgument configArg : configArgs) {
		  log.debug("CONFIG ARG NAME: " + configArg.getName());
		  
		  if (configArg.getName() != null && configArg.getName().equals(entry.getKey())) {
			  matchesConfigArg = true;
			  break;
		  }
	  }
	  
	  if (matchesConfigArg == false) {
		  throw new BackendException("unknown keyed argument name: '" + entry.getKey() + "'");
	  }
	}

	// II. check each configuration arg (and ignore constants)
	for (KeyedArgument configArg : configArgs) {
		if (configArg.isConstant()) continue;
		
		String configArgName = configArg.getName();
		
		// check that the input contains each required arg;
		// defaults are not substituted in place of optional args
		iter = providedKeyedArgs.entrySet().iterator();
		boolean foundInputForConfig = false;
		
		while (iter.hasNext()) {
		  Map.Entry entry = (Map.Entry) iter.next();
		  
		  if (entry.getKey().equals(configArgName)) {
			  foundInputForConfig = true;
			  break;
		  }
		}
		
		if (!configArg.isOptional() && foundInputForConfig == false) {
			// missing argument (which is not optional)
			throw new BackendException("Missing input for required argument: '" + configArgName + "'");
		}
	}

	return providedKeyedArgs;
  }

  public Map invoke(LinkedHashMap<String, String> keyed) throws BackendException, CriticalException {
    // Return structure assembly followed by invocation of the command line

    Map<String, Object> returnMap = new HashMap<String, Object>();
    String tag = null;

    // generate the MD5 hash from the session id
    try {
      MD5Hash md5Hash = new MD5Hash(sessionId);
      tag = md5Hash.to_hex_string();
      log.debug("tag: " + tag + ", md5Hash: " + md5Hash);
    } catch (NoSuchAlgorithmException nsae) {
      throw new BackendException(nsae);
    }

    // create a directory specific to the hash of the session id
    File myDataDir = new File(dataDir, "/" + tag);
    if (myDataDir.exists() == false) {
      myDataDir.mkdirs();
      log.debug("create dir: " + myDataDir.getPath());
    }

    if (myDataDir.isDirectory() == false) {
      throw new CriticalException("Not a directory: " + myDataDir);
    }

    log.debug("config:  " + config);
    log.debug("keyed:   " + keyed);

    // construct the command line string

    CommandLine cl = new CommandLine(config.getPath());

    List<KeyedArgument> configArgs = config.getArguments();

    for (KeyedArgument configArg : configArgs) {
		if (configArg.isConstant()) {
			// constant args are passed through as configured
			cl.addArgument(configArg.getFullStr());
			continue;
		}
		
		String fullConfigArg = configArg.getFullStr();
		
		/*
		 * remove brackets for optional arguments and for arguments with allowables
		 */
		if (configArg.isOptional() || fullConfigArg.contains(">(")) {
		  // trim all '[' and ']'
		  fullConfigArg = fullConfigArg.replace("[", "");
		  fullConfigArg = fullConfigArg.replace("]", "");
		}
		
		if (configArg.isMultiArg()) {
			String inputArgValue = keyed.get(configArg.getName());
			
			if (inputArgValue != null) {
				// assumes space separation between multiple arguments
				String split[] = inputArgValue.split(" ");
				
				log.debug("got " + split.length + " multi values.");
				
				int multiStartIdx = fullConfigArg.indexOf("<" + configArg.getName() + ">..."); // e.g. : options <num>...
						
				String preMulti = fullConfigArg.substring(0, multiStartIdx);
				
				if (!preMulti.isEmpty()) cl.addArgument(preMulti);
				
				for (String oneArg: split) {
					// one arg per inputted word
					log.debug("one arg: " + oneArg);
					cl.addArgument(oneArg, false);
				}
				
				String postMulti = fullConfigArg.substring(multiStartIdx).replace("<" + configArg.getName() + ">...", "");
				
				if (!postMulti.isEmpty()) cl.addArgument(postMulti);
			}
			continue;
		}
		
        log.debug("PRE-VALUE: " + fullConfigArg);

        String inputArgValue = keyed.get(configArg.getName());
        if (configArg.isOptional() && !config.hasRequired() && (inputArgValue == null || inputArgValue.isEmpty()) ) {
            log.debug("skipping optional, not-specified argument");
          continue;
       }
        if ((config.hasRequired() && (inputArgValue == null || inputArgValue.isEmpty())) || !config.checkForRequired(inputArgValue)){
        	throw new BackendException ("One of the required options was not specified.\n"
        			+ "Please ensure that each of the following options are set: " + Arrays.toString(config.getRequiredOptions()));
        }
        if (inputArgValue == null) {
            throw new BackendException("didn't specify required argument '" + configArg.getName() + "'");
        }

        log.debug("INPUT ARG VALUE IS: " + inputArgValue);
        log.debug("ALLOWABLES ARE: " + Arrays.toString(configArg.getAllowable()));
        
		// not allowed
		if (!configArg.isAllowable(inputArgValue) && configArg.isOptionsArg()) {
			  throw new BackendException("argument " + inputArgValue + " is not allowed\nallowables: "
					  + Arrays.toString(configArg.getAllowable()));
		} 
		
		if (fullConfigArg.contains(">(")) {
			// allowables, prefix2
	        cl.addArgument(fullConfigArg.replace("<" + configArg.getName() + ">(" + configArg.getAllowableAsPipeSeparatedString() + ")", inputArgValue), false);
		} else {
			// one-element arguments, prefix1
	        cl.addArgument(fullConfigArg.replace("<" + configArg.getName() + ">", inputArgValue), false);
		}
    }

    // execute command line (working directory is the session data dir)

    DefaultExecutor executor = new DefaultExecutor();
    executor.setWorkingDirectory(myDataDir);

    // prepare to retrieve the output streams (stdout, stderr)
    OutputStream out = new ByteArrayOutputStream();
    OutputStream err = new ByteArrayOutputStream();
    PumpStreamHandler pumpStreamHandler = new PumpStreamHandler(out, err);
    executor.setStreamHandler(pumpStreamHandler);
    
    // prepare watchdog with 10 second timeout
    ExecuteWatchdog watchdog = new ExecuteWatchdog(10000);
    executor.setWatchdog(watchdog);

    executor.setExitValues(config.getSuccessExitStatusCodes());

    int exitValue = Integer.MIN_VALUE;
    // finally invoke
    try {
        log.debug("ABOUT TO EXECUTE: " + cl);
      exitValue = executor.execute(cl);
      log.debug("here's our exit value: " + Integer.toString(exitValue));
    } catch (ExecuteException e) {
        exitValue = e.getExitValue();
        returnMap.put("stdout", out.toString());
        returnMap.put("stderr", err.toString());
        returnMap.put("rv", exitValue);
        returnMap.put("success", false);
        returnMap.put("hash", tag);
        return(returnMap);
    } catch (IOException ioe) {
      throw new CriticalException(ioe);
    }

    List<String> urlList = new ArrayList<String>();
    // the configured results that the run left in the session folder
    for (String name : config.getResults() == null ? new String[0] : config.getResults()) {
      if (new File(myDataDir, name).exists()) urlList.add(resultUrlTop + "/" + tag + "/" + name);
    }

    returnMap.put("stdout", out.toString());
    returnMap.put("stderr", err.toString());
    returnMap.put("rv", exitValue);
    returnMap.put("success", true);
    returnMap.put("hash", tag);
    if (urlList.size() != 0) returnMap.put("files", urlList);
    return(returnMap); // result

  }


  public String toString() {
    return "config: " + config;
  }

  /*
   * private
   */
  private void deleteDir(File directory) throws BackendException {
    try {
		if (!SxnFileUtils.deleteRecursive(directory)) throw new BackendException("Failed to recursively remove dir: " + directory);
	} catch (FileNotFoundException fnfe) {
		throw new BackendException(fnfe);
	}
  }
}

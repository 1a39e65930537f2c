package jpl.mipl.sxn.backend;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import jpl.mipl.sxn.Config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * base Backend class
 *
 */
public abstract class Backend {
  // What is given to us
  protected String serviceFullName; // service full name
  protected String workDirTop; // work directory  
  protected String resultUrlTop; // URL of result directory
  protected Config config; // service configuration

  // What we have to build
  protected String workDir; // work directory for output  
  protected String dataDir; // data directory, derived from dataDirTop
  protected String dataDirTop; // our top-level data directory

  protected String resultUrl; // URL of result directory
  
  protected String sessionId; // current session 
  
  private static final Logger log = LoggerFactory.getLogger(Backend.class);

  public Backend(String serviceFullName, String workDirTop, String resultUrlTop, String dataDirTop, Config config, String sessionId) {
    this.serviceFullName = serviceFullName;
    this.workDirTop = workDirTop;
    this.resultUrlTop = resultUrlTop;
    this.dataDirTop = dataDirTop;
    this.config = config;
    this.resultUrl = resultUrlTop + serviceFullName; 
    this.sessionId = sessionId;
    
    log.debug("weekend");
    log.debug(serviceFullName);
    log.debug(workDirTop);
    log.debug(resultUrlTop);
    log.debug(dataDirTop);
    log.debug(sessionId);

    if (dataDirTop != null) {
        this.dataDir =  new File(dataDirTop).getPath(); // to get correct platform-specific path separator
        this.workDir = this.dataDir;
    }
  }

  // name and version
  abstract public String getName() throws BackendException, CriticalException;
  abstract public String getType();
  abstract public String getVersion();
  abstract public Map getUsage();
  abstract public String getDescription();

  // Check
  abstract public LinkedHashMap<String, String> check(LinkedHashMap<String, String> keyedArgs) throws BackendException;

  // Invoke
  abstract public Map invoke(LinkedHashMap<String, String> keyedArgs) throws BackendException, CriticalException;

  public String getBackendType() { return config.type; }
  
  public boolean isExecutable() { return (config.type.equals("executable")); }

  public boolean isMethod() { return (config.type.equals("method")); }
  
  public boolean isMethodStatic() { return (config.type.toLowerCase().equals("method_static") || config.type.toLowerCase().equals("method.static")); }
  
  /**
   * return map of the form:
   * {
   *   "name": "Simpler",
   *   "description": "super simple test service",
   *   "version": "1.0",
   *   "type": "executable",
   *   "usage": {
   *     "arguments":[ "<arg0>", "<arg1>" ... ],
   *     "argumentDetails": {
   *       "<arg1>": { "name":"<arg1name>", "optional":"false", "default":"default1", "allowable":"allowable1" },
   *       "<arg2>": { "name":"<arg2name>", "optional":"true",  "default":"default2", "allowable":"allowable2" }
   *     }
   *   },
   *   "error": { "type":"n/a", "message":"" }
   * }
   */
  public Map<String, Object> getInfo() throws BackendException, CriticalException {
    Map<String, Object> map = new LinkedHashMap<String, Object>();
    Map<String, String> errorMap = new LinkedHashMap<String, String>();

    errorMap.put("type", "n/a");
    errorMap.put("message", "");

    map.put("name", this.getName());
    map.put("description", this.getDescription());
    map.put("version", this.getVersion());
    map.put("type", this.getType());
    map.put("usage", this.getUsage());
    map.put("error", errorMap);

    return map;
  }

  /**
   * checks and invokes with the given name->value arguments; returns the application name,
   * the result (if any) and an error map
   */
  public Map<String, Object> doit(LinkedHashMap<String, String> providedKeyedArgs) {
    String application = null;
    log.debug("run it");
    String error = null;
    String criterror = null;
    Map<String, Object> result = null;
    try {
      application = this.getName() + "-" + this.getVersion();
      log.debug("Checking arguments for application: " + application);
      // check to make sure the arguments as given are valid according to configuration
      LinkedHashMap<String, String> checkedArgs = this.check(providedKeyedArgs);
      // invoke
      result = this.invoke(checkedArgs);
      log.debug("after invoke (with " + checkedArgs + "), result is '" + result + "'.");
    } catch (BackendException be) {
      error = "" + be;
    } catch (CriticalException ce) {
      criterror = "" + ce;
    }

    Map<String, Object> map = new LinkedHashMap<String, Object>();
    Map<String, String> errorMap = new LinkedHashMap<String, String>();

    map.put("application", (application == null) ? "" : application);
    if (error != null) {
      errorMap.put("type", "app");
      errorMap.put("message", error);
    }
    else if (criterror != null) {
      errorMap.put("type", "internal");
      errorMap.put("message", criterror);
    }
    else {
      errorMap.put("type", "n/a");
      errorMap.put("message", "");
    }
    if (result != null) {
        map.put("result", result); 
    }


    map.put("error", errorMap);

    return map;
  }

}

package jpl.mipl.sxn;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jpl.mipl.sxn.backend.Backend;
import jpl.mipl.sxn.backend.BackendException;
import jpl.mipl.sxn.backend.CmdLineExecutable;
import jpl.mipl.sxn.backend.CriticalException;
import jpl.mipl.sxn.backend.JavaMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ApplicationFactory is responsible for determining the type of an application and returning 
 * the corresponding entry command line interface to that application.
 *
 */
public class ApplicationFactory {

    /** The application conf directory. */
    private String appConfDir; 
    
    /** The log. */
    private final Logger log = LoggerFactory.getLogger(ApplicationFactory.class);
    
    /**
     * Instantiates a new application factory.
     *
     * @param appConfDir the app conf dir
     */
    public ApplicationFactory(String appConfDir) {
        this.appConfDir = appConfDir;
    }
    
    /**
     * Gets an application (entry CLI) to a given backend.
     *
     * @param appName the name of the application.
     * @param workDirTop the work dir top, the parent directory for work directories for
     * application runs.
     * @param resultUrlTop the result URL top, the base result URL for application runs.
     * @param dataDirTop the data dir top, the parent directory for data directories for
     * application runs. 
     * @param sessionId the session identifier
     * @return an application object (entry CLI).
     * @throws ApplicationFactoryException the application factory exception
     * @throws CriticalException if the configuration cannot be read
     */
    public Backend get(String appName, String workDirTop, String dataDirTop, 
            String resultUrlTop, String sessionId) throws ApplicationFactoryException, CriticalException {
        log.info("Attempting to get application for appName=" + appName);
        
        // The file name is appName plus ".conf", resolved under appConfDir; appName is taken as
        // given, so it may contain separators or "..".
        File appConfigFile = new File(appConfDir, appName + Constant.APPLICATION_CONF_FILE_SUFFIX);
        // The normalized path must stay below the conf directory, so a name such as "../x" is
        // refused. An escape and a missing file both raise the same "unknown application" error.
        if (!isWithinConfDir(appConfigFile) || !appConfigFile.exists()) {
            log.warn("unknown application: " + appName);
            throw new ApplicationFactoryException("unknown application: " + appName);
        }

        log.debug("use config: " + appConfigFile);
        Config config = null;
        try {
        	config = new Config(appConfigFile.getPath());
        	log.debug("constructed config: " + config);
        } catch (ConfigException ce) {
        	// A config that cannot be read or parsed becomes a CriticalException, not an
        	// ApplicationFactoryException; list() catches both and skips that entry.
        	throw new CriticalException(ce);
        }

        if (config.type == null) {
            throw new ApplicationFactoryException("application type is null");
        }
        
        // Config lowercases and trims type, so these comparisons are case-insensitive in effect. A
        // type other than the four listed returns null rather than throwing, so callers must
        // handle null.
        if (config.type.equals("executable")) {
            return getAppExecutable(appName, workDirTop, resultUrlTop, dataDirTop, config, sessionId);
        }else if (config.type.equals("method") || config.type.toLowerCase().equals("method.static") || config.type.toLowerCase().equals("method.static.main")){
        	return getAppMethod(appName, workDirTop, resultUrlTop, dataDirTop, config, sessionId);
        }else{
        	return null;
        }
    }
    
    /**
     * Checks whether a file lies below the application conf directory.
     *
     * @param file the file to check
     * @return true, if the file is located inside the application conf directory
     */
    private boolean isWithinConfDir(File file) {
        // A null appConfDir is treated as the current working directory.
        File baseDir = (appConfDir == null) ? new File("") : new File(appConfDir);
        Path basePath = baseDir.getAbsoluteFile().toPath().normalize();
        Path filePath = file.getAbsoluteFile().toPath().normalize();
        // Path.startsWith compares whole name elements, so "/conf2/a" is not inside "/conf". The
        // conf directory itself is not accepted.
        return filePath.startsWith(basePath) && !filePath.equals(basePath);
    }
    
    /**
     * Gets a list of application configurations
     *
     * @return the list
     */
    public List list() {
        List<Map> entries = new ArrayList<Map>();
        
        log.debug("getting files from : " + appConfDir);
        // appConfDir must name a readable directory, since listFiles returns null otherwise.
        File []fileList = new File(appConfDir).listFiles();
        // Sorting gives the listing in file-name order.
        Arrays.sort(fileList);
        
        int suffixLength = Constant.APPLICATION_CONF_FILE_SUFFIX.length();
        for (int i = 0; i < fileList.length; i++) {
            File file = fileList[i];
            String fileName = file.getName();
            // Only regular files count, so a directory named "x.conf" is skipped. For "foo.conf"
            // the appName is "foo".
            if (fileName.endsWith(Constant.APPLICATION_CONF_FILE_SUFFIX) && file.isFile()) {
                String appName = fileName.substring(0, fileName.length() - suffixLength);
                
                try {
                    // Null directories and session are enough here, because the backend is only
                    // built to read its info. Each config file is still fully parsed.
                    Backend app = get(appName, null, null, null, null);
                    if (app == null) {
                        log.warn("skip application " + appName + ": backend is null");
                    }
                    else {
                        Map map = app.getInfo();
                        entries.add(map);
                    }
                }
                catch (ApplicationFactoryException afe) {
                    log.warn("skip application " + appName + ": " + afe);
                }
                catch (BackendException be) {
                    log.warn("skip application " + appName + ": " + be);
                }
                catch (CriticalException ce) {
                    log.warn("skip application " + appName + ": " + ce);
                }
            }
        }
        
        return entries;
    }
    
    /**
     * Gets the application executable.
     *
     * @param appName the name of the application
     * @param workDirTop the work dir top
     * @param resultUrlTop the result url top
     * @param dataDirTop the data dir top
     * @param config the config
     * @param sessionId the session id
     * @return the application executable (backend)
     */
    private Backend getAppExecutable(String appName, String workDirTop, String resultUrlTop, 
            String dataDirTop, Config config, String sessionId) {
        
        // The service name is appName with a leading "/", e.g. "/foo".
        String serviceFullName = "/" + appName;
        Backend app = new CmdLineExecutable(serviceFullName, workDirTop, resultUrlTop, dataDirTop, 
        		config, sessionId);
        log.debug("backend: " + app);
        return app;
    }
    
    /**
     * Gets the application method.
     *
     * @param appName the name of the application
     * @param workDirTop the work dir top
     * @param resultUrlTop the result url top
     * @param dataDirTop the data dir top
     * @param config the config
     * @param sessionId the session id
     * @return the application method
     */
    private Backend getAppMethod(String appName, String workDirTop, String resultUrlTop, 
            String dataDirTop, Config config, String sessionId) {
        
        String serviceFullName = "/" + appName;
        // JavaMethod takes dataDirTop before resultUrlTop, the reverse of the CmdLineExecutable
        // call above.
        Backend app = new JavaMethod(serviceFullName, workDirTop, dataDirTop, resultUrlTop, config, sessionId);
        log.debug("backend: " + app);
        return app;
    }
    
    /**
     * The main method; does nothing.
     * @param args command line arguments -- not used
     */
    public static void main(String[] args) throws ApplicationFactoryException{
        
    }
}

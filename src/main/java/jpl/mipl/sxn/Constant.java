/*
 * Holds fixed names and default values shared across the service: default directory and result-URL
 * locations, each next to the init-parameter and system-property names for that setting, plus a
 * lookup from argument type names to Java classes. Everything is static; the class holds no state
 * of its own besides the ARGUMENT_TYPES map.
 */
package jpl.mipl.sxn;

import java.util.HashMap;
import java.util.Map;

/**
 * Class representing the constants that are duplicated among different classes. 
 *
 */
public class Constant {

    public static final String APP_NAME = "wrp-tools-service";
    public static final String INIT_PARAM_APPLICATION_VERSION = "app_version";

    public static final String SPEC = "JPL2017";

    public static final String NAME = "name";
    public static final String VALUE = "value";

    public static final String SERV10N = "ts"; // tool service id

    /**
     * The factory appends this to an application name to find its config file, so "foo" reads
     * "foo.conf", and when listing it cuts these 5 characters off each file name to get the name
     * back.
     */
    public static final String APPLICATION_CONF_FILE_SUFFIX = ".conf";

    /**
     * Each default below is grouped with the init-parameter name and the system-property name for
     * the same setting.
     */
    public static final String APPLICATION_CONF_DIR = "/etc/sxn/application_conf_dir";
    public static final String INIT_PARAM_APPLICATION_CONF_DIR = "application_conf_dir";
    public static final String SYSTEM_PROPERTY_APPLICATION_CONF_DIR = "sxn.application_conf_dir";

    public static final String WORK_DIR_TOP = "/tmp/sxn/work";
    public static final String INIT_PARAM_WORK_DIR_TOP = "Work_Dir_top";
    public static final String SYSTEM_PROPERTY_WORK_DIR_TOP = "sxn.work_dir_top";

    public static final String TS_DATA_DIR_TOP = "/tmp/sxn/data";
    public static final String INIT_PARAM_TS_DATA_DIR_TOP = "ts_data_dir_top";
    public static final String SYSTEM_PROPERTY_TS_DATA_DIR_TOP = "sxn.ts_data_dir_top";

    public static final String RESULT_URL_TOP = "file:///tmp/sxn/result";
    public static final String INIT_PARAM_RESULT_URL_TOP = "result_url_top";
    public static final String SYSTEM_PROPERTY_RESULT_URL_TOP = "sxn.result_url_top";
    
    public static final String INIT_PARAM_HOST = "ts_email_host";
    public static final String INIT_PARAM_PORT = "ts_email_port";
    public static final String INIT_PARAM_FROM = "ts_email_from";
    public static final String INIT_PARAM_TO = "ts_email_to";
    
	/**
	 * Keys are case-sensitive: lowercase names give primitive classes ("int" gives int.class) and
	 * capitalized names give wrapper classes, so "integer" finds nothing. Both "String" and the
	 * empty name give String.class. The map is a mutable HashMap filled once in the static block
	 * below.
	 */
	public static final Map<String, Class> ARGUMENT_TYPES = new HashMap<String, Class>();

	static {
		ARGUMENT_TYPES.put("String", String.class);
		ARGUMENT_TYPES.put("", String.class);
		ARGUMENT_TYPES.put("Double", Double.class);
		ARGUMENT_TYPES.put("double", double.class);
		ARGUMENT_TYPES.put("Integer", Integer.class);
		ARGUMENT_TYPES.put("int", int.class);
		ARGUMENT_TYPES.put("Float", Float.class);
		ARGUMENT_TYPES.put("float", float.class);
	}
}

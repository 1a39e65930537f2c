/*
 * Describes the serving application through public fields the caller sets, but to_map reports only
 * the application name and version, in that order.
 */
package jpl.mipl.sxn;

import java.util.LinkedHashMap;
import java.util.Map;

public class Serv10n {
    public static final String spec = Constant.SPEC;
    public String app = Constant.APP_NAME;
    public String version = null;
    public String type = null;
    public String path = null;
    public String identifier = null;
        
    public Map to_map()
    {
        Map<String,Object> map = new LinkedHashMap<String,Object>();
        map.put("application", app);
        map.put("version", version);
        return map;
    }
}

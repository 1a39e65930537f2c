/*
 * Handles two kinds of request. Paths under the result URI prefix stream a file from the data
 * directory. Every other path either lists the applications or runs one named backend and returns
 * its answer as JSON, wrapped as JSONP when a valid callback name is given. init must run first:
 * it builds the application factory and resolves the work, data and result locations, taking each
 * from an init parameter, else a system property, else a built-in constant. getOutput splits the
 * path into an application name and an identifier, gathers keyed arguments and builds a map with
 * an error object and service info; doGet alone inspects that error and mails an alert on an
 * internal failure.
 */
package jpl.mipl.sxn;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jpl.mipl.sxn.backend.Backend;
import jpl.mipl.sxn.backend.BackendException;
import jpl.mipl.sxn.backend.CriticalException;

import org.apache.commons.mail.HtmlEmail;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet which takes a GET or POST request, runs the wrapped application
 * and returns its result as a JSON object.
 */

public class ServicifyServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger log = LoggerFactory.getLogger(ServicifyServlet.class);
		
	/**
	 * Top working directory handed to each backend; resolved once in init.
	 */
	private String workDirTop;
	/**
	 * Base URL that backends use for result files; _tweak_result strips it from file entries.
	 */
	private String resultUrlTop;
	/**
	 * Local directory that result-prefix requests are read from; also handed to each backend.
	 */
	private String dataDirTop;
	private String resultUriPrefix; 
	private ApplicationFactory applicationFactory;
	/**
	 * Removed from the front of the raw request URI to find the application name and identifier.
	 */
	private String contextPath;
	private String localPathPrefix;
	
	/** {@inheritDoc} */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		log.info("init");
		// The factory is built first, so a missing configuration directory fails init before any
		// other setup runs.
		setupAppConfDirAndAppFactory();
		setupWorkDir();
		setupDataDir();
		setupResultUrlTopAndPrefix();
		// Takes the context path from the servlet context when none is set yet.
		if (contextPath == null) {
		    contextPath = getServletContext().getContextPath();
		}
		log.debug("contextPath: " + contextPath);
		localPathPrefix = config.getServletContext().getRealPath("");
		log.debug("localPathPrefix: " + localPathPrefix);
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
	    String servletPath = request.getServletPath();
	    log.debug("doGet: servletPath: " + servletPath);
	    // Rejects any servlet path containing ".." before it is joined onto dataDirTop to form a
	    // file name.
	    if (servletPath.indexOf("..") != -1) {
		throw new ServletException("Wrong servletPath: " + servletPath);
	    }
	    // A path starting with the result prefix names a file: with prefix "/results" and
	    // dataDirTop "/data", "/results/s1/out.png" maps to "/data/s1/out.png".
	    if (resultUriPrefix != null && servletPath.startsWith(resultUriPrefix)) {
		InputStream is = null;
		ServletOutputStream stream = null;
		String filePath = dataDirTop+servletPath.substring(resultUriPrefix.length());
		log.debug("filePath: " + filePath);
		try {
		    is = new FileInputStream(filePath);
		    // The MIME type is guessed from the file name's extension.
		    response.setContentType(new MimetypesFileTypeMap().getContentType(filePath));
		    stream = response.getOutputStream();
		    // Read the bytes from the input stream.
		    byte[] buffer = new byte[4096];
		    // Copies in 4096-byte chunks until read returns -1 at end of file.
		    for (int numRead; (numRead = is.read(buffer)) >= 0;) {
			stream.write(buffer, 0, numRead);
		    }
		} catch (IOException ioe) {
		    throw new ServletException(ioe);
		} finally {
		    // Each stream is closed in its own try, so a failure closing the output does not stop
		    // the input from being closed.
		    if (stream != null) {
			try { stream.close(); } catch(Exception e) { }
			stream = null;
		    }
		    if (is != null) {
			try { is.close(); } catch(Exception e) { }
			is = null;
		    }
		}
	    } else {
		// The JSON body is parsed again to inspect error.type. Every body from getOutput carries
		// an "error" object with a string "type"; a JSONP body is parsed without its "cb(...)".
		Output output = getOutput(request);
		JsonParser jsonParser = new JsonParser();
		String outputAsString = null;
                try {
                        outputAsString = new String(output.data, "UTF-8");
                        log.debug("outputAsString: " + (outputAsString == null ? "" : outputAsString));
                } catch (UnsupportedEncodingException uee) {
                        throw new ServletException(uee);
                }
		JsonElement jsonOutput = jsonParser.parse(outputAsString.substring(outputAsString.indexOf('{'), outputAsString.lastIndexOf('}') + 1));
		JsonObject jobj = jsonOutput.getAsJsonObject();
		log.debug("Debug");
		log.debug(jobj.getAsJsonObject("error").toString());
		log.debug(jobj.getAsJsonObject("error").getAsJsonPrimitive("type").getAsString());
		// Only the "internal" type triggers the alert mail; getOutput sets that type when the
		// application factory throws a CriticalException.
		if (jobj.getAsJsonObject("error").getAsJsonPrimitive("type").getAsString().equals("internal")) {
			log.debug("going to try to send email");
			Date currentDate = new Date();
			try {
				// The subject and body name this host, and the body adds the failure time and the
				// error message.
				String title = "Tools Service Failure on " + InetAddress.getLocalHost().getHostName();
				String body = "Critical failure of the Tools Service on " + InetAddress.getLocalHost().getHostName() + ". The failure occurred at " + currentDate.toString() + " with the following error message:\n\n"  + jobj.getAsJsonObject("error").getAsJsonPrimitive("message").getAsString();
				String fromEmailAddress = this.getServletConfig().getInitParameter(Constant.INIT_PARAM_FROM);
				String host = this.getServletConfig().getInitParameter(Constant.INIT_PARAM_HOST);
				// A missing or malformed mail setting throws here and is caught below, so a failed
				// alert is only logged and the response is still written.
				int port = Integer.parseInt(this.getServletConfig().getInitParameter(Constant.INIT_PARAM_PORT));
				String toEmailAddresses[] = this.getServletConfig().getInitParameter(Constant.INIT_PARAM_TO).split(",");
				sendEmail(title, body, fromEmailAddress, host, port, toEmailAddresses);
			}
			catch (Exception e) {
				log.info("Did not send e-mail.");
			}
		}
		// Writes the body with its own MIME type and exact byte length.
		response.setContentType(output.mimeType);
		response.setContentLength(output.data.length);
		try {
			response.getOutputStream().write(output.data);
		} catch (IOException ioe) {
			throw new ServletException(ioe);
		}
	    }
	}

	/**
	 * Uses the same file-serving and dispatch logic as doGet, but never inspects the error object,
	 * so a POST request sends no alert mail.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
	    String servletPath = request.getServletPath();
	    log.debug("doPost: servletPath: " + servletPath);
	    if (servletPath.indexOf("..") != -1) {
		throw new ServletException("Wrong servletPath: " + servletPath);
	    }
	    if (resultUriPrefix != null && servletPath.startsWith(resultUriPrefix)) {
		InputStream is = null;
		ServletOutputStream stream = null;
		String filePath = dataDirTop+servletPath.substring(resultUriPrefix.length());
		log.debug("filePath: " + filePath);
		try {
		    is = new FileInputStream(filePath);
		    response.setContentType(new MimetypesFileTypeMap().getContentType(filePath));
		    stream = response.getOutputStream();
		    // Read the bytes from the input stream.
		    byte[] buffer = new byte[4096];
		    for (int numRead; (numRead = is.read(buffer)) >= 0;) {
			stream.write(buffer, 0, numRead);
		    }
		} catch (IOException ioe) {
		    throw new ServletException(ioe);
		} finally {
		    if (stream != null) {
			try { stream.close(); } catch(Exception e) { }
			stream = null;
		    }
		    if (is != null) {
			try { is.close(); } catch(Exception e) { }
			is = null;
		    }
		}
	    } else {
		Output output = getOutput(request);
		response.setContentType(output.mimeType);
		response.setContentLength(output.data.length);
		try {
		    response.getOutputStream().write(output.data);
		} catch (IOException ioe) {
		    throw new ServletException(ioe);
		}
	    }
	}

    /**
     * Builds the whole response for a non-file request: a listing for the root path, the backend's
     * description for a path ending in "/", or the result of running the backend with the
     * request's keyed arguments.
     */
    protected Output getOutput(HttpServletRequest req) throws ServletException {
	// Gson is set to write null values and to leave HTML characters unescaped.
	Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	if (! req.getMethod().equals("GET") && ! req.getMethod().equals("POST")) {
	    throw new ServletException("Only method types of GET or POST supported.");
	}
	String requestURI = req.getRequestURI();
	log.debug("getOutput: requestURI: " + requestURI);
	// Uses the raw URI rather than decoded path info, so percent-escapes stay in the application
	// name and identifier.
	String notDecodedPathInfo = requestURI.substring(contextPath.length());
	log.debug("notDecodedPathInfo: " + notDecodedPathInfo);
	String outputFormat = null;
	String callback = null; // a.k.a. "jsonpCallback"
	// The session id goes to the factory; getSession creates a session if the request has none.
	String sid = req.getSession().getId();
	String queryString = req.getQueryString();
	if (queryString != null) {
		// Only jsonpCallback and outputFormat are taken here; for GET the whole query string is
		// parsed again later for the keyed arguments.
		String[] l = queryString.split("&");
		for (int i = 0; i < l.length; i++) {
			// A key without a value leaves its setting unset.
			if (l[i].startsWith("jsonpCallback")) {
				String[] tmp = l[i].split("=");
				callback = tmp.length > 1 ? tmp[1] : null;
			}
			if (l[i].startsWith("outputFormat")) {
				String[] tmp = l[i].split("=");
				outputFormat = tmp.length > 1 ? tmp[1] : null;
			}
		}
	}
	// A missing format defaults to json and any other format is refused, so outputFormat is "json"
	// from here on.
	if (outputFormat == null) 
	    outputFormat = "json";
	if (!outputFormat.equals("json"))
	    throw new ServletException("unsupported output format: "
				       + outputFormat);
	// The callback name is checked before use because it is written into the response as a
	// function call around the JSON.
	if (callback != null && !_is_valid_callback_name(callback))
	    throw new ServletException("unsupported jsonpCallback name");

	// The root path answers with the factory's list of applications, an empty error of type "n/a"
	// and the service info, without creating any backend.
	if (notDecodedPathInfo.equals("/")) { // e.g. http://localhost:8080/sxn/jpl2017
            Serv10n serv10n = new Serv10n();
            serv10n.type = "x.sxn.b";
            serv10n.version = getServletConfig().getInitParameter(Constant.INIT_PARAM_APPLICATION_VERSION);
            serv10n.path = contextPath;
            serv10n.identifier = "/"; 
	    List list = applicationFactory.list();
	    Map<String,Object> map = new LinkedHashMap<String,Object>();
	    Map<String,String> errorMap = new LinkedHashMap<String,String>();
	    errorMap.put("type", "n/a");
	    errorMap.put("message", "");
	    map.put("applications", list);
	    map.put("method", req.getMethod());
	    map.put("error", errorMap);
            map.put(Constant.SERV10N, serv10n.to_map());
	    String mimeType = "application/json";
	    byte[] data = _wrap_as_jsonp_if_needed(gson.toJson(map), outputFormat, callback).getBytes();
	    return new Output(data, mimeType);
	}

	// e.g. http://localhost:8080/sxn/jpl2017/wrp
	String[] a = notDecodedPathInfo.split("/");
	// Example: "/wrp/abc" splits into "", "wrp" and "abc", giving serviceFullName "/wrp" and
	// idString "/abc"; "/wrp/" gives idString "/", which marks a meta request.
	String serviceFullName = notDecodedPathInfo.substring(0, 1+a[1].length());
	log.debug("serviceFullName: " + serviceFullName);
	String idString = notDecodedPathInfo.substring(1+a[1].length());
	log.debug("idString: " + idString);
	
	String auri = idString;
	boolean isMeta = false;
	// A trailing slash asks for the application's description instead of a run.
	if (idString.endsWith("/")) {
	    auri = idString.substring(0, idString.length()-1);
	    isMeta = true;
	}
	log.debug("isMeta = " + isMeta);
	String appName = serviceFullName.substring(1);
	Backend app = null;
	String criticalExceptionMessage = null;
	try {
	    // A CriticalException does not end the request: its message is kept and later reported as
	    // an internal error. A factory error fails the request at once.
	    app = applicationFactory.get(appName, workDirTop, dataDirTop, resultUrlTop, sid);
	    if (app == null) log.debug("App is null");
	} catch (ApplicationFactoryException afe) {
	    throw new ServletException(afe);
	} catch (CriticalException ce) {
            criticalExceptionMessage = ce.getMessage();
        }
	LinkedHashMap<String,String> keyedArguments = null;
	// Arguments are read only for a real run; a meta request or a failed backend needs none.
	if (! isMeta && criticalExceptionMessage == null) {
	    keyedArguments = getInputKeyedArgsFromRequest(req);
	    log.debug("Here are your keyedArguments: " + keyedArguments);
	    if (keyedArguments == null) {
		log.debug("Your keyed arguments are null.");
	    }
	}
	Map<String,Object> map = null;
	Map<String,String> errorMap = new LinkedHashMap<String,String>();
	try {
            // Three outcomes: a critical failure gives a map holding only the error, a meta
            // request adds an empty error to the backend's info, and a run returns the backend's
            // map with rewritten file links and the arguments echoed under "input".
            if (criticalExceptionMessage != null) {
                map = new LinkedHashMap<String,Object>();
                errorMap.put("type", "internal");
                errorMap.put("message", criticalExceptionMessage);
                map.put("error", errorMap);
            } else if (isMeta) {
		map = app.getInfo();
		errorMap.put("type", "n/a");
		errorMap.put("message", "");
		map.put("error", errorMap);
	    } else {
		map = app.doit(keyedArguments);
		// File links are rewritten only when the result map has a "files" key.
		if (map.containsKey("result")) {
		    Map result = (Map) map.get("result");
		    if (result != null && result.containsKey("files")) {
			map.put("result", _tweak_result(result));
		    }
		}
		Map<String,Object> m = new LinkedHashMap<String,Object>();
		m.put("keyed", keyedArguments);
		map.put("input", m);
	    }
	} catch (BackendException be) {
	    // map is still null when getInfo or doit threw, so a new map is made to hold the error.
	    if (map == null)
		map = new HashMap<String,Object>();
	    errorMap.put("type", "app");
	    errorMap.put("message", be.getMessage());
	    map.put("error", errorMap);
	    // An application error returns at once as text/plain, without the method and service
	    // entries added below.
	    String mimeType = "text/plain";
	    byte[] data = _wrap_as_jsonp_if_needed(gson.toJson(map), outputFormat, callback).getBytes();
	    return new Output(data, mimeType);
	} catch (Exception e) {
	    throw new ServletException(e);
	}
	// Successful and critical-failure responses also carry the HTTP method and the service info,
	// with the identifier as parsed from the path.
	map.put("method", req.getMethod());
        Serv10n serv10n = new Serv10n();
        serv10n.type = "x.sxn.a";
        serv10n.path = contextPath;
        serv10n.identifier = idString;
        serv10n.version = getServletConfig().getInitParameter(Constant.INIT_PARAM_APPLICATION_VERSION);
        map.put(Constant.SERV10N, serv10n.to_map());
	String mimeType = "application/json";
	byte[] data = _wrap_as_jsonp_if_needed(gson.toJson(map), outputFormat, callback).getBytes();	
	return new Output(data, mimeType);
    }


    /**
     * Collects the keyed arguments for a run: from the query string for GET, and from the JSON
     * object in the body for POST. Any other method gives null, but getOutput has already refused
     * other methods.
     */
    private LinkedHashMap<String,String> getInputKeyedArgsFromRequest(HttpServletRequest req) throws ServletException {

            LinkedHashMap<String,String> keyedArguments = null;
            
            if (req.getMethod().equals("GET")) {
                try {
                	keyedArguments = ExectuableArgumentInput.getKeyedArgumentsFromUri(req.getQueryString());
                } catch (InputifierException ie) {
                    throw new ServletException(ie);
                }
            }            
            else if (req.getMethod().equals("POST")) {
                // Body lines are joined without separators, which JSON parsing does not need.
                StringBuffer jb = new StringBuffer();
                String line = null;
                try {
                    BufferedReader reader = req.getReader();
                    while ((line = reader.readLine()) != null) {
                        jb.append(line);
                    }
                } catch (Exception e) { 
                    log.error("Error reading JSON from POST data", e);
                }
                
                // Really simple code to get map from JSON.
                Gson gson = new GsonBuilder().create();
                // The top-level JSON object's entries are copied into the argument map.
                Map jsonMap = gson.fromJson(jb.toString(), Map.class);
                log.info("Got map from JSON: " + jsonMap);
                // An empty body gives no map, and so no arguments.
                keyedArguments = jsonMap == null ? new LinkedHashMap<String,String>() : new LinkedHashMap<String,String>(jsonMap);
            }
            return keyedArguments;
    }

    
        
	/** {@inheritDoc} */
	@Override
	public void destroy() {
		log.info("destroy");
		// Drops the factory reference when the container takes the servlet out of service.
		this.applicationFactory = null;
		super.destroy();
	}
	
	private void setupAppConfDirAndAppFactory() throws ServletException {
            String appConfDir = getServletConfig().getInitParameter(Constant.INIT_PARAM_APPLICATION_CONF_DIR);
            if (appConfDir == null) {
                // When the init parameter is absent, the system property is used, and failing that
                // the built-in default.
                appConfDir = System.getProperty(Constant.SYSTEM_PROPERTY_APPLICATION_CONF_DIR);
                if (appConfDir == null) {
                    appConfDir = Constant.APPLICATION_CONF_DIR;
                }
            }
            log.debug("appConfDir is: " + appConfDir);
            File dir = new File(appConfDir);
            // Startup fails if the resolved configuration path is missing or is not a directory.
            if (! dir.exists() || ! dir.isDirectory()) {
                throw new ServletException("Dir non-existent: " + appConfDir);
            }
            this.applicationFactory = new ApplicationFactory(appConfDir);
	}

	private void setupWorkDir() {
            String workDirTopParam = getServletConfig().getInitParameter(Constant.INIT_PARAM_WORK_DIR_TOP);
            if (workDirTopParam == null) {
                this.workDirTop = System.getProperty(Constant.SYSTEM_PROPERTY_WORK_DIR_TOP);
                if (this.workDirTop == null) {
                    this.workDirTop = Constant.WORK_DIR_TOP;
                }
            } else {
                this.workDirTop = workDirTopParam;
            }
            log.debug("workDirTop: " + this.workDirTop);
	}

        private void setupDataDir() {
            String dataDirTopParam = getServletConfig().getInitParameter(Constant.INIT_PARAM_TS_DATA_DIR_TOP);
            if (dataDirTopParam == null) {
                this.dataDirTop = System.getProperty(Constant.SYSTEM_PROPERTY_TS_DATA_DIR_TOP);
                if (this.dataDirTop == null) {
                    this.dataDirTop = Constant.TS_DATA_DIR_TOP;
                }
            } else {
                this.dataDirTop = dataDirTopParam;
            }
            log.debug("dataDirTop: " + this.dataDirTop);
        }

	private void setupResultUrlTopAndPrefix() {
            String resultUrlTopParam = getServletConfig().getInitParameter(Constant.INIT_PARAM_RESULT_URL_TOP);
            if (resultUrlTopParam == null) {
                this.resultUrlTop = System.getProperty(Constant.SYSTEM_PROPERTY_RESULT_URL_TOP);
                if (this.resultUrlTop == null) {
                    this.resultUrlTop = Constant.RESULT_URL_TOP;
                }
            } else {
                this.resultUrlTop = resultUrlTopParam;
            }

            log.debug("resultUrlTop: " + this.resultUrlTop);

            if (this.resultUrlTop.startsWith("file://")) {
                String[] tmp = this.resultUrlTop.split("/");
                for (int i = 0; i < tmp.length; i++) {
                    if (!tmp[tmp.length-i-1].equals("")) {
                        this.resultUriPrefix = "/" + tmp[tmp.length-i-1];
                        break;
                    }
                }
            }

            log.debug("resultUriPrefix: " + this.resultUriPrefix);
        }

	/**
	 * JSONP
	 * 
	 * If output is in JSON & json callback has been given, make it JSONP. If
	 * output is not JSON & json callback has been given, do nothing.
	 * 
	 * @param str
	 *            JSON string
	 * @param outputFormat
	 *            json
	 * @param callback
	 *            name of JavaScript callback function
	 **/
	private String _wrap_as_jsonp_if_needed(String str, String outputFormat,
			String callback) {
		log.debug("wrap as JSON... outputFormat = " + outputFormat + ", callback = " + callback);
		// With outputFormat "json" and callback "cb", {"a":1} becomes cb({"a":1}); without a
		// callback the JSON is returned unchanged.
		if (outputFormat == null || callback == null) return str;
		if (!outputFormat.startsWith("json") && !outputFormat.endsWith(".base64"))
			return str;
		return callback + "(" + str + ")";
	}

	/**
	 * Checks that a JSONP callback is a plain (optionally dotted) identifier.
	 */
	private static boolean _is_valid_callback_name(String name) {
		if (name.isEmpty()) return false;
		// Limit -1 keeps trailing empty parts, so "a." and "a..b" fail on an empty part, while
		// "a.b_1" passes.
		for (String part : name.split("\\.", -1)) {
			if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0)))
				return false;
			for (int i = 1; i < part.length(); i++) {
				// Characters that Java accepts in identifiers but treats as ignorable, such as
				// some control characters, are rejected as well.
				if (!Character.isJavaIdentifierPart(part.charAt(i))
						|| Character.isIdentifierIgnorable(part.charAt(i)))
					return false;
			}
		}
		return true;
	}
	
	private Map _tweak_result(Map result) {
	    // Rebuilds the result with only stdout, stderr, rv and files, so any other key the backend
	    // returned is dropped.
	    Map<String,Object> map = new LinkedHashMap<String,Object>();

	    map.put("stdout", result.get("stdout"));
	    map.put("stderr", result.get("stderr"));
	    map.put("rv", result.get("rv"));

	    if (! result.containsKey("files"))
		return map;

	    // Without a result prefix, the file list is passed through unchanged.
	    if (this.resultUriPrefix == null) {
		map.put("files", result.get("files"));
		return map;
	    }

	    int idx = resultUrlTop.length();
	    List<String> files = new ArrayList<String>();
	    List list = (List) result.get("files");
	    for (int i = 0; i < list.size(); i++) {
		String entry = (String) list.get(i);
		if (entry.startsWith(resultUrlTop)) {
		    entry = contextPath + this.resultUriPrefix + entry.substring(idx);
		}
		files.add(entry);
	    }
	    map.put("files", files);
	    return map;
	}

    /**
     * Sends an HTML e-mail with a plain text alternative to each recipient.
     */
    private boolean sendEmail(String subject, String message, String fromEmail, String host, int port, String[] toEmails) {
        // Returns true only when send completes; any Throwable is logged and gives false, which
        // doGet does not check.
        try {
            HtmlEmail email = new HtmlEmail();
            log.info("sendEmail: subject: " + subject + " Message: " + message);

            // Set the body text with both html and text alternatives
            email.setHtmlMsg("<html>" + message.replaceAll("\\n", "<br/>").replaceAll("&#10;", "<br/>") + "</html>");
            email.setTextMsg("TEXT ALTERNATIVE: " + message.replaceAll("&#10;", "\n"));

            // Set email server properties
            email.setHostName(host);
            email.setSmtpPort(port);
            email.setFrom(fromEmail);

            // Set specific email properties
            email.setSubject(subject);

            // Each address is trimmed, since the list comes from a comma-split init parameter that
            // may hold spaces.
            for (String recip : toEmails) {
                email.addTo(recip.trim());
                log.debug("About to send email to " + recip + "...");
            }
            log.debug("  SUBJECT: " + subject);
            log.debug("  BODY   : " + message);
            email.send();
            return true;
        } catch (Throwable e) {
            log.error("Problem occurred while sending email", e);
        }
        return false;
    }

	
}

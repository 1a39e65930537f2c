/*
 * Exposes one configured Java method as a backend service. check puts the user's keyed arguments
 * into the order of the configured constructor and method argument lists. invoke hashes the
 * session id into a per-session work directory, splits the configured method into class and method
 * names, and hands off to run_method. run_method fills a string array from constants or user
 * values and converts them to typed values. It then launches a separate JVM with key=value
 * arguments describing the call and parses that process's JSON stdout into the result map, working
 * from the config and directories held by Backend.
 */
package jpl.mipl.sxn.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jpl.mipl.sxn.Config;
import jpl.mipl.sxn.Constant;
import jpl.mipl.sxn.KeyedArgument;
import jpl.mipl.sxn.util.MD5Hash;
import jpl.mipl.sxn.util.SxnFileUtils;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.PumpStreamHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

/**
 * JavaMethod.java - Wrap Java calls
 * User supplied arguments passed in by position using either unkeyed
 * (ie positional) or keyed arguments.
 * - Resolve arguments
 * - validate
 */

public class JavaMethod extends Backend
{
	// Standardized logging using slf4j
	private static final Logger log = LoggerFactory.getLogger(JavaMethod.class);

	/**
	 * Loader used by getClassObject to resolve class names; it is whichever loader loaded
	 * JavaMethod itself.
	 */
	private static ClassLoader classLoader = JavaMethod.class.getClassLoader();

	public JavaMethod (String serviceFullName, String workDirTop, String dataDirTop, String resultUrlTop, Config config, String sessionId)
	{
		// The fields used below (serviceFullName, config, sessionId, dataDir) are held by Backend
		// after this call.
		super(serviceFullName, workDirTop, resultUrlTop, dataDirTop, config, sessionId);
	}

   // Fetch the method name from the full service name,
   // e.g. SpacePixelEditor/createdataFrameAndRegister -> createdataFrameAndRegister.
   @Override
   public String getName() throws BackendException, CriticalException
   {
		// Only the first slash splits the name, so "A/b/c" yields "b/c"; a name without any slash
		// is treated as a configuration error, not a user error.
		int idx = serviceFullName.indexOf("/");
		if (idx == -1)
			throw new CriticalException("internal inconsistency: wrong format for service full name " + serviceFullName);
		return serviceFullName.substring(idx+1);
	}

	@Override
	public String getVersion()
	{
		// Version comes straight from the service configuration rather than from the loaded class.
		return config.version;
	}

	@Override
	public Map<String, Object> getUsage()
	{
		// LinkedHashMap keeps constructorArguments ahead of methodArguments in the output, and the
		// lists copy the raw configured strings, brackets and prefixes included.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		List<String> constructorArgs = new ArrayList<String>();
		for (int i=0; i<config.constructorArguments.length; i++)
			constructorArgs.add(config.constructorArguments[i]);
		map.put("constructorArguments", constructorArgs);

		List<String> methodArgs = new ArrayList<String>();
		for (int i=0; i<config.methodArguments.length; i++)
			methodArgs.add(config.methodArguments[i]);
		map.put("methodArguments", methodArgs);

		return map;
	}

	@Override
	public String getDescription()
	{
		return(config.getDescription());
	}

	@Override
	public String getType()
	{
		return(config.getType());
	}

   /**
    * The returned map is keyed by bare argument name in configured order, constructor arguments
    * first and method arguments after, and later code relies on that order.
    */
   @Override
   public LinkedHashMap<String, String> check(LinkedHashMap<String, String> keyed
		     ) throws BackendException
   {
		// Check that arguments make sense before we go to the trouble of moving
		// files around.

	LinkedHashMap<String, String> sortedKeyedArguments = new LinkedHashMap<String, String>();


	log.debug("Checking " + keyed.toString());


	for(String constructorArg: config.constructorArguments) {

		/* We have two options:
		   1. The argument is of the form < prefix : name > -> strippedArg == name
		   2. The argument is of the form name -> strippedArg == name
		   So we just take the name portion of what we got and search our keyed hash.
		 */

		boolean isConstant = (constructorArg.indexOf("<") == -1 && constructorArg.indexOf(">") == -1);
		String strippedArg = (isConstant ? constructorArg : constructorArg.substring(1, constructorArg.length() - 1));
		// When a colon is present, only the part after the first colon is kept, so "file:input"
		// becomes "input"; a string with no colon splits to itself and is left alone.
		if (!strippedArg.equals(strippedArg.split(":")[0])) {
			strippedArg = strippedArg.split(":")[1];
		}
		// Only bracketed arguments must be supplied by the user; constants are still put into the
		// result, with a null value when the user gave nothing under that name.
		if (!isConstant && keyed.containsKey(strippedArg) == false) {
			throw new BackendException("Missing argument: " + strippedArg);
		}
		// Putting an existing name again overwrites its value but keeps its first position, since
		// LinkedHashMap preserves original insertion order.
		sortedKeyedArguments.put(strippedArg, keyed.get(strippedArg));
	}
	// Method arguments follow the same rules and are appended after all constructor arguments.
	for(String methodArg: config.methodArguments) {

		/* We have two options:
		   1. The argument is of the form < prefix : name > -> strippedArg == name
		   2. The argument is of the form name -> strippedArg == name
		   So we just take the name portion of what we got and search our keyed hash.
		 */

		boolean isConstant = (methodArg.indexOf("<") == -1 && methodArg.indexOf(">") == -1);
		String strippedArg = (isConstant ? methodArg : methodArg.substring(1, methodArg.length() - 1));
		if (!strippedArg.equals(strippedArg.split(":")[0])) {
			strippedArg = strippedArg.split(":")[1];
		}
		if (!isConstant && keyed.containsKey(strippedArg) == false) {
			throw new BackendException("Missing argument: " + strippedArg);
		}
		sortedKeyedArguments.put(strippedArg, keyed.get(strippedArg));
	}

	return sortedKeyedArguments;
   }

	@Override
	public Map invoke(LinkedHashMap<String, String> args)
		throws BackendException, CriticalException
	{
		log.debug("args: " + args);
		/* Create a key for this request so we have a place to work.
		* Append it to the data directory to get
		* the active directory for this request.  If it does not exist, create it.
		*/

                String tag = null;
                try {
                    // The tag is the hex MD5 of the session id, so every request in one session
                    // reuses the same directory.
                    MD5Hash md5Hash = new MD5Hash(sessionId);
                    tag = md5Hash.to_hex_string();
                    log.debug("tag: " + tag + ", md5Hash: " + md5Hash);
                }
                catch (NoSuchAlgorithmException nsae) {
                    throw new CriticalException(nsae);
                }


		// File joins the leading-slash child onto dataDir, giving dataDir/<tag> rather than an
		// absolute path.
		File myDataDir = new File(dataDir, "/" + tag);
		// The result of mkdirs is not checked here; the isDirectory test below catches both a
		// failed create and a plain file with that name.
		if (myDataDir.exists() == false) {
                    myDataDir.mkdirs();
                    log.debug("create dir: " + myDataDir.getPath());
                }
		if (myDataDir.isDirectory() == false)
			throw new CriticalException("Not a directory: " + myDataDir);

		// The last dot splits "pkg.Cls.run" into class "pkg.Cls" and method "run"; a name with no
		// dot cannot name a class and is rejected.
		int idx = config.method.lastIndexOf('.');
		if (idx == -1)
			throw new CriticalException("Invalid method: " + config.method);
		String className = config.method.substring(0, idx);
		String methodName = config.method.substring(idx+1);

		log.debug("className: " + className);
		log.debug("methodName: " + methodName);

		Map obj = run_method (className, methodName, config, args, myDataDir);

		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("rv", obj.get("rv"));
		map.put("stdout", obj.get("stdout"));
		map.put("stderr", obj.get("stderr"));
		map.put("success", obj.get("success"));
		map.put("hash", obj.get("hash"));

		// Keys come from run_method: stdout, stderr, rv, exception and hash.
		return obj;

	}//invoke()

	/*
	* Load a class and create an instance of it with its no-argument constructor.
	*/
	private Object getClassObject(String className) {

        Class<?> clazz = null;
        Object obj = null;
        try {
						// Any failure, such as a missing class, no public no-argument constructor
						// or a throwing constructor, is printed and leaves obj null.
						clazz = classLoader.loadClass(className);
						if (clazz == null) {
							return null;
						}
						obj = clazz.getConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

	private Map<String, Object> run_method (String className, String methodName, Config config, LinkedHashMap<String, String> args, File dataDir)  throws BackendException,CriticalException
	{
		Map<String, Object> returnMap = new HashMap<String, Object>();

		// Counts come from the raw config string arrays, while the loops below index
		// keyedConstructorArguments and keyedMethodArguments with them, so each pair must have
		// equal length.
		int numConstructorArgs = config.constructorArguments.length;
		int numMethodArgs = config.methodArguments.length;

		log.debug("run_method ("+className+", "+methodName+", "+config+", "+args);
		log.debug("numberOfConstructorArguments = "+numConstructorArgs);

		// Sized by args.size(), so args must hold at least numConstructorArgs + numMethodArgs
		// entries; with 2 constructor and 3 method arguments, slots 0–1 hold constructor values
		// and 2–4 method values.
		String argsAsStrings[] = new String[args.size()];

		/* Method arguments are put in a list in the order in which
		* they were defined by the author of the method.
		*/
		for(int i = 0; i < numConstructorArgs; i++) {
			// Constants contribute their full configured string; other arguments are looked up by
			// name and become null if absent.
			if(config.keyedConstructorArguments.get(i).isConstant()) {
				argsAsStrings[i] = config.keyedConstructorArguments.get(i).getFullStr();
			} else {
				argsAsStrings[i] = args.get(config.keyedConstructorArguments.get(i).getName());
			}
		}
		for(int i = 0; i < numMethodArgs; i++) {
			if(config.keyedMethodArguments.get(i).isConstant()) {
				argsAsStrings[numConstructorArgs+i] = config.keyedMethodArguments.get(i).getFullStr();
			} else {
				argsAsStrings[numConstructorArgs+i] = args.get(config.keyedMethodArguments.get(i).getName());
			}
		}
		List<Class> constructorParamTypesList = new ArrayList<Class>();
		List<Object> paramList = new ArrayList<Object>();
		Object methodRetVal=null;
		String myNewConstructorParamTypes = "";
    String myNewMethodParamTypesString = "";

		try {
			// Only type "method" needs an instance, so only it prepares constructor types and
			// values; static types skip this, and any other type fails through the catch below as
			// a CriticalException.
			if (config.type.toLowerCase().equals("method")) {

				constructorParamTypesList = getClassList (config,"constructor");
				for (KeyedArgument arg: config.keyedConstructorArguments) {
					// Builds a comma-joined list of the declared type names, trailing comma
					// removed, and stays empty when there are no constructor arguments.
					myNewConstructorParamTypes = myNewConstructorParamTypes+arg.getType()+",";
				}
				//Ensuring that we're not chopping off a character from the string...only if there's a comma to chop.
				if(myNewConstructorParamTypes.length() > 0) {
					myNewConstructorParamTypes = myNewConstructorParamTypes.substring(0,myNewConstructorParamTypes.length()-1);
				}

				log.debug("myNewConstructorParamTypes: "+myNewConstructorParamTypes);
				Class[] xtorParamTypes = constructorParamTypesList.toArray(new Class[0]);

				//Construct the arguments from the first <numberOfConstructorArguments> elements of argsAsStrings,
				//treating them as strings

				for (int i = 0; i < numConstructorArgs; i++) {
					paramList.add(argsAsStrings[i]);
					log.debug("added arg["+i+"]: "+argsAsStrings[i]);
				}
				// Turns each constructor string into Integer, Double, Float or String according to
				// the matching declared type.
				paramList = convertArgumentTypes(paramList, constructorParamTypesList);

				log.debug(">>>>>>>>>" + Arrays.toString(xtorParamTypes));

			} else if (config.type.toLowerCase().equals("method.static") || config.type.toLowerCase().equals("method.static.main")) {
				//nothing to do

			} else {
				throw new CriticalException("Unsupported type: " + config.type);
			}
		}catch (Exception e) {
			throw new CriticalException(e);
		}

		try {



			// Method argument types are resolved for every type, so an unsupported method argument
			// type fails even for static calls.
			List<Class> methodParamTypesList = getClassList (config,"method");
			log.debug("keyedMethodArguments: "+config.keyedMethodArguments);

			List<Object> methodParamList = new ArrayList<Object>();
			//Construct the arguments for the method
			for (int i = 0; i < config.methodArguments.length; i++) {
				methodParamList.add(argsAsStrings[numConstructorArgs+i]);
			}
			log.debug ("methodParamList"+ ": "+methodParamList);
			methodParamList = convertArgumentTypes(methodParamList, methodParamTypesList);
			//Now get set up for executing the call.


				for (KeyedArgument arg: config.keyedMethodArguments) {
					myNewMethodParamTypesString = myNewMethodParamTypesString+arg.getType()+",";
				}
				if(myNewMethodParamTypesString.length() > 0) {
					myNewMethodParamTypesString = myNewMethodParamTypesString.substring(0,myNewMethodParamTypesString.length()-1);
				}
			log.debug("myNewMethodParamTypesString: "+myNewMethodParamTypesString);

			Class[] methodParamTypes = methodParamTypesList.toArray(new Class[0]);

			//Build the command that runs the method in a separate JVM
			CommandLine cl = new CommandLine(System.getenv("JAVA_HOME") + "/bin/java");

			// The child JVM runs a jar from the web application's lib directory, and every call
			// detail is passed to it as a key=value argument.
			cl.addArgument("-jar");

			String userDirPath = System.getProperty("user.dir");
			// The jar path is everything in user.dir before the last "bin", e.g. /opt/server/bin
			// gives /opt/server/webapps/ts/WEB-INF/lib/sxn.jar; with no "bin" in the path,
			// substring throws and the outer catch turns that into a CriticalException.
			cl.addArgument(userDirPath.substring(0,userDirPath.lastIndexOf("bin"))+"webapps/ts/WEB-INF/lib/sxn.jar");

			log.debug("This is the path we're using: "+userDirPath.substring(0,userDirPath.lastIndexOf("bin"))+"webapps/ts/WEB-INF/lib/sxn.jar");
			cl.addArgument("type=" + config.type);
			cl.addArgument("className=" + className);
			cl.addArgument("methodName=" + methodName);
			// Only instance calls send constructor types and values; the static types send just
			// the method details.
			if (config.type.toLowerCase().equals("method")) {

				String unifiedConstructorParamTypes = "";
				for (Class paramType:constructorParamTypesList) {
					unifiedConstructorParamTypes=unifiedConstructorParamTypes+paramType.getName()+",";
				}
				if(unifiedConstructorParamTypes.length() > 0) {
					unifiedConstructorParamTypes = unifiedConstructorParamTypes.substring(0,unifiedConstructorParamTypes.length()-1);
					// The value sent is the comma-joined declared type names from config, and the
					// Class-name loop above only decides whether anything is sent.
					unifiedConstructorParamTypes = myNewConstructorParamTypes;
					cl.addArgument("constructorClassList=" + unifiedConstructorParamTypes);
				}
				String unifiedConstructorParamList = "";
				for (Object param:paramList) {
					// Values are joined with commas; a value's own comma or backslash is escaped
					// with a backslash, as Reflector reads it.
					unifiedConstructorParamList=unifiedConstructorParamList+param.toString().replace("\\", "\\\\").replace(",", "\\,")+",";
				}
				if(unifiedConstructorParamList.length() > 0) {
					unifiedConstructorParamList = unifiedConstructorParamList.substring(0,unifiedConstructorParamList.length()-1);
					// Passing false tells commons-exec not to add its own quotes, even when a
					// joined value contains spaces.
					cl.addArgument("constructorParamList=" + unifiedConstructorParamList, false);
				}


			}
			String unifiedMethodParamTypes = "";
			for (Class paramType:methodParamTypes) {
				unifiedMethodParamTypes=unifiedMethodParamTypes+paramType.getName()+",";
			}
			if(unifiedMethodParamTypes.length() > 0) {
				unifiedMethodParamTypes = unifiedMethodParamTypes.substring(0,unifiedMethodParamTypes.length()-1);
				// As with constructors, the declared type names from config are sent, and only
				// when at least one method argument exists.
				unifiedMethodParamTypes = myNewMethodParamTypesString;
				cl.addArgument("methodClassList=" + unifiedMethodParamTypes);
			}
			String unifiedMethodParamList = "";
			for (Object param:methodParamList) {
				unifiedMethodParamList=unifiedMethodParamList+param.toString().replace("\\", "\\\\").replace(",", "\\,")+",";
			}
			if(unifiedMethodParamList.length() > 0) {
				unifiedMethodParamList = unifiedMethodParamList.substring(0,unifiedMethodParamList.length()-1);
				log.debug("methodParamList: "+unifiedMethodParamList);
				cl.addArgument("methodParamList=" + unifiedMethodParamList, false);
			}

			// jarPath tells the child process which configured jar holds the target class.
			cl.addArgument("jarPath=" + config.getPath());

			//Dispatch the command
			DefaultExecutor executor = new DefaultExecutor();
			// Running in the per-session directory makes any relative files the method writes land
			// there; its last path segment is returned as hash.
			executor.setWorkingDirectory(dataDir);
			OutputStream out = new ByteArrayOutputStream();
			OutputStream err = new ByteArrayOutputStream();
			PumpStreamHandler pumpStreamHandler = new PumpStreamHandler(out, err);
			executor.setStreamHandler(pumpStreamHandler);
			// In commons-exec the later setExitValue(0) replaces this set, so only 0 counts as
			// success and any other exit raises ExecuteException.
			executor.setExitValues(config.getSuccessExitStatusCodes());
			executor.setExitValue(0);

			int exitValue = Integer.MIN_VALUE;
			try
			{
				log.debug("ABOUT TO EXECUTE: " + cl);
				exitValue = executor.execute(cl);
	 		        log.debug("here's our exit value: "+Integer.toString(exitValue));
			}
			catch (ExecuteException e) {
				// Non-zero exits arrive here, and their value is kept so the check below can fail
				// with the child's stderr.
				exitValue = e.getExitValue();

			}
			catch (IOException ioe)
			{
				throw new CriticalException(ioe);
			}
			if(exitValue != 0) {
				throw new CriticalException(err.toString());
			}
			JsonParser jsonParser = new JsonParser();
			// The child's stdout must be exactly one JSON object carrying at least "rv" and "rt",
			// and optionally "stdout", "stderr" and "exception".
			JsonElement jsonOutput = jsonParser.parse(out.toString());
			JsonObject jsonObject = jsonOutput.getAsJsonObject();


			List<Object> rv = new ArrayList<Object>();
			List<Class> myCl = new ArrayList<Class>();
			String classname = null;
			String[] classnameArr = null;
			rv.add(jsonObject.get("rv"));
			log.debug("This is our pre-parsed \"rv\"...:" + jsonObject.get("rv").toString());
			log.debug("This is our rt...:" + jsonObject.get("rt").toString());
			// rt is read from its JSON text: "\"class java.lang.Integer\"" splits into two pieces,
			// and the second loses its closing quote, giving java.lang.Integer. "\"int\"" has no
			// space, so both quotes are stripped, giving int.
			classnameArr = jsonObject.get("rt").toString().split(" ");
			if (classnameArr.length > 1)
					 classname =  classnameArr[1].substring(0,classnameArr[1].length()-1);
				else
					classname = classnameArr[0].substring(1,classnameArr[0].length()-1);

			log.debug("This is the classname: "+classname);
			//peel out the characters from our element and mold them into a class.
			myCl.add(ClassUtils.forName(classname, null));

			if(!classname.equals("void")) {
				try {
					// The JSON element's text is parsed; numbers wrapped in JSON quotes have those
					// quotes stripped, while for String the JsonElement itself is kept.
					rv = convertArgumentTypes(rv,myCl);
				} catch(Exception ex) {
					log.error("ERROR: Couldn't parse "+rv.get(0).toString()+" as "+myCl.get(0).toString()+"!");
					log.info("INFO: Parsing "+rv.get(0).toString()+" as String.");
					// If parsing fails, the element's text is inserted at the front so rv.get(0)
					// below reads the string form.
					rv.add(0,rv.get(0).toString());
				}
			} else {
				// A void method yields JSON null as its value, placed at index 0.
				rv.add(0,JsonNull.INSTANCE);
			}
			returnMap.put("stdout", jsonObject.get("stdout"));
			returnMap.put("stderr", jsonObject.get("stderr"));
			returnMap.put("rv", rv.get(0));
			returnMap.put("exception", jsonObject.get("exception"));
			// Takes the text after the last slash of the data directory, which is the MD5 tag from
			// invoke.
			returnMap.put("hash", dataDir.toString().substring(dataDir.toString().lastIndexOf("/")+1));
			//Return the information
			return returnMap;

		}catch (Exception e) {
			log.error("Problem building or invoking method", e);
			// Every failure in building, running or parsing leaves as a CriticalException whose
			// message joins the exception and its cause.
			throw new CriticalException(e+": "+e.getCause());
		}
	}

	/**
	 * Maps each declared type name to a Class through Constant.ARGUMENT_TYPES, keeping argument
	 * order; an unknown type names the offending argument, and the category must be "method" or
	 * "constructor".
	 */
	private List<Class> getClassList(Config config, String argumentCategory) throws BackendException {
		List<Class> classList = new ArrayList();
		if (argumentCategory.equals("method")) {
			for (KeyedArgument arg : config.keyedMethodArguments) {
				if (Constant.ARGUMENT_TYPES.containsKey(arg.getType())) {
					classList.add(Constant.ARGUMENT_TYPES.get(arg.getType()));
				} else {
					throw new BackendException("Argument type " + arg.getType() + " of argument " + arg.getName() + "is not currently supported.");
				}
			}
		} else if (argumentCategory.equals("constructor")) {

			for (KeyedArgument arg : config.keyedConstructorArguments) {
				if (Constant.ARGUMENT_TYPES.containsKey(arg.getType())) {
					classList.add(Constant.ARGUMENT_TYPES.get(arg.getType()));
				} else {
					throw new BackendException("Argument type " + arg.getType() + " of argument " + arg.getName() + "is not currently supported.");
				}
			}

		} else {
			throw new BackendException("Argument category " + argumentCategory + " is not currently supported.");
		}
		return classList;
	}

	/**
	 * Pairs element i with classList entry i, so classList must be at least as long; "\"42\""
	 * against Integer becomes 42, and any parse or type failure is rethrown wrapped in a plain
	 * Exception.
	 */
	private List<Object> convertArgumentTypes(List<Object> unconvertedList, List<Class> classList) throws Exception{
		List<Object> convertedList = new ArrayList<Object>();
		String temp=null;

		for (int it=0; it<unconvertedList.size(); it++) {
			try{
				log.debug("working on "+unconvertedList.get(it));
				temp = unconvertedList.get(it).toString();

				// Class.toString is "int" for the primitive but "class java.lang.Integer" for the
				// wrapper, which is why the wrapper is matched with equals.
				if (classList.get(it).toString().equals("int") || classList.get(it).equals(Integer.class)) {
					if (temp.startsWith ("\"") && temp.endsWith ("\"")) {

						convertedList.add(Integer.parseInt(temp.substring(1,temp.length()-1)));
					} else {

						convertedList.add(Integer.parseInt(temp));
					}
				} else if (classList.get(it).toString().equals("double") || classList.get(it).equals(Double.class)) {
					if (temp.startsWith ("\"") && temp.endsWith ("\"")) {
						convertedList.add(Double.parseDouble(temp.substring(1,temp.length()-1)));
					} else {

						convertedList.add(Double.parseDouble(temp));
					}
				} else if (classList.get(it).toString().equals("float") || classList.get(it).equals(Float.class)) {
					if (temp.startsWith ("\"") && temp.endsWith ("\"")) {

						convertedList.add(Float.parseFloat(temp.substring(1,temp.length()-1)));
					} else {

						convertedList.add(Float.parseFloat(temp));
					}
				}
				else if (classList.get(it).equals(String.class)) {
					// String arguments pass through as the same object, which for a parsed result
					// is the JsonElement rather than a Java String.
					convertedList.add(unconvertedList.get(it));
				} else {
					throw new BackendException("Argument type " + classList.get(it).toString() + " is not currently supported by the Tools Service.");
				}


			} catch(Exception ex) {

				throw new Exception(ex);

			}
		}
		return convertedList;
	}
	private void deleteDir(File dir) throws BackendException
	{
	   try {
	   		// Both a false return from the recursive delete and a FileNotFoundException surface as
	   		// a BackendException.
	   		if (SxnFileUtils.deleteRecursive(dir) == false)
	   			throw new BackendException("Failed to recursively remove dir: " + dir);
	   } catch (FileNotFoundException fnfe) {
	   	throw new BackendException(fnfe);
	   }
	}

}//JavaMethod

package jpl.mipl.sxn.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import jpl.mipl.sxn.Constant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command-line tool that adds a jar to the class path, builds an instance of a named class and
 * invokes one of its methods. It prints stdout, stderr, return value, return type and exception as
 * one JSON object. All state is static, so one run handles one invocation.
 */
public class Reflector {
    private static final Logger log = LoggerFactory.getLogger(Reflector.class);

    private static String methodName, className, jarPath, type;
    private static List<Class> constructorClasses = new ArrayList<>();
    private static List<Class> methodClasses = new ArrayList<>();
    private static List<String> constructorParamsAsStrings = new ArrayList<>();
    private static List<Object> constructorArguments = new ArrayList<>();
    private static List<String> methodParamsAsStrings = new ArrayList<>();
    private static List<Object> methodArguments = new ArrayList<>();
    private static JsonObject returnObj = new JsonObject();

    /**
     * Main method which checks parameters, instantiates an object of the class, and prints the method output as JSON
     *
     */
    public static void main(String... argv) throws ReflectorException {
        if(!checkAndParseParams(argv)) {
            throw new ReflectorException("Problem parsing and checking params");
        }

        Object obj = null;
        Class<?> clazz = null;
        ClassLoader loader = Reflector.class.getClassLoader();

        // Installed before the jar is loaded, so it is in force while the constructor and the
        // invoked method run.
        SecurityManager sm = new StopExitSecurityManager();
        System.setSecurityManager(sm);

        try {
            // The class is loaded from the jar through a loader whose parent is Reflector's own.
            loader = new URLClassLoader(new URL[] { new File(getJarPath()).toURI().toURL() }, loader);
        } catch(Exception e) {
            throw new ReflectorException(e);
        }

        try {
            clazz = loader.loadClass(getClassName());
        } catch (ClassNotFoundException cnfe) {
            throw new ReflectorException(cnfe);
        }
        if (clazz == null) {
            throw new ReflectorException("Failed retrieving class " + getClassName());
        }

        /************************
            Instantiate object
        ************************/

        Class[] constructorParamsTypes = getConstructorClassList().toArray(new Class[0]);
        Object[] constructorParams = getConstructorArguments().toArray();

        try {
            // The constructor is matched exactly by the converted types. With no constructor lists
            // given, both arrays are empty and the public no-argument constructor is used.
            obj = clazz.getConstructor(constructorParamsTypes).newInstance(constructorParams);
        } catch(NoSuchMethodException nsme) {
            throw new ReflectorException(nsme);
        } catch(InstantiationException ie){
            throw new ReflectorException(ie);
        } catch (Exception e) {
            throw new ReflectorException(e);
        }

        /************************
         Checks method type
         ************************/

        Class[] methodParamTypes;
        // Type was lower-cased in setType, so these comparisons are exact. For main, the signature
        // is fixed to String[] whatever methodClassList holds.
        if(getType().equals("method") || getType().equals("method.static")) {
            methodParamTypes = getMethodClassList().toArray(new Class[0]);
        }
        else if(getType().equals("method.static.main")) {
            methodParamTypes = new Class[1];
            methodParamTypes[0] = String[].class;
        }
        else {
            throw new ReflectorException("illegal type");
        }

        /************************
         Look up method from class
         ************************/

        Method m = null;
        try {
            // getMethod finds public methods only, including inherited ones. Static methods are
            // invoked the same way, and the instance is ignored.
            m = obj.getClass().getMethod(
                    getMethodName(), methodParamTypes);
        }
        catch(Exception e) {
            throw new ReflectorException(e);
        }

        /************************
         Capture stdout/stderr, execute method, and restore stdout/stderr
         ************************/

        String retVal = "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream origOut = System.out;
        PrintStream origErr = System.err;
        // Output is redirected before the arguments are built and the method is invoked, so
        // anything the call prints lands in the buffers.
        System.setOut(new PrintStream(out));
        System.setErr(new PrintStream(err));
        Exception myException = null;
        Object[] convertedMethodArguments;

        if(getType().equals("method.static.main")) {
            List<String> tmp = new ArrayList<>();
            for(Object param : getMethodArguments()) {
                // Each main argument is split on single spaces, e.g. methodParamList "a b,c"
                // becomes {"a","b","c"}. Each entry still needs a methodClassList entry, since
                // convertParams pairs them by position.
                for(String eachParam : param.toString().split(" ")) {
                    tmp.add(eachParam);
                }
            }
            convertedMethodArguments = new Object[1];
            // Wrapped in a one-element array so invoke passes the String[] as the single parameter
            // rather than spreading it as varargs.
            convertedMethodArguments[0] = tmp.toArray(new String[0]);
        }
        else {
            convertedMethodArguments = getMethodArguments().toArray();
        }

        // Invoke the method of the dynamically loaded class
        try {
            // A void or null result leaves rv empty.
            retVal = Objects.toString(m.invoke(obj, convertedMethodArguments), "");
        } catch(Exception e) {
            myException = e;
        }

        // Restored before printing so the JSON goes to the real stdout, not the capture buffer.
        System.setOut(origOut);
        System.setErr(origErr);

        /************************
         Construct output JSON
         ************************/

        returnObj.addProperty("stdout", out.toString());
        returnObj.addProperty("stderr", err.toString());
        returnObj.addProperty("rv", retVal);
        returnObj.addProperty("rt", m.getReturnType().toString());

        // Failures thrown by the invoked method arrive as InvocationTargetException, whose cause
        // is the method's own exception. An exception without a cause, such as a call refused by
        // reflection itself, is reported as it is.
        if(myException != null) {
            returnObj.addProperty("exception", (myException.getCause() != null ? myException.getCause() : myException).toString());
        } else {
            returnObj.addProperty("exception", "");
        }

        System.out.print(new Gson().toJson(returnObj));
    }

    /**
     * Checks parameters are valid and parses them into class fields
     *
     */
    private static boolean checkAndParseParams(String... argv) throws ReflectorException {
        // Each argument has the form key=value, optionally wrapped in double quotes. Values are
        // converted only after all arguments are read, so key order does not matter.
        List<String> args = Arrays.asList(argv);
        for(String arg : args) {
            try {
                // An empty argument makes charAt(0) throw StringIndexOutOfBoundsException.
                if(arg.charAt(0) == '"' && arg.charAt(arg.length() - 1) == '"') {
                    arg = arg.substring(1, arg.length() - 1);
                }

                String argKey = arg.split("=")[0];
                // The value is everything after the first '='. An argument without '=' throws
                // ArrayIndexOutOfBoundsException.
                String argVal = arg.split("=", 2)[1];
                if(argKey.equals("methodName")) {
                    setMethodName(argVal);
                }
                else if(argKey.equals("className")) {
                    setClassName(argVal);
                }
                else if(argKey.equals("constructorClassList")) {
                    setConstructorClasses(argVal);
                }
                else if(argKey.equals("constructorParamList")) {
                    setConstructorParamsAsStrings(argVal);
                }
                else if(argKey.equals("methodClassList")) {
                    setMethodClasses(argVal);
                }
                else if(argKey.equals("methodParamList")) {
                    setMethodParamsAsStrings(argVal);
                }
                else if(argKey.equals("jarPath")) {
                    setJarPath(argVal);
                }
                else if(argKey.equals("type")) {
                    setType(argVal);
                }
                else {
                    throw new ReflectorException("Illegal URI argument" + argKey);
                }
            } catch(ReflectorException re) {
                throw new ReflectorException(re);
            }
        }
        try {
            if(!getConstructorParamsAsStrings().equals(null)) {
                // With no constructorParamList the list stays empty and converts to no arguments.
                setConstructorArguments(convertParams(getConstructorClassList(), getConstructorParamsAsStrings()));
            }
            setMethodArguments(convertParams(getMethodClassList(), getMethodParamsAsStrings()));
        } catch(ReflectorException re) {
            throw new ReflectorException(re);
        }
        return true;
    }

    /**
     * Sets the name of the method belonging to class from className to be invoked within the tool service.
     *
     * @param newMethodName method name.
     * @throws ReflectorException if <code>methodName</code> param is empty.
     */
    private static void setMethodName(String newMethodName) throws ReflectorException {
        if(newMethodName.equals("")) {
            throw new ReflectorException("methodName cannot be empty.");
        }
        else {
            methodName = newMethodName;
        }
    }

    /**
     * Returns name of method belonging to class from className to be invoked within the tool service.
     *
     * @return  Method name
     */
    private static String getMethodName(){
        return methodName;
    }

    /**
     * Sets the name of class containing the method to be invoked within the tool service.
     *
     * @param newClassName class name.
     * @throws ReflectorException if className param is empty.
     */
    private static void setClassName(String newClassName) throws ReflectorException {
        if(newClassName.equals("")) {
            throw new ReflectorException("className cannot be empty.");
        }
        else {
            className = newClassName;
        }
    }

    /**
     * Returns name of class containing the method to be invoked within the tool service.
     *
     * @return  Class name
     */
    private static String getClassName(){
        return className;
    }

    /**
     * Sets the type of the method to be invoked within the tool service.
     *
     * @param newType type name.
     * @throws ReflectorException if type is not one of method, method.static or method.static.main.
     */
    private static void setType(String newType) throws ReflectorException {
        // Accepted case-insensitively and stored lower case.
        if(!newType.toLowerCase().equals("method") && !newType.toLowerCase().equals("method.static") && !newType.toLowerCase().equals("method.static.main")) {
            throw new ReflectorException("Invalid type");
        } else {
            type = newType.toLowerCase();
        }
    }

    /**
     * Returns type of method which will be invoked within the tool service.
     *
     * @return  Method type
     */
    private static String getType(){
        return type;
    }

    /**
     * Sets the type of the arguments in the constructor of the class
     *
     * @param newConstructorClassList comma-separated list of argument types for the constructor.
     * @throws ReflectorException If an argument type is not supported.
     */
    private static void setConstructorClasses(String newConstructorClassList) throws ReflectorException {
        // Names are split on commas without trimming, so "int, double" looks up " double" and is
        // rejected.
        List<String> newConstructorClasses = Arrays.asList(newConstructorClassList.split(","));
        try {
            if(newConstructorClassList.equals(null)) {
                constructorClasses = null;
            }
            for (String constructorClass : newConstructorClasses) {
                if(!Constant.ARGUMENT_TYPES.containsKey(constructorClass)) {
                    throw new ReflectorException("Argument type "+ constructorClass  +" of argument is not currently supported.");
                }
                else {
                    // Appends to the static list, so a repeated constructorClassList key
                    // accumulates types rather than replacing them.
                    constructorClasses.add(Constant.ARGUMENT_TYPES.get(constructorClass));
                }
            }
        } catch(ReflectorException re) {
            throw new ReflectorException(re);
        }
    }

    /**
     * Returns list of constructor classes of arguments for constructor of class in className.
     *
     * @return Returns list of constructor classes of arguments for constructor of class in className.
     */
    private static List<Class> getConstructorClassList(){
        return constructorClasses;
    }

    /**
     * Sets list of constructor parameters before being converted into their respective data types.
     *
     * @param newConstructorParamList list of constructor parameters before being converted into their respective data types.
     */
    private static void setConstructorParamsAsStrings(String newConstructorParamList) {
        if(newConstructorParamList.equals(null)) {
            constructorParamsAsStrings = null;
        } else {
            // Replaces any earlier list. Values keep surrounding spaces, e.g. "1, 2" yields " 2".
            constructorParamsAsStrings = splitParams(newConstructorParamList);
        }
    }

    /**
     * Returns list of constructor parameters before being converted into their respective data types.
     *
     * @return Returns list of constructor parameters before being converted into their respective data types.
     */
    private static List<String> getConstructorParamsAsStrings() {
        return constructorParamsAsStrings;
    }

    /**
     * Sets the type of the arguments in the method of the class.
     *
     * @param newMethodClassList list of classes of arguments in the method.
     * @throws ReflectorException If an argument type is not supported.
     */
    private static void setMethodClasses(String newMethodClassList) throws ReflectorException {
        List<String> newMethodClasses = Arrays.asList(newMethodClassList.split(","));
        try {
            for(String methodClass : newMethodClasses) {
                if(!Constant.ARGUMENT_TYPES.containsKey(methodClass)) {
                    throw new ReflectorException("Argument type " + methodClass + " is not currently supported.");
                }
                else {
                    // Appends like the constructor classes, so a repeated methodClassList key
                    // accumulates types.
                    methodClasses.add(Constant.ARGUMENT_TYPES.get(methodClass));
                }
            }
        } catch(ReflectorException re) {
            throw new ReflectorException(re);
        }
    }

    /**
     * Returns list of argument classes for the given method in the given class.
     *
     * @return Returns list of argument classes for the given method in the given class.
     */
    private static List<Class> getMethodClassList(){
        return methodClasses;
    }

    /**
     * Sets list of arguments for the method before being converted into their respective data types.
     *
     * @param newMethodParamList list of parameters for the method.
     */
    private static void setMethodParamsAsStrings(String newMethodParamList) {
        // Replaces any earlier list.
        methodParamsAsStrings = splitParams(newMethodParamList);
    }

    /**
     * Splits a comma-separated parameter list, in which a value's own comma or backslash comes
     * escaped by a backslash, as JavaMethod writes it.
     *
     * @param paramList the parameter list.
     * @return the values.
     */
    private static List<String> splitParams(String paramList) {
        List<String> params = new ArrayList<>();
        StringBuilder param = new StringBuilder();
        for(int i = 0; i < paramList.length(); i++) {
            char c = paramList.charAt(i);
            if(c == '\\' && i + 1 < paramList.length() && (paramList.charAt(i + 1) == ',' || paramList.charAt(i + 1) == '\\')) {
                param.append(paramList.charAt(++i));
            } else if(c == ',') {
                params.add(param.toString());
                param.setLength(0);
            } else {
                param.append(c);
            }
        }
        params.add(param.toString());
        return params;
    }

    /**
     * Returns list of arguments for the method before being converted into their respective data types.
     *
     * @return Returns list of parameters for the method.
     */
    private static List<String> getMethodParamsAsStrings() {
        return methodParamsAsStrings;
    }

    /**
     * Converts string parameters before being passed to the method.
     *
     * @return List of converted parameters for the method.
     * @throws ReflectorException if an argument type is not supported.
     */
    private static List<Object> convertParams(List<Class> classList, List<String> unconvertedList) throws ReflectorException {
        // Pairs the i-th string with the i-th class. Primitive classes print as "int", "double" or
        // "float", while wrappers print as "class java.lang.Integer", hence the two tests per
        // type. A parse failure throws NumberFormatException unwrapped. Fewer classes than values
        // throws IndexOutOfBoundsException, while extra classes are ignored here but still used
        // for method lookup.
        List<Object> convertedList = new ArrayList<>();
        for(int i = 0; i < unconvertedList.size(); i++) {
            try {
                if (classList.get(i).toString().equals("int") || classList.get(i).equals(Integer.class)) {
                    convertedList.add(Integer.parseInt(unconvertedList.get(i).toString()));
                } else if (classList.get(i).toString().equals("double") || classList.get(i).equals(Double.class)) {
                    convertedList.add(Double.parseDouble(unconvertedList.get(i).toString()));
                } else if(classList.get(i).toString().equals("float") || classList.get(i).equals(Float.class)) {
                    convertedList.add(Float.parseFloat(unconvertedList.get(i).toString()));
                } else if (classList.get(i).equals(String.class)) {
                    convertedList.add(unconvertedList.get(i));
                } else {
                    throw new ReflectorException("Argument type " + classList.get(i).toString() + " is not currently supported by the Tools Service.");
                }
            } catch(ReflectorException re) {
                throw new ReflectorException(re);
            }
        }
        return convertedList;
    }

    /**
     * Sets list of constructor parameters that have been converted into their respective data types.
     *
     * @param newConstructorArguments list of constructor parameters that have been converted into their respective data types.
     */
    private static void setConstructorArguments(List<Object> newConstructorArguments) {
        if(newConstructorArguments.equals(null)) {
            constructorArguments = null;
        } else {
            constructorArguments = newConstructorArguments;
        }
    }

    /**
     * Returns list of constructor parameters that have been converted into their respective data types.
     *
     * @return list of constructor parameters that have been converted into their respective data types.
     */
    private static List<Object> getConstructorArguments() {
        return constructorArguments;
    }

    /**
     * Sets list of method parameters that have been converted into their respective data types.
     *
     * @param newMethodArguments list of method parameters that have been converted into their respective data types.
     */
    private static void setMethodArguments(List<Object> newMethodArguments) {
        methodArguments = newMethodArguments;
    }

    /**
     * Returns list of method parameters that have been converted into their respective data types.
     *
     * @return list of method parameters that have been converted into their respective data types.
     */
    private static List<Object> getMethodArguments() {
        return methodArguments;
    }

    /**
     * Sets local file path of jar file to be dynamically loaded and have a method within it invoked.
     *
     * @param newJarPath location of jar file to add to the class path.
     */
    private static void setJarPath(String newJarPath) {
        jarPath = newJarPath;
    }

    /**
     * Returns local file path of jar file to be dynamically loaded and have a method within it invoked.
     *
     * @return Location of jar file to add to the class path.
     */
    private static String getJarPath() {
        return jarPath;
    }

}

package jpl.mipl.sxn;

import java.io.File;
import java.io.FileOutputStream;

/**
 * An example method called by the SXN CLI, for testing purposes
 *
 */
public class Example {

    /** The foo. */
    private String foo = null;
    
    /** The file path. */
    private String filePath = "output.dat";
    
    /**
     * Instantiates an Example object.
     */
    public Example(){ }
    
    /**
     * Instantiates an Example object.
     *
     * @param val parameter in constructor
     */
    public Example(String val){
        this.foo = val;
    }

    /**
     * Gets the string
     * @return the string
     */
    public String doit(){
        return foo;
    }
    
    /**
     * Writes the given string to the output file.
     *
     * @param str a String to be written to the output file
     */
    public void doit(String str){
        FileOutputStream fos = null;
        File f = null;
        
        try {
            // The relative name "output.dat" resolves against the process working directory.
            f = new File(filePath).getAbsoluteFile();
            System.err.println("file opened: " + f);
            // FileOutputStream truncates an existing file. The "written" message is printed before
            // the write happens.
            fos = new FileOutputStream(f);
            System.err.println("file written: " + f);
            // getBytes uses the platform default charset.
            fos.write(str.getBytes());
        }
        catch (Exception e) {
            // Errors reach the caller, so a file that was not written is not reported as written.
            throw new RuntimeException(e);
        }
        finally {
            try {
                if (fos != null) {
                    System.err.println("file closed: " + f);
                    fos.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Fails
     */
    public void fail() throws ExampleException{
        throw new ExampleException("oops");
    }
    
    /**
     * Gets the string
     * @return the string
     */
    public static String doit2(){
    	// The no-argument constructor leaves foo null, so this returns null.
    	Example example = new Example();
    	return example.doit();
    }
    
    /**
     * Writes the given string to the output file.
     *
     * @param foo parameter for the constructor
     * @param str a String to be written to the output file
     */
    public static void doit2(String foo, String str){
    	Example example = new Example(foo);
    	example.doit(str);
    }
    
    /**
     * The main method, just a unit test.
     *
     * @param args arguments to the app
     */
    public static void main(String[] args) {
        // Exactly two arguments are required; anything else exits with status 1.
        if (args.length != 2) {
            System.err.println("Usage: foo str");
            System.exit(1);
        }
        
        String foo = args[0];
        String str = args[1];
        
        Example example = new Example(foo);
        example.doit(str);
    }
}

/*
 * Integration tests that start a separate JVM on the built sxn.jar and check its exit status, the
 * JSON it prints on stdout, and the text it writes to stderr. The JVM is started either through
 * the jar's own main, which the test names call the reflector, or by naming a class on the jar's
 * classpath. Each run gets a fresh temporary directory as its working directory, because the
 * Example methods write output.dat there. The jar must already exist at target/ts/WEB-INF/lib
 * before these tests run.
 */
package jpl.mipl.sxn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Runs the mains of the built sxn.jar as a user does, each in a fresh folder.
 */
public class CommandLineIT {
    /**
     * The path is absolute so it stays valid when the child process runs in another working
     * directory. It is also passed as jarPath, so the wrapped class is loaded from this same jar.
     */
    private static final String JAR = new File("target/ts/WEB-INF/lib/sxn.jar").getAbsolutePath();

    /** Runs java with the arguments; returns exit status, stdout and stderr. */
    private static String[] java(File dir, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        // Uses the java binary of the JVM running the tests, so the child runs on the same Java
        // version.
        command.add(System.getProperty("java.home") + "/bin/java");
        command.addAll(Arrays.asList(args));
        // stderr goes to a file in the run folder instead of a pipe, so only stdout needs
        // draining. Reading stdout to the end before waitFor keeps the child from blocking on a
        // full pipe.
        File err = new File(dir, "stderr.txt");
        Process process = new ProcessBuilder(command).directory(dir).redirectError(err).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int status = process.waitFor();
        // The exit status is returned as a string in slot 0 so all three results fit in one String
        // array; callers compare it with "0".
        return new String[] { "" + status, out, Files.readString(err.toPath()) };
    }

    /**
     * Each call makes a new temporary directory, which is not deleted afterwards.
     */
    private static File folder() throws Exception {
        return Files.createTempDirectory("cli").toFile();
    }

    @Test
    public void reflectorRunsAStaticMethodAndAnInstanceMethod() throws Exception {
        File dir = folder();
        // doit2 takes two Strings. The run leaves output.dat in the working folder holding the
        // second value, y, and the JSON reports rt "void" and an empty exception string.
        String[] run = java(dir, "-jar", JAR, "type=method.static", "className=jpl.mipl.sxn.Example",
                "methodName=doit2", "methodClassList=String,String", "methodParamList=x,y", "jarPath=" + JAR);
        JsonObject answer = JsonParser.parseString(run[1]).getAsJsonObject();
        assertEquals("void", answer.get("rt").getAsString());
        assertEquals("", answer.get("exception").getAsString());
        assertEquals("y", Files.readString(new File(dir, "output.dat").toPath()));

        // Two parameter classes but only one value: the failure is reported in the stdout JSON's
        // exception field as an IllegalArgumentException.
        run = java(dir, "-jar", JAR, "type=method.static", "className=jpl.mipl.sxn.Example",
                "methodName=doit2", "methodClassList=String,String", "methodParamList=x", "jarPath=" + JAR);
        answer = JsonParser.parseString(run[1]).getAsJsonObject();
        assertTrue(run[1], answer.get("exception").getAsString().startsWith("java.lang.IllegalArgumentException"));

        // type=method first builds an instance from the constructor lists (one String, "abc") and
        // then calls doit on it. rv carries the returned value, and rt its class as Class.toString
        // prints it.
        run = java(dir, "-jar", JAR, "type=method", "className=jpl.mipl.sxn.Example", "methodName=doit",
                "constructorClassList=String", "constructorParamList=abc", "jarPath=" + JAR);
        answer = JsonParser.parseString(run[1]).getAsJsonObject();
        assertEquals("abc", answer.get("rv").getAsString());
        assertEquals("class java.lang.String", answer.get("rt").getAsString());
    }

    @Test
    public void reflectorRefusesAnUnknownTypeOrArgument() throws Exception {
        // An unknown type and an unknown argument key both end the process with a nonzero status
        // and a message on stderr.
        String[] run = java(folder(), "-jar", JAR, "type=other", "className=x", "methodName=y", "jarPath=" + JAR);
        assertNotEquals("0", run[0]);
        assertTrue(run[2], run[2].contains("Invalid type"));
        run = java(folder(), "-jar", JAR, "colour=red");
        assertNotEquals("0", run[0]);
        assertTrue(run[2], run[2].contains("Illegal URI argument"));
    }

    @Test
    public void inputifierParsesAnAuriAndRefusesATrailingSlash() throws Exception {
        // Inputifier's main writes its parsed form to stderr: /a/b/x:1 splits into the ordered
        // segments a and b and the keyed pair x=1.
        String[] run = java(folder(), "-cp", JAR, "jpl.mipl.sxn.Inputifier", "/a/b/x:1");
        assertEquals("0", run[0]);
        assertEquals("auri: /a/b/x:1\nordered: [\"a\",\"b\"]\nkeyed: {\"x\":\"1\"}\n", run[2]);
        // A trailing slash is refused with a nonzero exit. The plain argument "test" must exit
        // with 0, and its output is not checked.
        run = java(folder(), "-cp", JAR, "jpl.mipl.sxn.Inputifier", "/a/");
        assertNotEquals("0", run[0]);
        assertTrue(run[2], run[2].contains("Invalid Inputifier: /a/"));
        assertEquals("0", java(folder(), "-cp", JAR, "jpl.mipl.sxn.Inputifier", "test")[0]);
    }

    @Test
    public void exampleWritesItsFileAndMd5HashPrintsTheEmptyDigest() throws Exception {
        File dir = folder();
        // Example's main with foo and str writes str to output.dat in the working folder. With
        // only one argument it exits with status 1.
        assertEquals("0", java(dir, "-cp", JAR, "jpl.mipl.sxn.Example", "foo", "str")[0]);
        assertEquals("str", Files.readString(new File(dir, "output.dat").toPath()));
        assertEquals("1", java(dir, "-cp", JAR, "jpl.mipl.sxn.Example", "foo")[0]);
        // MD5Hash run with no arguments prints a digest and a newline on stderr. The expected
        // value is the one the test name calls the empty digest.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e\n", java(dir, "-cp", JAR, "jpl.mipl.sxn.util.MD5Hash")[2]);
    }
}

/*
 * Unit tests for Config, KeyedArgument and ApplicationFactory. Each test writes a .conf text to a
 * temporary file and reads it back through the real Config constructor. Together they fix the
 * argument syntax: bare constants, [<x>] optional, -<x>(a|b) options with allowables, <x>...
 * multi-values and <type:x> typed names. They also fix the trimming and lower-casing of type, the
 * comma-separated lists, and which missing property produces which ConfigException message.
 */
package jpl.mipl.sxn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Config's reading of a .conf file, the argument rules it builds, and the factory's refusals.
 */
public class ConfigTest {
    /**
     * TemporaryFolder makes a fresh folder for each test and deletes it afterwards, so conf files
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 to a new, uniquely named file and builds a Config from its path, so
     * any parse failure surfaces as the constructor's ConfigException.
     */
    private Config config(String text) throws Exception {
        File file = folder.newFile();
        FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
        return new Config(file.getPath());
    }

    @Test
    public void parsesEachKindOfExecutableArgument() throws Exception {
        // type has surrounding spaces and capitals and still reads as "executable". Comma lists
        // accept a space after each comma, so "0, 2" becomes {0, 2}.
        Config config = config("type= Executable \npath=/bin/ls\n"
                + "arguments=-l [<dir>] -<opts>(a|b) <files>... <int:count>\nsuccess_exit_status_codes=0, 2\nresults=a.txt, b.txt");
        assertEquals("executable", config.getType());
        assertArrayEquals(new int[] { 0, 2 }, config.getSuccessExitStatusCodes());
        assertArrayEquals(new String[] { "a.txt", "b.txt" }, config.getResults());
        List<KeyedArgument> args = config.getArguments();
        // Five tokens give five arguments: -l is an unnamed constant, [<dir>] is optional, and
        // -<opts>(a|b) is an option with allowables a|b. <files>... is multi-valued yet required,
        // and <int:count> has type int; an untyped name such as files defaults to String.
        assertEquals(5, args.size());

        assertTrue(args.get(0).isConstant());
        assertNull(args.get(0).getName());
        assertEquals("dir", args.get(1).getName());
        assertTrue(args.get(1).isOptional());
        assertEquals("opts", args.get(2).getName());
        assertTrue(args.get(2).isOptionsArg());
        assertEquals("a|b", args.get(2).getAllowableAsPipeSeparatedString());
        assertEquals("files", args.get(3).getName());
        assertTrue(args.get(3).isMultiArg());
        assertFalse(args.get(3).isOptional());
        assertEquals("count", args.get(4).getName());
        assertEquals("int", args.get(4).getType());
        assertEquals("String", args.get(3).getType());
        assertEquals(5, config.getArgumentsAsMaps().size());
    }

    @Test
    public void parsesMethodArgumentsAndLeavesResultsNullWhenAbsent() throws Exception {
        // In a method conf, method_arguments fill keyedMethodArguments. <:y> gives the name y with
        // an empty type rather than String. Nothing goes into the constructor or executable
        // argument lists, and results stay null when the conf has no results line.
        Config config = config("type=method.static\nmethod=a.B.c\npath=/x.jar\nmethod_arguments=<double:x> <:y>");
        assertEquals(2, config.keyedMethodArguments.size());
        assertEquals("double", config.keyedMethodArguments.get(0).getType());
        assertEquals("y", config.keyedMethodArguments.get(1).getName());
        assertEquals("", config.keyedMethodArguments.get(1).getType());
        assertEquals(0, config.keyedConstructorArguments.size());
        assertEquals(0, config.getArguments().size());
        assertNull(config.getResults());
    }

    @Test
    public void refusesAConfWithoutTypeMethodOrPath() throws Exception {
        // Each case pairs a conf text with the start of its expected message: no type, a method
        // type with no method property, and an executable with no path.
        String[][] cases = {
            { "path=/bin/ls", "Property \"type\"" },
            { "type=method\npath=/x.jar", "Must specify Java method" },
            { "type=executable", "Property \"path\"" },
        };
        for (String[] c : cases) {
            try {
                config(c[0]);
                fail("accepted " + c[0]);
            } catch (ConfigException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().startsWith(c[1]));
            }
        }
        // A conf path that does not exist must also fail as ConfigException.
        try {
            new Config(new File(folder.getRoot(), "none.conf").getPath());
            fail("read a missing file");
        } catch (ConfigException expected) {
        }
    }

    @Test
    public void requiredOptionsMakeOptionsMandatoryAndNothingOptional() throws Exception {
        // With requiredOptions x, y, checkForRequired accepts -yx, where both appear in any order,
        // and rejects -x. The setting also makes the [<dir>] argument non-optional. The list is
        // attached to the options argument, while the other argument gets an empty array.
        Config config = config("type=executable\npath=/bin/ls\narguments=[<dir>] -<opts>(x|y|z)\nrequiredOptions=x, y");
        assertTrue(config.hasRequired());
        assertTrue(config.checkForRequired("-yx"));
        assertFalse(config.checkForRequired("-x"));
        assertFalse(config.getArguments().get(0).isOptional());
        assertArrayEquals(new String[] { "x", "y" }, config.getArguments().get(1).getRequiredOptions());
        assertEquals(0, config.getArguments().get(0).getRequiredOptions().length);
        // With no requiredOptions line, any string passes the check.
        assertTrue(config("type=executable\npath=/bin/ls").checkForRequired("anything"));
    }

    @Test
    public void isAllowableChecksEveryCharacterAgainstTheAllowables() {
        // The argument is built directly, without a conf. With allowables x and yz, "xyx" is
        // accepted, "xz" is refused, and an empty value is accepted.
        KeyedArgument arg = new KeyedArgument("-<o>(x|yz)", "o");
        arg.setAllowable(new String[] { "x", "yz" });
        assertTrue(arg.isAllowable("xyx"));
        assertFalse(arg.isAllowable("xz"));
        assertTrue(arg.isAllowable(""));
    }

    @Test
    public void factoryRefusesUnknownAppsAndNamesOutsideTheConfFolder() throws Exception {
        // The factory's conf folder is a subfolder, and x.conf sits in its parent so that "../x"
        // names a real file outside the folder.
        File confDir = folder.newFolder("conf");
        Files.writeString(new File(folder.getRoot(), "x.conf").toPath(), "type=executable\npath=/bin/ls");
        Files.writeString(new File(confDir, "ls.conf").toPath(), "type=executable\npath=/bin/ls");
        ApplicationFactory factory = new ApplicationFactory(confDir.getPath());
        // get takes the application name plus four further arguments, all null here; the name ls
        // resolves to ls.conf.
        assertEquals("executable", factory.get("ls", null, null, null, null).getType());
        // A name with no conf and a name that climbs out of the folder both give the same
        // unknown-application message.
        for (String name : new String[] { "nothere", "../x" }) {
            try {
                factory.get(name, null, null, null, null);
                fail("accepted " + name);
            } catch (ApplicationFactoryException expected) {
                assertEquals("unknown application: " + name, expected.getMessage());
            }
        }
    }
}

/*
 * Tests SxnFileUtils: copying and moving a file to a file URL, the inputs copy refuses, recursive
 * deletion, and changing user.dir. copy takes an absolute source path, a destination URL, and a
 * flag that, when true, removes the source after the copy.
 */
package jpl.mipl.sxn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SxnFileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void copiesAndMovesToAFileUrlCreatingItsFolders() throws Exception {
        File src = folder.newFile("a.txt");
        Files.writeString(src.toPath(), "data");
        File copy = new File(folder.getRoot(), "x/y/copy.txt");
        SxnFileUtils.copy(src.getPath(), "file://" + copy.getPath(), false);
        assertEquals("data", Files.readString(copy.toPath()));
        assertTrue(src.exists());

        File moved = new File(folder.getRoot(), "z/moved.txt");
        SxnFileUtils.copy(src.getPath(), "file://" + moved.getPath(), true);
        assertEquals("data", Files.readString(moved.toPath()));
        assertFalse(src.exists());
    }

    @Test
    public void refusesRelativeMissingOrNonFileUrls() throws Exception {
        String src = folder.newFile("b.txt").getPath();
        String[][] cases = {
            { "b.txt", "file:///tmp/b", "srcPath is not absolute" },
            { src + ".none", "file:///tmp/b", "file non-existent" },
            { src, "http://localhost/b", "destUrl is not supported" },
            { src, "file://tmp/b", "destUrl is not an acceptable file url" },
        };
        for (String[] c : cases) {
            try {
                SxnFileUtils.copy(c[0], c[1], false);
                fail("copied " + c[0] + " to " + c[1]);
            } catch (CopyException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().startsWith(c[2]));
            }
        }
    }

    @Test
    public void deletesRecursivelyAndSetsTheCurrentDirectory() throws Exception {
        File dir = folder.newFolder("d");
        Files.writeString(new File(dir, "f").toPath(), "x");
        // deleteRecursive returns true once the folder and its contents are gone. A second call on
        // the removed folder throws FileNotFoundException.
        assertTrue(SxnFileUtils.deleteRecursive(dir));
        assertFalse(dir.exists());
        try {
            SxnFileUtils.deleteRecursive(dir);
            fail("deleted a missing folder");
        } catch (FileNotFoundException expected) {
        }

        // setCurrentDirectory sets user.dir and creates the missing folders new/cwd. The old value
        // is restored in finally because other code in the same JVM reads user.dir.
        String userDir = System.getProperty("user.dir");
        File cwd = new File(folder.getRoot(), "new/cwd");
        try {
            assertTrue(SxnFileUtils.setCurrentDirectory(cwd.getPath()));
            assertEquals(cwd.getPath(), System.getProperty("user.dir"));
            assertTrue(cwd.isDirectory());
        } finally {
            System.setProperty("user.dir", userDir);
        }
    }
}

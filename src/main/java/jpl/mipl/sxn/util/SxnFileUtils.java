package jpl.mipl.sxn.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SxnFileUtils
{
    private final static Logger log =
        LoggerFactory.getLogger(SxnFileUtils.class);

    private final static int MAX_FILE_SIZE = -1;

    /**
     * Delete path.
     * @param path - path to delete
     * @return true to indicate path has been deleted
     * @throws FileNotFoundException if path does not exist
     */
    public static boolean deleteRecursive(File path)
        throws FileNotFoundException
    {
        try
        {
            // forceDelete removes a directory together with its contents.
            FileUtils.forceDelete(path);
        }
        catch (FileNotFoundException e)
        {
            // Rethrown so callers can tell a missing path from other failures, which are logged
            // and return false.
            throw e;
        }
        catch (Exception e)
        {
            log.error("Exception when calling deleteRecursive", e);
            return false;
        }

        // True only if the path is gone after the delete.
        return !path.exists();
    }

    /**
     * Set the "user.dir" property to the specified directory, creating it if needed.
     * @param directory_name - name of directory to make current
     * @return true if "user.dir" had a previous value that was replaced
     */
    public static boolean setCurrentDirectory(String directory_name)
    {
        boolean result = false; // Boolean indicating whether directory was set

        File directory;

        directory = new File(directory_name).getAbsoluteFile();

        if (directory.exists() || directory.mkdirs())
        {
            // Only the property changes. Returns false if the directory could not be created.
            // setProperty returns the old value, normally non-null because the JVM sets user.dir
            // at startup.
            result = (System.setProperty("user.dir", directory.getAbsolutePath()) != null);
        }

        return result;
    }

    /**
     * Copy file into a new directory
     * @param srcPath absolute file path to copy from
     * @param destUrl file url (file://) to copy to
     * @param deleteOriginal boolean flag to turn deletion of the original file on/off
     * @throws CopyException if a path is invalid or the copy or deletion fails
     */
    public static void copy(String srcPath, String destUrl, boolean deleteOriginal) throws CopyException {
        // The source must be an absolute path starting with "/".
        if (!srcPath.startsWith("/"))
            throw new CopyException("srcPath is not absolute: " + srcPath);
        File srcFile = new File(srcPath);
        if (!srcFile.exists())
            throw new CopyException("file non-existent: " + srcPath);

        String dstPath = null;

        if (destUrl.startsWith("file://")) {
            dstPath = destUrl.substring(7);
            if (!dstPath.startsWith("/"))
                throw new CopyException("destUrl is not an acceptable file url: " + destUrl);
            File parentDir = new File(dstPath).getParentFile();
            // If the directories cannot be created, copyFile fails and a CopyException follows.
            if (!parentDir.exists())
                parentDir.mkdirs();

            File dstFile = new File(dstPath);
            try {
                FileUtils.copyFile(srcFile, dstFile);
            } catch (IOException e) {
                throw new CopyException("Failed to copy file successfully: " + srcPath + " ---> " + dstPath);
            }
            // The original is removed only after the copy succeeded.
            if (deleteOriginal) {
                try {
                    FileUtils.forceDelete(srcFile);
                } catch (IOException e) {
                    throw new CopyException("Failed to delete original file successfully: " + srcPath);
                }
            }
        } else {
            throw new CopyException("destUrl is not supported: " + destUrl);
        }
    }
}

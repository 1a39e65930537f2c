package jpl.mipl.sxn.util;

import java.security.Permission;

/**
 * A security manager that permits everything except System.exit, which it refuses with a
 * SecurityException, so that a wrapped main that exits cannot end the Reflector before it prints
 * its result.
 */
public class StopExitSecurityManager extends SecurityManager {

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }

    @Override
    public void checkExit(int status) {
        throw new SecurityException("System.exit(" + status + ") is not allowed");
    }
}

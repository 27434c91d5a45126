/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package de.ralnezo.xlsmedical;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="de.ralnezo.xlsmedical.permission.C2D_MESSAGE";
    }
}

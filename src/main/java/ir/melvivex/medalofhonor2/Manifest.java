/*
 * Holds the app's package-scoped C2D_MESSAGE permission name as a constant.
 */
package ir.melvivex.medalofhonor2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ir.melvivex.medalofhonor2.permission.C2D_MESSAGE";
    }
}

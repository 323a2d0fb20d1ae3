/*
 * Holds permission names as string constants in a nested class, so code can refer to them by
 * field.
 */
package athena.studio.windpi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "athena.studio.windpi.permission.C2D_MESSAGE";
        public static final String INBILLING = "com.tmoney.vending.INBILLING";
    }
}

/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package nat.geo.svod;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "nat.geo.svod.permission.C2D_MESSAGE";
    }
}

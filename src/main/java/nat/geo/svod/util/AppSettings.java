/*
 * Declares an empty class with no fields or methods.
 */
package nat.geo.svod.util;

public class AppSettings {
}

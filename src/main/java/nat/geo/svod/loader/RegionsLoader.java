/*
 * Declares RegionsLoader, a class with no fields or methods.
 */
package nat.geo.svod.loader;

public class RegionsLoader {
	
}

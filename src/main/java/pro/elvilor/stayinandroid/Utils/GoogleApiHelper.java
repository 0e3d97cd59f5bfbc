/*
 * Declares no fields or methods; it exists only as a type.
 */
package pro.elvilor.stayinandroid.Utils;

public class GoogleApiHelper {
}

/*
 * Declares an empty public class with no fields, methods or supertype.
 */
package pro.elvilor.stayinandroid.Adapters;

public class BusinessListAdapter {
}

/*
 * Declares no fields or methods; it exists only as a type.
 */
package pro.elvilor.stayinandroid.Models;

public class HomeOrderModel {
}

/*
 * One navigation drawer entry, holding only its name in a public field.
 */
package pro.elvilor.stayinandroid.Models;

public class NavigationDrawerModel {
    public String name;

    public NavigationDrawerModel(String name) {
        this.name = name;
    }
}

/*
 * Holds the text of one order entry: title, date, description, amount and quantity, all kept as
 * strings and returned as given, so any number formatting or parsing is left to the caller. The
 * constructor sets all five fields, and each has a getter and setter.
 */
package pro.elvilor.stayinandroid.Models;

public class MyOrderModel {
    private String Title, Date, Description, Amount, Qty;

    public MyOrderModel(String title, String date, String description, String amount, String qty) {
        Title = title;
        Date = date;
        Description = description;
        Amount = amount;
        Qty = qty;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getQty() {
        return Qty;
    }

    public void setQty(String qty) {
        Qty = qty;
    }
}

package pro.elvilor.stayinandroid.Utils;

/**
 * Status labels, the same set MyOrderAdapter shows: type 1 is a delivery, any other type a stay.
 */
public class OrderStatusProvider {

    /** Driver screens: delivery wording. */
    public static String getOrderStatus(int status) {
        return getOrderStatusV2(status, 1, 1);
    }

    /**
     * Codes 0 to 6 have no label without a type. Callers always pass 1 as the last argument.
     */
    public static String getOrderStatusV2(int status, Integer type, int variant) {
        if (status >= 7 && status <= 10) {
            return "Cancelled";
        } else if (status == 11) {
            return "Refunded";
        } else if (status == 12) {
            return "Not proceeded";
        } else if (status < 0 || status > 12) {
            return "Invalid";
        } else if (type == null) {
            return "";
        }
        boolean isDelivery = type == 1;
        switch (status) {
            case 0:
            case 1:
                return "Processing";
            case 2:
                return "Pending";
            case 3:
                return isDelivery ? "Pick up" : "Accepted";
            case 4:
                return isDelivery ? "Picked up" : "Accepted";
            case 5:
                return isDelivery ? "On delivery" : "Checked In";
            default:
                return isDelivery ? "Delivered" : "Checked Out";
        }
    }
}

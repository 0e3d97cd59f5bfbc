/*
 * A status response listing the customer's payment methods. CardClickListener receives one Payment
 * at a time.
 */
package pro.elvilor.stayinandroid.Models.ClientAPIModels;

import java.util.List;

public class GetPaymentsResponse extends GeneralSuccessResponse {
    private List<Payment> payments;

    public List<Payment> getPayments() {
        return payments;
    }

    /**
     * A payment method; isOn 1 marks the selected one, isCash 1 cash and 0 a card.
     */
    public static class Payment {
        private Integer id;
        /**
         * Primitive ints, so an absent flag reads as 0.
         */
        private int isOn;
        private int isCash;
        private String cardType;
        /**
         * A string, so leading zeros survive: 0042 stays 0042, where an int would become 42.
         */
        private String last4;

        public Integer getId() {
            return id;
        }

        public int getIsOn() {
            return isOn;
        }

        public int getIsCash() {
            return isCash;
        }

        public String getCardType() {
            return cardType;
        }

        public String getLast4() {
            return last4;
        }
    }
}

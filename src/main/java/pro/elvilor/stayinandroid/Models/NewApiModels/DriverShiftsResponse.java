package pro.elvilor.stayinandroid.Models.NewApiModels;

public class DriverShiftsResponse {

    /**
     * A driver's shift: start time, delivered orders and duration text.
     */
    public static class Shift {
        private String started;
        private Integer orders;
        private String duration;

        public String getStarted() {
            return started;
        }

        public Integer getOrders() {
            return orders;
        }

        public String getDuration() {
            return duration;
        }
    }
}

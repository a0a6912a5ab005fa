/*
 * Keeps one process-wide record of when the group-coupon and personal barcode countdowns end, as
 * wall-clock milliseconds, and of which group-coupon row was last expanded. Remaining time is
 * recomputed from the current clock on each call, so it keeps running while a screen is paused.
 */
package tw.com.calvador.app.memberbarcode;

public class BarcodeTimerHelper {
    /**
     * Five minutes, which is 300,000 ms.
     */
    public static final long COUNTDOWN_DURATION = 5 * 60 * 1000;

    private static BarcodeTimerHelper instance;
    private long groupCouponsEndTime = 0;
    private long personalEndTime = 0;
    private int groupCouponsLastPosition = 0;

    public static BarcodeTimerHelper getInstance() {
        if (instance == null) {
            instance = new BarcodeTimerHelper();
        }
        return instance;
    }

    public void setGroupCouponsEndTime(long endTime) {
        this.groupCouponsEndTime = endTime;
    }

    public void setPersonalEndTime(long endTime) {
        this.personalEndTime = endTime;
    }

    public long getGroupCouponsRemainingTime() {
        // Clamped so that an expired or reset end time of 0 reports 0 instead of a negative value.
        long remaining = groupCouponsEndTime - System.currentTimeMillis();
        return remaining <= 0 ? 0 : remaining;
    }

    public long getPersonalRemainingTime() {
        long remaining = personalEndTime - System.currentTimeMillis();
        return remaining <= 0 ? 0 : remaining;
    }

    public void resetEndTime() {
        groupCouponsEndTime = 0;
        personalEndTime = 0;
    }

    public void resetLastPosition() {
        groupCouponsLastPosition = 0;
    }

    public void setGroupCouponsLastPosition(int position) {
        this.groupCouponsLastPosition = position;
    }

    public int getGroupCouponsLastPosition() {
        return groupCouponsLastPosition;
    }
}

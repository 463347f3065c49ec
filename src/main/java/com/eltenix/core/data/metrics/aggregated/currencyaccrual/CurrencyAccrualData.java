package com.eltenix.core.data.metrics.aggregated.currencyaccrual;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;

/**
 * One accrual amount with its time; count tells how many equal accruals it stands for.
 */
public final class CurrencyAccrualData implements Serializable {

    private static final long serialVersionUID = 1L;

    private float amount;
    private long timestamp;
    /**
     * Starts at 1 for the accrual that created it; the total is amount times count, for example
     * 2.5 with count 3 gives 7.5.
     */
    private int count = 1;

    public CurrencyAccrualData(float amount) {
        this.amount = amount;
        // Taken once at creation; increment leaves it unchanged, so the earliest accrual's time is
        // kept.
        this.timestamp = DeviceUtils.getCurrentUnixTime();
    }

    public float getAmount() {
        return amount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }

    public void increment() {
        count++;
    }
}

package com.calvirix.driver.bluetooth;

/**
 * Start age sent to the device as four big-endian bytes.
 */
public class StartAge {
    //Start Age: 4byte, start receiving historical records from the X-th second. Start Age = 0xffffffff indicates that the all historical data will receives
    public static final int START_AGE_ALL = 0xffffffff;

    private int startAge;

    public StartAge(int startAge) {
        this.startAge = startAge;
    }

    public int getStartAge() {
        return startAge;
    }

    public StartAge setStartAge(int startAge) {
        this.startAge = startAge;
        return this;
    }

    /**
     * Most significant byte first, so 300 gives 00 00 01 2C.
     */
    public byte[] toByteArray() {
        return new byte[] {
                (byte)((startAge >> 24) & 0xff),
                (byte)((startAge >> 16) & 0xff),
                (byte)((startAge >> 8) & 0xff),
                (byte)(startAge & 0xff)
        };
    }

    @Override
    public String toString() {
        return String.format("%02X %02X %02X %02X",
                ((startAge >> 24) & 0xff),
                ((startAge >> 16) & 0xff),
                ((startAge >> 8) & 0xff),
                (startAge & 0xff)
        );
    }
}

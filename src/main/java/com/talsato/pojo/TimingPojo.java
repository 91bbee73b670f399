package com.talsato.pojo;

/**
 * One day of clinic timings: key1 is the morning slot text, key2 the evening slot text.
 */
public class TimingPojo {
    private String key1, key2;

    public String getKey1() {
        return key1;
    }

    public String getKey2() {
        return key2;
    }
}

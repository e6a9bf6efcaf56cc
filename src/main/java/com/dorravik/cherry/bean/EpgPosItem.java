/*
 * Mutable position record: a date string with two int positions, defaulting to zero.
 */
package com.dorravik.cherry.bean;

public class EpgPosItem {
    public String date = "";
    public int pos = 0;
    public int date_pos = 0;
}

/*
 * Keeps two link values as plain text for display, without checking their format.
 */
package com.SyreRix.helper;

/**
 * The link status of one LnkSta line: its speed (for example 5GT/s) and width (for example x1).
 */
public class PCIEInfo {
    private String staSpeed;
    private String staWidth;

    public void setStaSpeed(String staSpeed) {
        this.staSpeed = staSpeed;
    }

    public void setStaWidth(String staWidth) {
        this.staWidth = staWidth;
    }

    @Override
    public String toString() {
        // An unset value prints as "null", for example "Speed 5GT/s, Width null".
        return "Speed " + staSpeed + ", Width " + staWidth;
    }
}

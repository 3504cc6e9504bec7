package com.zalmeren.voltagecontrol;

/**
 * One CPU frequency state of the voltages page: its frequency in kHz, the kernel's stock voltage
 * and the chosen one in mV, whether it is in use, and its static bus frequency setting. The
 * relative voltage is the chosen one's distance below stock.
 */
final class VoltageState {
    private final int frequency;
    private final int stockVoltage;
    private int absoluteVoltage;
    private boolean enabled;
    private int busFreqSetting;

    VoltageState(int frequency, int stockVoltage, int absoluteVoltage, boolean enabled, int busFreqSetting) {
        this.frequency = frequency;
        this.stockVoltage = stockVoltage;
        this.absoluteVoltage = absoluteVoltage;
        this.enabled = enabled;
        this.busFreqSetting = busFreqSetting;
    }

    public final int getFrequency() {
        return this.frequency;
    }

    public final int getAbsoluteVoltage() {
        return this.absoluteVoltage;
    }

    final void setAbsoluteVoltage(int absoluteVoltage) {
        this.absoluteVoltage = absoluteVoltage;
    }

    /**
     * Positive means undervolted: stock 1300 with 1250 chosen gives 50. Nothing clamps it, so a
     * chosen voltage above stock gives a negative value.
     */
    public final int getRelativeVoltage() {
        return this.stockVoltage - this.absoluteVoltage;
    }

    /**
     * The inverse of getRelativeVoltage: relative 50 on stock 1300 stores 1250. Stock is final, so
     * only the absolute voltage ever changes.
     */
    final void setRelativeVoltage(int relativeVoltage) {
        this.absoluteVoltage = this.stockVoltage - relativeVoltage;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final int getBusFreqSetting() {
        return this.busFreqSetting;
    }

    final void setBusFreqSetting(int busFreqSetting) {
        this.busFreqSetting = busFreqSetting;
    }
}

package com.zalmeren.voltagecontrol;

/**
 * Thrown when the settings read from the kernel cannot be turned into a page's values.
 */
public class SettingsException extends Exception {

    /**
     * Checked, so every page load has to handle a kernel that reports nothing usable.
     */
    public SettingsException(String message) {
        super(message);
    }
}

// Stand-in for the host emulator's logging: debug lines go to standard error when debug.mode=1 in config.ini.
package com.eu.habbo;

public class Logging {
    public void logDebugLine(Object line) {
        if (Emulator.getConfig().getValue("debug.mode", "0").equals("1")) System.err.println("[DEBUG] " + line);
    }
}

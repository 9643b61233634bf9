/*
 * Runs a command line and reports whether the command wrote at least one line to standard output.
 */
package com.landeto.utilities;

import com.landeto.common.Logger.ZLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class CommandLineManager {
    private static final String TAG = "CommandLineManager";

    /**
     * Only the first output line is read. Any output gives true; no output or any exception gives
     * false. finally destroys the process so it does not outlive the call.
     */
    public boolean executeCommand(String command) {
        boolean result = false;
        Process proc = null;
        try {
            // Runtime.exec with a single string splits it on whitespace and starts no shell, so
            // pipes and quoting are not interpreted.
            proc = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            if (reader.readLine() != null) {
                result = true;
            }
            reader.close();
            return result;
        } catch (Exception localException) {
            ZLogger.v(TAG, localException.getLocalizedMessage());
        } finally {
            if (proc != null) {
                proc.destroy();
            }
        }
        return result;
    }
}

package com.landeto.tray.modelobjects;

import java.util.Arrays;
import java.util.List;

/**
 * Class File for OneID Defines
 */
public final class ZSOneIdDefines {

    /**
     * The private constructor keeps this a constants-only holder.
     */
    private ZSOneIdDefines() {

    }

    /**
     * Holds OTP request types for OneID
     */
    public static final class ZSOneIdOtpConst {
        /**
         * A new request type must also be added to otpTypes to be part of that list. Arrays.asList
         * gives a fixed-size list, so add and remove throw at runtime.
         */
        public static final String LOGOUT = "LOGOUT";
        public static final String REVERT = "REVERT";
        public static final String UNINSTALL = "UNINSTALL";
        public static final String EXIT = "EXIT";
        public static final String DISABLE_ZIA = "DISABLE_ZIA";
        public static final String DISABLE_ZPA = "DISABLE_ZPA";
        public static final String DISABLE_ZDX = "DISABLE_ZDX";
        public static final String DISABLE_DECEPTION = "DISABLE_DECEPTION";
        public static final String DISABLE_ANTI_TAMPERING = "DISABLE_ANTI_TAMPERING";
        public static final String DISABLE_ZDP = "DISABLE_ZDP";

        // Holds list of OTP Requests
        public static final List<String> otpTypes = Arrays.asList(LOGOUT, REVERT, UNINSTALL, EXIT, DISABLE_ZIA, DISABLE_ZPA, DISABLE_ZDX, DISABLE_DECEPTION, DISABLE_ANTI_TAMPERING, DISABLE_ZDP);
        // Default service password
        public static final String DEFAULT_SERVICE_PASSWORD_STR = "0";

        // Make constructor private so no one can instantiate it
        private ZSOneIdOtpConst() {

        }
    }
}

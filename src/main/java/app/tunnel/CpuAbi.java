/*
 * Maps Android ABI name strings to a small CPU enum with numeric codes. UNKNOWN is declared last
 * with code 0, so its code differs from its ordinal.
 */
package app.tunnel;

public enum CpuAbi {
    armv7(1),
    x86(2),
    x86_64(3),
    armv8(4),
    UNKNOWN(0);

    private final int code;

    CpuAbi(int code) {
        this.code = code;
    }

    /**
     * Matches exact, case-sensitive names. "arm64-v8a" gives armv8, while "armeabi" or "ARM64-V8A"
     * give UNKNOWN. A null name throws NullPointerException from the string switch.
     */
    public static CpuAbi fromAbiName(String abiName) {
        switch (abiName) {
            case "armeabi-v7a":
                return armv7;
            case "arm64-v8a":
                return armv8;
            case "x86": {
                return x86;
            }
            case "x86_64":
                return x86_64;
            default:
                return UNKNOWN;
        }
    }
}

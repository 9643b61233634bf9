/*
 * Assigns each device type a byte code and derives a platform name from that code.
 */
package app.codes;

public enum DeviceType {
    DEVICE_TYPE_IOS(1), DEVICE_TYPE_ANDROID(2), DEVICE_TYPE_WINDOWS(3),DEVICE_TYPE_MAC(4),DEVICE_TYPE_OTHER(5);

    private final byte code;

    DeviceType(int code){
        this.code = (byte) code;
    }
    public String getPlatformName() {
        // The name follows the code, so code 5 (DEVICE_TYPE_OTHER) reports "LINUX".
        return switch (this.code) {
            case 1 -> "IOS";
            case 2 -> "ANDROID";
            case 3 -> "WINDOWS";
            case 4 -> "MAC";
            case 5 -> "LINUX";
            default -> "OTHER";
        };
    }

    public byte getCode(){
        return this.code;
    }
}

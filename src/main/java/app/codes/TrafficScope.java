/*
 * Tags traffic scopes with integer codes and decodes received codes via fromCode.
 */
package app.codes;

public enum TrafficScope {
	UNKNOWN(0),
	PROXY(1),
	ZPA(2),
	ALL(3);

	private final int code;

	TrafficScope(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static TrafficScope fromCode(int code) {
		switch (code) {
			case 1:
				return PROXY;
			case 2:
				return ZPA;
			case 3:
				return ALL;
			// Code 0 and any value outside 1 to 3 give UNKNOWN.
			default:
				return UNKNOWN;
		}
	}
}

/* Stand-in for the BLE central library the app calls under obfuscated names (c.h.a.*); see c.h.a.b_2. */
package c.h.a;

/** ScanFailure, in the order of ScanCallback's error codes (1 to 6). */
public enum m_2 {
    ALREADY_STARTED, APPLICATION_REGISTRATION_FAILED, INTERNAL_ERROR, FEATURE_UNSUPPORTED,
    OUT_OF_HARDWARE_RESOURCES, SCANNING_TOO_FREQUENTLY;

    static m_2 of(int errorCode) {
        return values()[Math.max(0, Math.min(errorCode, values().length) - 1)];
    }
}

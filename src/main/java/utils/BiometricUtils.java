/*
 * Reports whether weak-class biometric authentication is available right now. It returns false
 * before ContextHolder.instance is set.
 */
package utils;

import androidx.biometric.BiometricManager;

/** Whether this device can confirm the user with biometrics (known once the app started). */
public class BiometricUtils {

    public static boolean isSupported() {
        return ContextHolder.instance != null && BiometricManager.from(ContextHolder.instance.context)
                .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
    }
}

/*
 * Lists the device's CPU ABIs, using the single CPU_ABI value before Lollipop, and flags devices
 * that support neither arm64 nor x86.
 */
package app.common.util;

import android.os.Build;

import java.util.Arrays;


public final class CpuAbiChecker {

    public static final CpuAbiChecker INSTANCE = new CpuAbiChecker();

    public final String[] getSupportedAbis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Build.SUPPORTED_ABIS;
        }
        return new String[]{Build.CPU_ABI};
    }

    // True when neither an arm64 nor an x86 ABI is supported.
    public final boolean isLegacyAbi() {
        String abiString = Arrays.toString(getSupportedAbis());
        // The test is a substring match on the joined array text, so x86_64 also counts as x86.
        return !abiString.contains("arm64") && !abiString.contains("x86");
    }
}

package lib.common.base.core.util;

import java.util.Random;

public final class RandomUtils {
    private static final Random RANDOM = new Random();

    // A random int in [from, to).
    public static int randomInt(int from, int to) {
        return from + RANDOM.nextInt(to - from);
    }
}

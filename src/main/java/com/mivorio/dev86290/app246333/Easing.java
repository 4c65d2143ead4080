package com.mivorio.dev86290.app246333;

public final class Easing {
    // cubic ease-out from 0 to b over duration d
    public static float cubicOut(float t, float b, float d) {
        // d must be nonzero. t = d/2 gives (-0.125 + 1) * b = 0.875b.
        float t2 = t / d;
        float t3 = t2 - 1;
        return (((t3 * t3) * t3) + 1.0f) * b + 0.0f;
    }
}

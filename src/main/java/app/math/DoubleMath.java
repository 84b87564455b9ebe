/*
 * Floating-point helpers that work on the raw bit layout of doubles: a test for exact integers, a
 * test for powers of two, and a base-2 logarithm rounded up. Both tests read mantissa bits through
 * DeepLinkUtils and return false for values that DeepLinkUtils.isNormalValue rejects. log2Ceiling
 * calls isPowerOfTwo to decide whether the exponent must be raised by one.
 */
package app.math;

import app.deeplink.DeepLinkUtils;

import java.math.RoundingMode;

public abstract class DoubleMath {

    public static final int ZERO;

    static {
        ZERO = 0;
        Math.log(2.0d);
    }

    /**
     * Zero counts as an integer. Otherwise the number of fraction bits up to the lowest set one
     * must not exceed the exponent. For 3.0 (binary 1.1 × 2^1) that count is 1, so the result is
     * true; for 2.5 (1.01 × 2^1) it is 2, so the result is false.
     */
    public static boolean isExactInt(double d) {
        if (DeepLinkUtils.isNormalValue(d)) {
            return d == 0.0d || 52 - Long.numberOfTrailingZeros(DeepLinkUtils.getMantissaBits(d)) <= Math.getExponent(d);
        }
        return false;
    }

    public static boolean isPowerOfTwo(double d) {
        if (d > 0.0d && DeepLinkUtils.isNormalValue(d)) {
            long mantissaBits = DeepLinkUtils.getMantissaBits(d);
            if ((mantissaBits & (mantissaBits - 1)) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the exponent, plus one unless d is an exact power of two. So 5.0 gives 2 + 1 = 3,
     * 8.0 gives 3, and 0.3 (1.2 × 2^-2) gives -1. Zero, negative values and values that fail
     * isNormalValue throw IllegalArgumentException.
     */
    public static int log2Ceiling(double d) {
        RoundingMode roundingMode = RoundingMode.CEILING;
        boolean roundUp = false;
        boolean valid = (d > 0.0d) && DeepLinkUtils.isNormalValue(d);
        if (!valid) {
            throw new IllegalArgumentException("x must be positive and finite");
        }
        int exponent = Math.getExponent(d);
        // Math.getExponent reports -1023 for subnormal values, so only normal values take the
        // switch. Because roundingMode is fixed to CEILING, the CEILING case alone sets roundUp.
        if (Math.getExponent(d) >= -1022) {
            boolean powerOfTwo;
            switch (roundingMode) {
                case UNNECESSARY:
                    if (!isPowerOfTwo(d)) {
                        throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
                    }
                    break;
                case FLOOR:
                    break;
                case CEILING:
                    roundUp = !isPowerOfTwo(d);
                    break;
                case DOWN:
                    if (exponent < 0) {
                        roundUp = true;
                    }
                    powerOfTwo = isPowerOfTwo(d);
                    roundUp &= !powerOfTwo;
                    break;
                case UP:
                    if (exponent >= 0) {
                        roundUp = true;
                    }
                    powerOfTwo = isPowerOfTwo(d);
                    roundUp &= !powerOfTwo;
                    break;
                case HALF_EVEN:
                case HALF_UP:
                case HALF_DOWN: {
                    // Mantissa scaled into [1, 2); compare its square with 2.
                    double mantissa = Double.longBitsToDouble((Double.doubleToRawLongBits(d) & 4503599627370495L) | 4607182418800017408L);
                    if (mantissa * mantissa > 2.0d) {
                        roundUp = true;
                    }
                    break;
                }
                default:
                    throw new AssertionError();
            }
            return roundUp ? exponent + 1 : exponent;
        }
        // Subnormal values are scaled by 2^52 first.
        return log2Ceiling(d * 4.503599627370496E15d) - 52;
    }
}

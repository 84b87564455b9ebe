/*
 * Returns a value picked by an index fixed at construction: index 0 yields Boolean.FALSE, indexes
 * 1 through 28 each forward to their own static call on tc, and every other index, negatives
 * included, goes to the default call on tc. Nothing is cached, so each get() repeats the chosen
 * call. MiniProgramManager builds one with index 0 and hands it to its ReentryGuard.
 */
package miniprogram.download;

import com.byazt.re.tc;

import java.util.function.Supplier;
import java.util.regex.Pattern;

public final class ConfigSupplier implements Supplier {
    /**
     * Set once by the creator and read on every get(); all values outside 0 to 28 share the
     * default branch.
     */
    public final int index;

    public ConfigSupplier(int index) {
        this.index = index;
    }

    @Override
    public final Object get() {
        switch (index) {
            case 0: {
                // Reading URL_PATTERN, a static field that is not a compile-time constant, makes
                // sure MiniProgramManager's static initialization has run before FALSE is
                // returned.
                Pattern pattern = MiniProgramManager.URL_PATTERN;
                return Boolean.FALSE;
            }
            case 1: {
                return tc.V();
            }
            case 2: {
                return tc.a0();
            }
            case 3: {
                return tc.H();
            }
            case 4: {
                return tc.O();
            }
            case 5: {
                return tc.I();
            }
            case 6: {
                return tc.t();
            }
            case 7: {
                return tc.Z();
            }
            case 8: {
                return tc.B();
            }
            case 9: {
                return tc.c0();
            }
            case 10: {
                return tc.P();
            }
            case 11: {
                return tc.C();
            }
            case 12: {
                return tc.d();
            }
            case 13: {
                return tc.f0();
            }
            case 14: {
                return tc.J();
            }
            case 15: {
                return tc.l();
            }
            case 16: {
                return tc.A();
            }
            case 17: {
                return tc.o();
            }
            case 18: {
                return tc.e0();
            }
            case 19: {
                return tc.Y();
            }
            case 20: {
                return tc.h0();
            }
            case 21: {
                return tc.R();
            }
            case 22: {
                return tc.F();
            }
            case 23: {
                return tc.D();
            }
            case 24: {
                return tc.K();
            }
            case 25: {
                return tc.L();
            }
            case 26: {
                return tc.g0();
            }
            case 27: {
                return tc.m();
            }
            case 28: {
                return tc.E();
            }
            // For example, index 29 and index -1 both end up here.
            default: {
                return tc.w();
            }
        }

    }
}

/*
 * Holds an integer code fixed at construction and, on each get call, returns the result of the
 * matching static call on tc. Codes 0 to 14 each have their own call; any other code goes to tc.b.
 */
package app.config.supplier;

import com.byazt.re.tc;

import java.util.function.Supplier;

public final class ValueSupplier implements Supplier {
    /**
     * This is set once and never changed, so every get on this instance dispatches to the same
     * call.
     */
    public final int type;

    public ValueSupplier(int type) {
        this.type = type;
    }

    @Override
    public final Object get() {
        // Negative codes and codes above 14 fall into the default branch, so an unknown code still
        // returns a value instead of throwing.
        switch (this.type) {
            case 0:
                return tc.U();
            case 1:
                return tc.h();
            case 2:
                return tc.d0();
            case 3:
                return tc.X();
            case 4:
                return tc.W();
            case 5:
                return tc.p();
            case 6:
                return tc.i0();
            case 7:
                return tc.b0();
            case 8:
                return tc.G();
            case 9:
                return tc.N();
            case 10:
                return tc.T();
            case 11:
                return tc.S();
            case 12:
                return tc.M();
            case 13:
                return tc.Q();
            case 14:
                return tc.j0();
            default:
                return tc.b();
        }
    }
}

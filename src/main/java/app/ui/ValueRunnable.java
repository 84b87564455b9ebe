/*
 * Posts a deferred level update to an EnergyBarView. Every kind calls setLevel with the stored
 * value and true, so kind does not change the result.
 */
package app.ui;

public final class ValueRunnable implements Runnable {
  public final int kind;
  public final EnergyBarView target;
  public final double value;
  public ValueRunnable(EnergyBarView target, double value, int kind) {
    this.kind = kind;
    this.target = target;
    this.value = value;
  }

    @Override
    public final void run() {
      switch (kind) {
        case 0: {
          target.setLevel(value, true);
          break;
        }
        default: {
          target.setLevel(value, true);
          break;
        }
      }
    }
}

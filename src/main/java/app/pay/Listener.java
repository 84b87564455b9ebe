package app.pay;

import app.webbridge.MallShootBridge;

/** Waits for an Alipay result on behalf of the mall page whose bridge asked for the payment. */
public final class Listener {
    public final MallShootBridge bridge;

    public Listener(MallShootBridge bridge) {
        this.bridge = bridge;
    }
}

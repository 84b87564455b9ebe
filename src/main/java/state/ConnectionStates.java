package state;

/** Names of BleManager's connection states, as pages and controllers report them. */
public final class ConnectionStates {

    private ConnectionStates() {
    }

    public static String label(int state) {
        switch (state) {
            case 1: return "DISCONNECTED";
            case 2: return "CONNECTING";
            case 3: return "CONNECTED";
            case 4: return "DISCOVERING";
            case 5: return "READY";
            case 6: return "DISCONNECTING";
            default: return "UNKNOWN";
        }
    }
}

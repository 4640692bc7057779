package com.limelight.nvstream.http;

import com.limelight.moonlight.model.entity.DeviceOrderInfo;

import java.security.cert.X509Certificate;
import java.util.Objects;

/**
 * A host PC as the app knows it: where it is reached, what its streaming server last reported
 * and, for a rented device, its order.
 */
public class ComputerDetails {

    public enum State {
        ONLINE(0),
        OFFLINE(1),
        UNKNOWN(2);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class AddressTuple {
        public final String address;
        public final int port;

        public AddressTuple(String address, int port) {
            if (address == null) {
                throw new IllegalArgumentException("address must not be null");
            }
            this.address = address;
            this.port = port;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof AddressTuple)) {
                return false;
            }
            AddressTuple other = (AddressTuple) o;
            return address.equals(other.address) && port == other.port;
        }

        @Override
        public int hashCode() {
            return Objects.hash(address, port);
        }

        @Override
        public String toString() {
            return address.contains(":") ? "[" + address + "]:" + port : address + ":" + port;
        }
    }

    public String name;
    public String uuid;
    public State state = State.UNKNOWN;
    public PairingManager.PairState pairState = PairingManager.PairState.NOT_PAIRED;
    /**
     * The address that answered last; null until the host was reached.
     */
    public AddressTuple activeAddress;
    /**
     * The address the host is polled at: typed by the user or given by the rental service.
     */
    public AddressTuple manualAddress;
    public int httpsPort;
    public X509Certificate serverCert;
    public int runningGameId;
    /**
     * When the host last answered, in milliseconds since the epoch.
     */
    public long lastOnLine;
    public DeviceOrderInfo orderInfo;
    /**
     * The address as the user typed it, before parsing.
     */
    public String inputPublicAddress;

    public ComputerDetails copy() {
        ComputerDetails copy = new ComputerDetails();
        copy.name = name;
        copy.uuid = uuid;
        copy.state = state;
        copy.pairState = pairState;
        copy.activeAddress = activeAddress;
        copy.manualAddress = manualAddress;
        copy.httpsPort = httpsPort;
        copy.serverCert = serverCert;
        copy.runningGameId = runningGameId;
        copy.lastOnLine = lastOnLine;
        if (orderInfo != null) {
            copy.orderInfo = new DeviceOrderInfo();
            copy.orderInfo.update(orderInfo);
        }
        copy.inputPublicAddress = inputPublicAddress;
        return copy;
    }

    @Override
    public String toString() {
        return name + " (" + manualAddress + ", " + state + ", " + pairState + ")";
    }
}

/*
 * Tracks which trackpad contacts are down and the last primary-button state, and turns contact
 * updates into protocol events handed to a Sender. The down, move and up paths change the tracked
 * state only when the sender returns zero or more, so a failed down is not remembered and the next
 * move for that pointer is sent as a down again. Moves for unknown pointers are promoted to downs,
 * and ups for unknown pointers fall back to a button-state update. cancelAll and resetLocally
 * clear everything, but only cancelAll tells the sender.
 */
package com.limelight.binding.input;

import android.view.MotionEvent;

import java.util.HashSet;
import java.util.Set;

public final class NativeTrackpadState {
    // Event types and the unknown-rotation value passed to the sender
    private static final byte LiNativeTrackpadPointerDown = 1;
    private static final byte LiNativeTrackpadPointerUp = 2;
    private static final byte LiNativeTrackpadPointerMove = 3;
    private static final byte LiNativeTrackpadPointerCancel = 4;
    private static final byte LiNativeTrackpadButtonState = 5;
    private static final byte LiNativeTrackpadAllCancel = 7;
    private static final short ROTATION_UNKNOWN = -1;

    /**
     * Ids whose down the sender accepted and whose up or cancel has not yet been seen.
     */
    private final Set<Integer> activePointerIds = new HashSet<>();
    private final Sender sender;
    /**
     * Starts at 0 and is compared in updateButtonState so an unchanged button state is not sent
     * twice.
     */
    private byte lastButtonState;

    public NativeTrackpadState(Sender sender) {
        this.sender = sender;
    }

    public int pointerDown(Contact contact, int androidButtonState) {
        byte buttonState = toProtocolButtonState(androidButtonState);
        // A repeated down for an id that is already active goes out as a move, so the receiver
        // never gets two downs for one pointer.
        byte eventType = activePointerIds.contains(contact.pointerId) ?
                LiNativeTrackpadPointerMove : LiNativeTrackpadPointerDown;
        int ret = send(eventType, buttonState, contact);
        if (ret >= 0) {
            activePointerIds.add(contact.pointerId);
            lastButtonState = buttonState;
        }
        return ret;
    }

    public int pointerMove(Contact contact, int androidButtonState) {
        if (!activePointerIds.contains(contact.pointerId)) {
            return pointerDown(contact, androidButtonState);
        }

        byte buttonState = toProtocolButtonState(androidButtonState);
        int ret = send(LiNativeTrackpadPointerMove, buttonState, contact);
        if (ret >= 0) {
            lastButtonState = buttonState;
        }
        return ret;
    }

    public int pointerUp(Contact contact, int androidButtonState, boolean cancelled) {
        // The id is removed before sending, so it is dropped even if the send then fails; an
        // unknown id only reports a button change, if there is one.
        if (!activePointerIds.remove(contact.pointerId)) {
            return updateButtonState(androidButtonState);
        }

        byte buttonState = toProtocolButtonState(androidButtonState);
        int ret = send(cancelled ? LiNativeTrackpadPointerCancel : LiNativeTrackpadPointerUp,
                buttonState, contact);
        if (ret >= 0) {
            lastButtonState = buttonState;
        }
        return ret;
    }

    public int updateButtonState(int androidButtonState) {
        byte buttonState = toProtocolButtonState(androidButtonState);
        if (buttonState == lastButtonState) {
            // Nothing changed, so nothing is sent, and 0 is returned as a success.
            return 0;
        }

        // A button-only event carries pointer id 0 and zero position and pressure.
        int ret = sender.send(LiNativeTrackpadButtonState, buttonState, 0, 0f, 0f, 0f, ROTATION_UNKNOWN);
        if (ret >= 0) {
            lastButtonState = buttonState;
        }
        return ret;
    }

    public int cancelAll() {
        if (activePointerIds.isEmpty() && lastButtonState == 0) {
            return 0;
        }

        int ret = sender.send(LiNativeTrackpadAllCancel, (byte)0, 0, 0f, 0f, 0f, ROTATION_UNKNOWN);
        // State is cleared whatever the sender returns.
        activePointerIds.clear();
        lastButtonState = 0;
        return ret;
    }

    public void resetLocally() {
        activePointerIds.clear();
        lastButtonState = 0;
    }

    private int send(byte eventType, byte buttonState, Contact contact) {
        return sender.send(eventType, buttonState, contact.pointerId,
                contact.x, contact.y, contact.pressure, contact.rotation);
    }

    public static float normalizeAxis(float value, float minimum, float maximum) {
        // A zero or inverted range gives 0 instead of dividing by zero or a negative span.
        if (!Float.isFinite(value) || !Float.isFinite(minimum) || !Float.isFinite(maximum) || maximum <= minimum) {
            return 0f;
        }
        // For example, 150 in the range 100 to 300 gives 50 / 200 = 0.25; values outside the range
        // are clamped to 0 or 1.
        return clamp01((value - minimum) / (maximum - minimum));
    }

    public static short orientationToDegrees(float orientationRadians, boolean hasOrientation) {
        if (!hasOrientation || !Float.isFinite(orientationRadians)) {
            return ROTATION_UNKNOWN;
        }
        // Java's % keeps the sign, so -π/2 gives -90, which the next step turns into 270, and 2π
        // gives 360 % 360 = 0.
        int degrees = Math.round((float)Math.toDegrees(orientationRadians)) % 360;
        if (degrees < 0) {
            degrees += 360;
        }
        return (short)degrees;
    }

    public static byte toProtocolButtonState(int androidButtonState) {
        // Only the primary button is kept; every other Android button bit maps to 0.
        return (androidButtonState & MotionEvent.BUTTON_PRIMARY) != 0 ? (byte)1 : (byte)0;
    }

    private static float clamp01(float value) {
        // Math.max and Math.min would let NaN through, so any non-finite value, including
        // +infinity, becomes 0.
        if (!Float.isFinite(value)) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, value));
    }

    public interface Sender {
        /**
         * A negative result is treated as failure, and tracked state is left unchanged on the
         * down, move and up paths.
         */
        int send(byte eventType, byte buttonState, int pointerId, float x, float y, float pressure, short rotation);
    }

    public static final class Contact {
        public final int pointerId;
        public final float x;
        public final float y;
        public final float pressure;
        public final short rotation;

        public Contact(int pointerId, float x, float y, float pressure, short rotation) {
            this.pointerId = pointerId;
            // Position and pressure are stored clamped to 0 to 1, while rotation is kept exactly
            // as given.
            this.x = NativeTrackpadState.clamp01(x);
            this.y = NativeTrackpadState.clamp01(y);
            this.pressure = NativeTrackpadState.clamp01(pressure);
            this.rotation = rotation;
        }
    }
}

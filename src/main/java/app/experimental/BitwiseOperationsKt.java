/*
 * Private static helpers that apply AND, OR, XOR and bitwise inversion to byte and short values,
 * each returning the narrow type it received. Java widens both operands to int before the operator
 * runs, so every method casts the int result back down. Because the inputs already fit the narrow
 * type, that cast keeps every bit of an and, or or xor result.
 */
package app.experimental;

import kotlin.SinceKotlin;
import kotlin.internal.InlineOnly;

public final class BitwiseOperationsKt {
    @SinceKotlin(
            version = "1.1"
    )
    @InlineOnly
    private static final byte and(byte $this$and, byte other) {
        return (byte)($this$and & other);
    }

    @SinceKotlin(
            version = "1.1"
    )
    @InlineOnly
    private static final short and(short $this$and, short other) {
        return (short)($this$and & other);
    }

    @SinceKotlin(
            version = "1.1"
    )
    @InlineOnly
    private static final byte or(byte $this$or, byte other) {
        return (byte)($this$or | other);
    }

    @SinceKotlin(
            version = "1.1"
    )
    @InlineOnly
    private static final short or(short $this$or, short other) {
        return (short)($this$or | other);
    }

    @SinceKotlin(
            version = "1.1"
    )
    @InlineOnly
    private static final byte xor(byte $this$xor, byte other) {
        return (byte)($this$xor ^ other);
    }

    @SinceKotlin(
            version = "1.1"
    )
    @InlineOnly
    private static final short xor(short $this$xor, short other) {
        return (short)($this$xor ^ other);
    }

    @SinceKotlin(
            version = "1.1"
    )
    @InlineOnly
    private static final byte inv(byte $this$inv) {
        // XOR with -1 flips every bit: (byte)5 widens to 5, 5 ^ -1 is -6, and the cast returns -6.
        return (byte)($this$inv ^ -1);
    }

    @SinceKotlin(
            version = "1.1"
    )
    @InlineOnly
    private static final short inv(short $this$inv) {
        return (short)($this$inv ^ -1);
    }
}

/*
 * Supplies a constant value chosen by variant. Variant 0 yields PendingIntent.FLAG_MUTABLE as a
 * boxed Integer, 1 and 2 a Mode(0), and any other variant a Mode(1), built fresh on each call.
 */
package app.share;

import android.app.PendingIntent;

import options.Mode;

import kotlin.jvm.functions.Function0;

public final class ValueSupplier implements Function0 {
    // Selects which value is produced.
    public final int variant;

    public ValueSupplier(int i) {
        this.variant = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return Integer.valueOf(PendingIntent.FLAG_MUTABLE);
            case 1:
                return new Mode(0);
            case 2:
                return new Mode(0);
            default:
                return new Mode(1);
        }
    }
}

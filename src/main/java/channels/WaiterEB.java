/*
 * Immutable wrapper around one Waiter; its text form shows the wrapped waiter.
 */
package channels;

import core.Waiter;

final class WaiterEB {
    public final Waiter waiter;

    public WaiterEB(Waiter waiter) {

        this.waiter = waiter;
    }

    @Override
    public String toString() {
        return "WaiterEB(" + this.waiter + ')';
    }
}

/*
 * Mutable holder for one boolean, false until it is set.
 */
package tips;

final class ValueHolder {

    private boolean value;

    public ValueHolder() {
    }

    public final boolean getValue() {
        return value;
    }

    public final void setValue(boolean value) {
        this.value = value;
    }
}

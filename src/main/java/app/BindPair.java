/*
 * Mutable holder that links an input value to an output value and is tagged by a fixed type.
 */
package app;

public final class BindPair {
    public final int type;
    public long input;
    public long output;

    public BindPair(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Only type 1 gets the input/output description. Any other type falls back to Object's
        // default string.
        switch (this.type) {
            case 1:
                return "BindPair binding input " + this.input + " to output " + this.output;
            default:
                return super.toString();
        }
    }
}

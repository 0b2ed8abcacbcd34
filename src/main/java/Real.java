/**
 * A real number in fixed point, 16 bits of fraction.
 */
public class Real {

    private static final int FRACTION_BITS = 16;

    private long value;

    public Real(int i) {
        value = (long) i << FRACTION_BITS;
    }

    /** Drops the fraction, toward zero. */
    public void trunc() {
        value = (value / (1L << FRACTION_BITS)) << FRACTION_BITS;
    }

    public int toInteger() {
        return (int) (value / (1L << FRACTION_BITS));
    }

}

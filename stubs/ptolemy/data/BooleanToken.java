/* Stand-in for Ptolemy II (the modelling host, served by no registry). Not the real class. */
package ptolemy.data;

public class BooleanToken extends Token {

    public static final BooleanToken TRUE = new BooleanToken(true);

    public static final BooleanToken FALSE = new BooleanToken(false);

    public BooleanToken(boolean value) {
        _value = value;
    }

    public boolean booleanValue() {
        return _value;
    }

    @Override
    public String toString() {
        return String.valueOf(_value);
    }

    private final boolean _value;
}

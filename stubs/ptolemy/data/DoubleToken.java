/* Stand-in for Ptolemy II (the modelling host, served by no registry). Not the real class. */
package ptolemy.data;

public class DoubleToken extends Token {

    public DoubleToken(double value) {
        _value = value;
    }

    @Override
    public String toString() {
        return _value + "";
    }

    private final double _value;
}

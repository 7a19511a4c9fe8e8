/* Stand-in for Ptolemy II (the modelling host, served by no registry). Not the real class. */
package ptolemy.data;

public class FloatToken extends Token {

    public FloatToken(float value) {
        _value = value;
    }

    @Override
    public String toString() {
        return _value + "f";
    }

    private final float _value;
}

/* Stand-in for Ptolemy II (the modelling host, served by no registry). Not the real class. */
package ptolemy.data;

public class StringToken extends Token {

    public StringToken(String value) {
        _value = value;
    }

    public String stringValue() {
        return _value;
    }

    /** The text in double quotes. */
    @Override
    public String toString() {
        // Unlike Ptolemy II, inner quotes are not escaped.
        return "\"" + _value + "\"";
    }

    private final String _value;
}

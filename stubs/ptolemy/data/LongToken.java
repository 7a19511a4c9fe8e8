/* Stand-in for Ptolemy II (the modelling host, served by no registry). Not the real class. */
package ptolemy.data;

public class LongToken extends Token {

    public LongToken(long value) {
        _value = value;
    }

    @Override
    public String toString() {
        return _value + "L";
    }

    private final long _value;
}

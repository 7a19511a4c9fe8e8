/* Stand-in for Ptolemy II (the modelling host, served by no registry). Not the real class. */
package ptolemy.data;

public class IntToken extends Token {

    public IntToken(int value) {
        _value = value;
    }

    @Override
    public String toString() {
        return _value + "";
    }

    private final int _value;
}

/* Stand-in for Ptolemy II (the modelling host, served by no registry). Not the real class. */
package ptolemy.data;

import java.util.Arrays;
import java.util.stream.Collectors;

import ptolemy.data.type.Type;

/** An array of tokens; the element type is not checked, since this stand-in has no type system. */
public class ArrayToken extends Token {

    public ArrayToken(Type elementType, Token[] value) {
        _value = value.clone();
    }

    @Override
    public String toString() {
        return Arrays.stream(_value).map(String::valueOf).collect(Collectors.joining(", ", "{", "}"));
    }

    private final Token[] _value;
}

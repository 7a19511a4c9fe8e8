/* Stand-in for Ptolemy II (the modelling host, served by no registry): the type of arrays whose
 * elements have a port's type. Not the real class. */
package ptolemy.data.type;

import ptolemy.actor.TypedIOPort;

public class ArrayType implements Type {

    private ArrayType(TypedIOPort elementPort) {
        _elementPort = elementPort;
    }

    /** The array type of the port's type, as that type stands when it is asked for. */
    public static ArrayType arrayOf(TypedIOPort port) {
        return new ArrayType(port);
    }

    @Override
    public String toString() {
        return "arrayType(" + _elementPort.getType() + ")";
    }

    private final TypedIOPort _elementPort;
}

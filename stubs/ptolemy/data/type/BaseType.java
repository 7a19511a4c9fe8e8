/* Stand-in for Ptolemy II (the modelling host, served by no registry): the named types that the
 * actors declare. Not the real class. */
package ptolemy.data.type;

public class BaseType implements Type {

    public static final BaseType BOOLEAN = new BaseType("boolean");

    public static final BaseType LONG = new BaseType("long");

    public static final BaseType RECORD = new BaseType("record");

    public static final BaseType STRING = new BaseType("string");

    public static final BaseType UNKNOWN = new BaseType("unknown");

    private BaseType(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }

    private final String _name;
}

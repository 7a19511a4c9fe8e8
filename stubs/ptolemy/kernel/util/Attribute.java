/* Stand-in for Ptolemy II (the modelling host, served by no registry): an attribute held by a
 * named object. Not the real class. */
package ptolemy.kernel.util;

public class Attribute extends NamedObj {

    public Attribute(NamedObj container, String name) throws IllegalActionException, NameDuplicationException {
        super(name);
        container._add(this);
    }
}

/* Stand-in for Ptolemy II (the modelling host, served by no registry): an actor that its
 * container's director initializes and fires. Not the real class. */
package ptolemy.actor;

import ptolemy.kernel.ComponentEntity;
import ptolemy.kernel.CompositeEntity;
import ptolemy.kernel.util.Attribute;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;
import ptolemy.kernel.util.NamedObj;

public class TypedAtomicActor extends ComponentEntity {

    public TypedAtomicActor(CompositeEntity container, String name) throws IllegalActionException, NameDuplicationException {
        super(container, name);
    }

    /** The director that the container holds, or null. */
    public Director getDirector() {
        NamedObj container = getContainer();
        if (container != null) {
            // Only the direct container is searched; Ptolemy II also searches enclosing
            // containers.
            for (Attribute attribute : container.attributeList()) {
                if (attribute instanceof Director) {
                    return (Director) attribute;
                }
            }
        }
        return null;
    }

    public void initialize() throws IllegalActionException {
    }

    public boolean prefire() throws IllegalActionException {
        return true;
    }

    public void fire() throws IllegalActionException {
    }

    public boolean postfire() throws IllegalActionException {
        return true;
    }
}

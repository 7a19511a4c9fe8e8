/* Stand-in for Ptolemy II (the modelling host, served by no registry): a port of an entity.
 * Not the real class. */
package ptolemy.kernel;

import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;
import ptolemy.kernel.util.NamedObj;

/**
 * Empty class; the real Ptolemy II Workspace tracks versions and read/write access.
 */
public class Port extends NamedObj {

    public Port(Entity container, String name) throws IllegalActionException, NameDuplicationException {
        super(name);
        container._addPort(this);
    }

    void _setContainer(Entity container) {
        _container = container;
    }
}

/* Stand-in for Ptolemy II (the modelling host, served by no registry): an entity that a composite
 * entity contains. Not the real class. */
package ptolemy.kernel;

import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;

public class ComponentEntity extends Entity {

    public ComponentEntity(CompositeEntity container, String name) throws IllegalActionException, NameDuplicationException {
        super(name);
        setContainer(container);
    }

    /** A top-level entity, with no container. */
    protected ComponentEntity() {
        super("");
    }

    /** Place this entity, for example a clone, at the end of the container's entities. */
    public void setContainer(CompositeEntity container) throws NameDuplicationException {
        // Null throws here; in Ptolemy II it removes the entity.
        if (_named(container._entities, getName()) != null) {
            throw new NameDuplicationException(container, getName());
        }
        _container = container;
        container._entities.add(this);
    }
}

/* Stand-in for Ptolemy II (the modelling host, served by no registry): a container of entities,
 * kept in the order they were added, and the connections between their ports. Not the real class. */
package ptolemy.kernel;

import java.util.ArrayList;
import java.util.List;

import ptolemy.actor.TypedIOPort;

public class CompositeEntity extends ComponentEntity {

    public CompositeEntity() {
        super();
    }

    public List<ComponentEntity> entityList() {
        return _entities;
    }

    /** Add one channel from the output to the input, as a new relation does. */
    public void connect(TypedIOPort output, TypedIOPort input) {
        output.link(input);
    }

    final List<ComponentEntity> _entities = new ArrayList<ComponentEntity>();
}

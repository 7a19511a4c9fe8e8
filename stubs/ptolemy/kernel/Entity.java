/* Stand-in for Ptolemy II (the modelling host, served by no registry): an entity with ports.
 * Not the real class. */
package ptolemy.kernel;

import java.util.ArrayList;
import java.util.List;

import ptolemy.kernel.util.NameDuplicationException;
import ptolemy.kernel.util.NamedObj;
import ptolemy.kernel.util.Workspace;

public class Entity extends NamedObj {

    public Entity(String name) {
        super(name);
    }

    public Port getPort(String name) {
        return _named(_ports, name);
    }

    /** Clone this entity with its attributes and its unconnected ports; fields that held the
     *  original's ports or attributes hold the clone's own. */
    @Override
    public Object clone(Workspace workspace) throws CloneNotSupportedException {
        Entity copy = (Entity) super.clone(workspace);
        copy._ports = new ArrayList<Port>();
        for (Port port : _ports) {
            Port portCopy = (Port) port.clone(workspace);
            portCopy._setContainer(copy);
            copy._ports.add(portCopy);
        }
        _fixFields(copy);
        return copy;
    }

    @Override
    protected NamedObj _clonedPart(NamedObj originalPart) {
        return originalPart instanceof Port ? getPort(originalPart.getName()) : super._clonedPart(originalPart);
    }

    void _addPort(Port port) throws NameDuplicationException {
        if (getPort(port.getName()) != null) {
            throw new NameDuplicationException(this, port.getName());
        }
        port._setContainer(this);
        _ports.add(port);
    }

    private List<Port> _ports = new ArrayList<Port>();
}

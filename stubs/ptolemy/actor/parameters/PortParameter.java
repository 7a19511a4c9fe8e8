/* Stand-in for Ptolemy II (the modelling host, served by no registry): a parameter with an input
 * port of the same name on its actor. Not the real class. */
package ptolemy.actor.parameters;

import ptolemy.actor.TypedIOPort;
import ptolemy.data.expr.Parameter;
import ptolemy.kernel.ComponentEntity;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;
import ptolemy.kernel.util.NamedObj;

public class PortParameter extends Parameter {

    public PortParameter(NamedObj container, String name) throws IllegalActionException, NameDuplicationException {
        super(container, name);
        new TypedIOPort((ComponentEntity) container, name, true, false);
    }

    public TypedIOPort getPort() {
        return (TypedIOPort) ((ComponentEntity) getContainer()).getPort(getName());
    }

    /** Choices are only offered by the host's editor, which this stand-in has not. */
    public void addChoice(String choice) {
    }
}

/* Stand-in for Ptolemy II (the modelling host, served by no registry): an actor with one input
 * and one output. Not the real class. */
package ptolemy.actor.lib;

import ptolemy.actor.TypedAtomicActor;
import ptolemy.actor.TypedIOPort;
import ptolemy.kernel.CompositeEntity;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;

public class Transformer extends TypedAtomicActor {

    public Transformer(CompositeEntity container, String name) throws IllegalActionException, NameDuplicationException {
        super(container, name);
        input = new TypedIOPort(this, "input", true, false);
        output = new TypedIOPort(this, "output", false, true);
    }

    public TypedIOPort input;

    public TypedIOPort output;
}

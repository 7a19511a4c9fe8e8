/* Stand-in for Ptolemy II (the modelling host, served by no registry): a director that fires the
 * container's actors once each an iteration, in the order they were added. Not the real class. */
package ptolemy.actor;

import ptolemy.kernel.ComponentEntity;
import ptolemy.kernel.CompositeEntity;
import ptolemy.kernel.util.Attribute;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;

public class Director extends Attribute {

    public Director(CompositeEntity container, String name) throws IllegalActionException, NameDuplicationException {
        super(container, name);
    }

    public void initialize() throws IllegalActionException {
        _postfireReturns = true;
        for (ComponentEntity entity : ((CompositeEntity) getContainer()).entityList()) {
            if (entity instanceof TypedAtomicActor) {
                ((TypedAtomicActor) entity).initialize();
            }
        }
    }

    /** One iteration: each actor whose prefire is true is fired and postfired. */
    public void fire() throws IllegalActionException {
        for (ComponentEntity entity : ((CompositeEntity) getContainer()).entityList()) {
            if (entity instanceof TypedAtomicActor) {
                TypedAtomicActor actor = (TypedAtomicActor) entity;
                if (actor.prefire()) {
                    actor.fire();
                    _postfireReturns &= actor.postfire();
                }
            }
        }
    }

    /** False once an actor's postfire was false. */
    public boolean postfire() {
        return _postfireReturns;
    }

    private boolean _postfireReturns = true;
}

/* Stand-in for Ptolemy II (the modelling host, served by no registry): a source whose postfire
 * turns false once it has fired firingCountLimit times (0: no limit). Not the real class. */
package ptolemy.actor.lib;

import ptolemy.actor.TypedAtomicActor;
import ptolemy.actor.TypedIOPort;
import ptolemy.data.IntToken;
import ptolemy.data.expr.Parameter;
import ptolemy.kernel.CompositeEntity;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;

public class LimitedFiringSource extends TypedAtomicActor {

    public LimitedFiringSource(CompositeEntity container, String name) throws IllegalActionException, NameDuplicationException {
        super(container, name);
        // No trigger port here; Ptolemy II's source has one.
        output = new TypedIOPort(this, "output", false, true);
        firingCountLimit = new Parameter(this, "firingCountLimit", new IntToken(0));
    }

    public TypedIOPort output;

    public Parameter firingCountLimit;

    @Override
    public void initialize() throws IllegalActionException {
        super.initialize();
        _iterationCount = 0;
    }

    @Override
    public boolean postfire() throws IllegalActionException {
        int limit = Integer.parseInt(firingCountLimit.getToken().toString());
        _iterationCount++;
        return (limit <= 0 || _iterationCount < limit) && super.postfire();
    }

    private int _iterationCount = 0;
}

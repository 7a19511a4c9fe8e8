/* Stand-in for Ptolemy II (the modelling host, served by no registry). Not the real class. */
package ptolemy.data.expr;

import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;
import ptolemy.kernel.util.NamedObj;

public class SingletonParameter extends Parameter {

    public SingletonParameter(NamedObj container, String name) throws IllegalActionException, NameDuplicationException {
        super(container, name);
    }
}

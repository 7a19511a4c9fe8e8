/* Stand-in for Ptolemy II (the modelling host, served by no registry). Not the real class. */
package ptolemy.kernel.util;

public class IllegalActionException extends Exception {

    public IllegalActionException(String detail) {
        super(detail);
    }

    /**
     * Uses the short name; real Ptolemy II reports the object's full dotted name.
     */
    public IllegalActionException(NamedObj object, String detail) {
        super(detail + "\n  in " + object.getName());
    }
}

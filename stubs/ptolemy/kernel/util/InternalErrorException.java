/* Stand-in for Ptolemy II (the modelling host, served by no registry). Not the real class. */
package ptolemy.kernel.util;

public class InternalErrorException extends RuntimeException {

    public InternalErrorException(Throwable cause) {
        super(cause);
    }
}

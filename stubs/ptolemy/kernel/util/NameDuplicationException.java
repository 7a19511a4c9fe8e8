/* Stand-in for Ptolemy II (the modelling host, served by no registry): the container already
 * holds an object of that name. Not the real class. */
package ptolemy.kernel.util;

public class NameDuplicationException extends Exception {

    public NameDuplicationException(NamedObj container, String name) {
        super("\"" + container.getName() + "\" already contains an object named \"" + name + "\"");
    }
}

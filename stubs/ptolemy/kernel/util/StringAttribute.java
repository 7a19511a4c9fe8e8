/* Stand-in for Ptolemy II (the modelling host, served by no registry): an attribute holding a
 * string. Not the real class. */
package ptolemy.kernel.util;

public class StringAttribute extends Attribute {

    public StringAttribute(NamedObj container, String name) throws IllegalActionException, NameDuplicationException {
        super(container, name);
    }

    /**
     * Only stores the text; the real method can throw IllegalActionException and notifies
     * listeners.
     */
    public void setExpression(String expression) {
        _expression = expression;
    }

    private String _expression = "";
}

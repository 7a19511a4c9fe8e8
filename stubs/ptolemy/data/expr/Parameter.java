/* Stand-in for Ptolemy II (the modelling host, served by no registry): a parameter holding a
 * token. There is no expression language: an expression is taken as a string, as a parameter in
 * string mode takes it. Not the real class. */
package ptolemy.data.expr;

import ptolemy.data.StringToken;
import ptolemy.data.Token;
import ptolemy.data.type.Type;
import ptolemy.kernel.util.Attribute;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;
import ptolemy.kernel.util.NamedObj;

public class Parameter extends Attribute {

    public Parameter(NamedObj container, String name) throws IllegalActionException, NameDuplicationException {
        super(container, name);
    }

    public Parameter(NamedObj container, String name, Token token) throws IllegalActionException, NameDuplicationException {
        this(container, name);
        _token = token;
    }

    /** The token; a string-mode parameter that was never set holds the empty string. */
    public Token getToken() throws IllegalActionException {
        return _token == null && _stringMode ? new StringToken("") : _token;
    }

    public void setToken(Token token) {
        _token = token;
    }

    public void setExpression(String expression) {
        _token = new StringToken(expression);
    }

    public void setStringMode(boolean stringMode) {
        _stringMode = stringMode;
    }

    /** The type is not checked, since this stand-in has no type system. */
    public void setTypeEquals(Type type) {
    }

    private Token _token;

    private boolean _stringMode;
}

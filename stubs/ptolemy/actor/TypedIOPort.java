/* Stand-in for Ptolemy II (the modelling host, served by no registry): a port that sends and
 * receives tokens, one first-in-first-out queue a channel. No type resolution: a port's type is
 * the one declared. Not the real class. */
package ptolemy.actor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import ptolemy.data.Token;
import ptolemy.data.type.BaseType;
import ptolemy.data.type.Type;
import ptolemy.kernel.ComponentEntity;
import ptolemy.kernel.Port;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;
import ptolemy.kernel.util.Workspace;

public class TypedIOPort extends Port {

    public TypedIOPort(ComponentEntity container, String name, boolean isInput, boolean isOutput)
            throws IllegalActionException, NameDuplicationException {
        // Here isInput and isOutput are ignored; Ptolemy II records them.
        super(container, name);
    }

    /** Add one channel from this output port to the input port. */
    public void link(TypedIOPort input) {
        Deque<Token> receiver = new ArrayDeque<Token>();
        input._receivers.add(receiver);
        _farReceivers.add(receiver);
    }

    public void setTypeEquals(Type type) {
        _type = type;
    }

    public void setTypeAtLeast(Type type) throws IllegalActionException {
        // Here this sets the type itself; in Ptolemy II it is only a lower bound for type
        // resolution.
        _type = type;
    }

    public Type getType() {
        return _type;
    }

    /** Any port here takes as many channels as are connected to it. */
    public void setMultiport(boolean isMultiport) {
    }

    /** The number of channels connected to this port. */
    public int getWidth() {
        return Math.max(_receivers.size(), _farReceivers.size());
    }

    public boolean hasToken(int channelIndex) {
        return channelIndex < _receivers.size() && !_receivers.get(channelIndex).isEmpty();
    }

    /** Take the oldest token on the channel. */
    public Token get(int channelIndex) throws IllegalActionException {
        if (!hasToken(channelIndex)) {
            throw new IllegalActionException(this, "No token on channel " + channelIndex);
        }
        return _receivers.get(channelIndex).poll();
    }

    /** Send the token on the channel; a channel that is not connected drops it. */
    public void send(int channelIndex, Token token) {
        if (channelIndex < _farReceivers.size()) {
            _farReceivers.get(channelIndex).add(token);
        }
    }

    /** A clone has no channels. */
    @Override
    public Object clone(Workspace workspace) throws CloneNotSupportedException {
        TypedIOPort copy = (TypedIOPort) super.clone(workspace);
        copy._receivers = new ArrayList<Deque<Token>>();
        copy._farReceivers = new ArrayList<Deque<Token>>();
        return copy;
    }

    private Type _type = BaseType.UNKNOWN;

    private List<Deque<Token>> _receivers = new ArrayList<Deque<Token>>();

    private List<Deque<Token>> _farReceivers = new ArrayList<Deque<Token>>();
}

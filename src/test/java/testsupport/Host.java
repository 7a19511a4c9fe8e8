package testsupport;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import ptolemy.actor.Director;
import ptolemy.actor.TypedAtomicActor;
import ptolemy.actor.TypedIOPort;
import ptolemy.actor.parameters.PortParameter;
import ptolemy.data.RecordToken;
import ptolemy.data.Token;
import ptolemy.kernel.CompositeEntity;
import ptolemy.kernel.Entity;
import ptolemy.kernel.util.IllegalActionException;

/** The host's part in the tests: one container with its director, sources and sinks wired to the
 *  actor under test by port name, and parameters set as a model sets them. */
public class Host {

    /**
     * Every actor of a test is built into this one container.
     */
    public final CompositeEntity model = new CompositeEntity();

    public final Director director;

    public Host() throws Exception {
        director = new Director(model, "director");
    }

    /** A source placed before the actors made after it, so that they see its token in the same
     *  iteration; it sends one queued token a firing. */
    public Source source(String name) throws Exception {
        return new Source(model, name);
    }

    public void connect(Source source, Entity actor, String port) {
        model.connect(source.output, port(actor, port));
    }

    /** A sink on the actor's output port, holding every token that the port sends. */
    public List<Token> sink(Entity actor, String port) throws Exception {
        // The name joins actor and port, so a second sink on the same port gives a duplicate name.
        // Because the sink is made after the actor, it takes in the same iteration what the actor
        // sends.
        Sink sink = new Sink(model, actor.getName() + "." + port + " sink");
        model.connect(port(actor, port), sink.input);
        // This is the live list, filled during each firing, and tests may clear it.
        return sink.received;
    }

    /**
     * The parameter must be a PortParameter, and its name must be given exactly, trailing spaces
     * included.
     */
    public static void set(Entity actor, String parameter, String expression) {
        ((PortParameter) actor.getAttribute(parameter)).setExpression(expression);
    }

    /** A record of the given labels and tokens, in turn. */
    public static RecordToken record(Object... labelsAndValues) throws Exception {
        // An odd count drops the last item: 5 items give 2 fields.
        String[] labels = new String[labelsAndValues.length / 2];
        Token[] values = new Token[labels.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (String) labelsAndValues[2 * i];
            values[i] = (Token) labelsAndValues[2 * i + 1];
        }
        return new RecordToken(labels, values);
    }

    public static TypedIOPort port(Entity actor, String name) {
        return (TypedIOPort) actor.getPort(name);
    }

    /** Initialize, then run one iteration each. */
    public void run(int iterations) throws Exception {
        // Initializing resets every actor, so run(0) only initializes.
        director.initialize();
        iterate(iterations);
    }

    /**
     * Only fire is called and the director's postfire is never asked, so the tests alone fix how
     * many iterations run.
     */
    public void iterate(int iterations) throws Exception {
        for (int i = 0; i < iterations; i++) {
            director.fire();
        }
    }

    public static class Source extends TypedAtomicActor {

        Source(CompositeEntity container, String name) throws Exception {
            super(container, name);
            output = new TypedIOPort(this, "output", false, true);
        }

        public final TypedIOPort output;

        public final Deque<Token> pending = new ArrayDeque<Token>();

        public Source push(Token... tokens) {
            pending.addAll(List.of(tokens));
            return this;
        }

        @Override
        public void fire() {
            // With an empty queue nothing is sent, so extra iterations leave the sinks unchanged.
            if (!pending.isEmpty()) {
                output.send(0, pending.poll());
            }
        }
    }

    static class Sink extends TypedAtomicActor {

        Sink(CompositeEntity container, String name) throws Exception {
            super(container, name);
            input = new TypedIOPort(this, "input", true, false);
        }

        final TypedIOPort input;

        final List<Token> received = new ArrayList<Token>();

        @Override
        public void fire() throws IllegalActionException {
            // Every token waiting on channel 0 is taken, and other channels are not read.
            while (input.hasToken(0)) {
                received.add(input.get(0));
            }
        }
    }
}

/* The host's part of one short run, done here by hand as Ptolemy II does it for a model: one
 * container and its director, the query-1 path Debs2012_1to6_Op -> Debs2012_7to9_Op -> DtAlarm,
 * fed with the sensor records of example/sensors.csv (or the file given as the first argument).
 * Each record that an actor sends is printed. */
package org.torvaza.example;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.calviro.site.q1.DtAlarm;
import org.torvaza.Debs2012_1to6_Op;
import org.torvaza.Debs2012_7to9_Op;

import ptolemy.actor.Director;
import ptolemy.actor.TypedAtomicActor;
import ptolemy.actor.TypedIOPort;
import ptolemy.actor.lib.Transformer;
import ptolemy.actor.parameters.PortParameter;
import ptolemy.data.IntToken;
import ptolemy.data.LongToken;
import ptolemy.data.RecordToken;
import ptolemy.data.Token;
import ptolemy.kernel.CompositeEntity;
import ptolemy.kernel.Entity;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;

/**
 * The query-1 path is built and run without a model file, and each record that passes between its
 * actors is printed.
 */
public class Query1Example {

    public static void main(String[] args) throws Exception {
        // The first line is the header, and every later line is one record. A blank line fails in
        // the number parsing below.
        List<String> lines = Files.readAllLines(Paths.get(args.length > 0 ? args[0] : "example/sensors.csv"));
        // Each data line needs as many comma separated fields as the header has labels, and all of
        // them must be whole numbers.
        String[] labels = lines.get(0).split(",");
        List<RecordToken> records = new ArrayList<RecordToken>();
        for (String line : lines.subList(1, lines.size())) {
            String[] fields = line.split(",");
            Token[] values = new Token[fields.length];
            for (int i = 0; i < fields.length; i++) {
                // The bm sensor states are parsed as plain integers by the operators.
                values[i] = labels[i].startsWith("bm") ? new IntToken(Integer.parseInt(fields[i]))
                        : new LongToken(Long.parseLong(fields[i]));
            }
            records.add(new RecordToken(labels, values));
        }

        CompositeEntity model = new CompositeEntity();
        Director director = new Director(model, "director");
        // Actors fire in the order they are made. Each Display therefore comes right after the
        // actor it shows and before the next one, so a record can cross the whole path in one
        // iteration.
        SensorRecords sensors = new SensorRecords(model, "sensors", records);
        Debs2012_1to6_Op op1to6 = new Debs2012_1to6_Op(model, "op1to6");
        Display op1to6Display = new Display(model, "Debs2012_1to6_Op sends");
        Debs2012_7to9_Op op7to9 = new Debs2012_7to9_Op(model, "op7to9");
        Display op7to9Display = new Display(model, "Debs2012_7to9_Op sends");
        // The s_dt and s_ts lists set below name the dt and ts fields that Debs2012_7to9_Op sends,
        // paired by position.
        DtAlarm alarm = new DtAlarm(model, "alarm");
        Display alarmDisplay = new Display(model, "DtAlarm sends");

        ((PortParameter) alarm.getAttribute("s_dt")).setExpression("s58_dt s69_dt s710_dt");
        ((PortParameter) alarm.getAttribute("s_ts")).setExpression("s58_ts s69_ts s710_ts");
        // A window of 0 ms closes with every message, so this short run shows one record a message.
        ((PortParameter) alarm.getAttribute("Slide Window Time")).setExpression("0");

        // The earlier record of each pair goes to Firstinput and the later one to Secondinput.
        model.connect(sensors.previous, port(op1to6, "Firstinput"));
        model.connect(sensors.current, port(op1to6, "Secondinput"));
        model.connect(port(op1to6, "output"), op1to6Display.input);
        model.connect(op1to6Display.output, port(op7to9, "Firstinput"));
        model.connect(port(op7to9, "outputop"), op7to9Display.input);
        model.connect(op7to9Display.output, port(alarm, "input"));
        model.connect(port(alarm, "OutRec"), alarmDisplay.input);

        // Initializing puts SensorRecords back on its first pair. The loop fires at least once, so
        // the file needs at least two records.
        director.initialize();
        do {
            director.fire();
        } while (director.postfire());
    }

    private static TypedIOPort port(Entity actor, String name) {
        return (TypedIOPort) actor.getPort(name);
    }

    /** Sends record i on current and record i-1 on previous, one pair a firing. */
    static class SensorRecords extends TypedAtomicActor {

        SensorRecords(CompositeEntity container, String name, List<RecordToken> records)
                throws IllegalActionException, NameDuplicationException {
            super(container, name);
            previous = new TypedIOPort(this, "previous", false, true);
            current = new TypedIOPort(this, "current", false, true);
            _records = records;
        }

        final TypedIOPort previous;

        final TypedIOPort current;

        @Override
        public void initialize() {
            // This starts at 1, so record 0 is only ever sent as previous. With fewer than two
            // records, the first fire has no current record.
            _next = 1;
        }

        @Override
        public void fire() {
            previous.send(0, _records.get(_next - 1));
            current.send(0, _records.get(_next));
        }

        @Override
        public boolean postfire() {
            // This returns false once record _next does not exist. For example, 3 records give the
            // pairs (0,1) and (1,2) and then stop.
            return ++_next < _records.size();
        }

        private final List<RecordToken> _records;

        private int _next;
    }

    /** Prints each token it receives, and passes it on. */
    static class Display extends Transformer {

        Display(CompositeEntity container, String name) throws IllegalActionException, NameDuplicationException {
            super(container, name);
        }

        @Override
        public void fire() throws IllegalActionException {
            // Every waiting token is drained, so none is held over to a later iteration.
            while (input.hasToken(0)) {
                Token token = input.get(0);
                System.out.println(getName() + ": " + token);
                output.send(0, token);
            }
        }
    }
}

/*
 * Sets up StateDuration with label lists for sensors s05 and s06 (edge, timestamp, on time, off
 * time, start), feeds it edge records and collects OutRec. The tests expect the first sighting of
 * a sensor to be stored only. Each later change of state adds that sensor's on and off durations
 * and its start time to one output record. A message with no change sends nothing.
 */
package org.calviro.q2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testsupport.Host.record;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ptolemy.data.IntToken;
import ptolemy.data.LongToken;
import ptolemy.data.Token;
import testsupport.Host;

class StateDurationTest {

    private Host host;
    private Host.Source input;
    private List<Token> output;

    @BeforeEach
    void model() throws Exception {
        host = new Host();
        input = host.source("input");
        StateDuration duration = new StateDuration(host.model, "duration");
        Host.set(duration, "Input Edges", "s05_edge s06_edge");
        Host.set(duration, "Input Timestamp", "s05_ts s06_ts");
        Host.set(duration, "Output DtOn", "s05_on s06_on");
        Host.set(duration, "Output DtOff", "s05_off s06_off");
        Host.set(duration, "Output timestamps", "s05_start s06_start");
        host.connect(input, duration, "input");
        output = host.sink(duration, "OutRec");
    }

    /**
     * Builds one message carrying both sensors; the int edge is the state and the long ts is its
     * time.
     */
    private static Token edges(int s05, long s05ts, int s06, long s06ts) throws Exception {
        return record("s05_edge", new IntToken(s05), "s05_ts", new LongToken(s05ts), "s06_edge", new IntToken(s06),
                "s06_ts", new LongToken(s06ts));
    }

    @Test
    void sendsTheDurationsOfEachEdgeThatChangedState() throws Exception {
        // In the second message s05 goes from 0 to 1 at 1500, giving off 500 (1500 − 1000), on 0
        // and start 1000. s06 goes from 1 to 0 at 1800, giving on 800 (1800 − 1000) and off 0.
        // Both changes arrive in one record.
        input.push(edges(0, 1000, 1, 1000), edges(1, 1500, 0, 1800));
        host.run(2);
        assertEquals(List.of(record("s05_on", new LongToken(0), "s05_off", new LongToken(500), "s05_start",
                new LongToken(1000), "s06_on", new LongToken(800), "s06_off", new LongToken(0), "s06_start",
                new LongToken(1000))), output);
    }

    @Test
    void aFirstSightingOnlyStoresAndAnUnchangedStateSendsNothing() throws Exception {
        input.push(edges(1, 1000, 0, 1000), edges(1, 1200, 0, 1300), edges(0, 1700, 0, 1400),
                record("s06_edge", new IntToken(1), "s06_ts", new LongToken(2000)));
        // Trace: s05 goes 1→0 at 1700, giving on 700 (1700 − 1000). s06 goes 0→1 at 2000, giving
        // off 1000 (2000 − 1000). Both start times stay 1000.
        host.run(4);
        // The unchanged records left the stored start times alone; the record without s05 left s05 alone.
        assertEquals(List.of(record("s05_on", new LongToken(700), "s05_off", new LongToken(0), "s05_start",
                new LongToken(1000)), record("s06_on", new LongToken(0), "s06_off", new LongToken(1000), "s06_start",
                new LongToken(1000))), output);
    }
}

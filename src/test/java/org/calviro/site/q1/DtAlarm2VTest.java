/*
 * Sets up DtAlarm2V over a single dt field and its ts, and collects OutRec while the window length
 * comes from Slide Window Time. After the window has passed, the next message is expected to send
 * the minimum and maximum dt with their timestamps. A 0 ms window over single records is expected
 * to send nothing.
 */
package org.calviro.site.q1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testsupport.Host.record;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ptolemy.data.LongToken;
import ptolemy.data.Token;
import testsupport.Host;

class DtAlarm2VTest {

    private Host host;
    private Host.Source input;
    private DtAlarm2V alarm;
    private List<Token> output;

    @BeforeEach
    void model() throws Exception {
        host = new Host();
        input = host.source("input");
        alarm = new DtAlarm2V(host.model, "alarm");
        Host.set(alarm, "s_dt", "dt");
        Host.set(alarm, "s_ts", "ts");
        host.connect(input, alarm, "input");
        output = host.sink(alarm, "OutRec");
    }

    private static Token dt(long dt, long ts) throws Exception {
        return record("dt", new LongToken(dt), "ts", new LongToken(ts));
    }

    @Test
    void theFirstMessageAfterTheWindowSendsTheMinAndMax() throws Exception {
        Host.set(alarm, "Slide Window Time", "500");
        input.push(dt(5, 1), dt(2, 2));
        host.run(2);
        // The window is timed by the wall clock here, so the test sleeps 600 ms, past the 500 ms
        // window, before sending the next message.
        Thread.sleep(600);
        input.push(dt(9, 3));
        host.iterate(1);
        // The minimum 2 at ts 2 comes from the second record. The maximum 9 at ts 3 is the message
        // that closed the window, so that message counts too.
        assertEquals(List.of(record("dt_Min", new LongToken(2), "ts_Min", new LongToken(2), "dt_Max", new LongToken(9),
                "ts_Max", new LongToken(3))), output);
    }

    @Test
    void aWindowOfOneRecordSendsNothing() throws Exception {
        Host.set(alarm, "Slide Window Time", "0");
        input.push(dt(5, 1), dt(2, 2));
        host.run(2);
        // DtAlarm in the test below sends a record for each one-record window, but DtAlarm2V is
        // expected to send none.
        assertEquals(List.of(), output);
    }
}

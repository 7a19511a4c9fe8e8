/*
 * Sets up DtAlarm over two pairs of fields, dtA/tsA and dtB/tsB, and collects OutRec. Once the
 * window closes, the next message is expected to send the minimum and maximum of each dt with the
 * ts it came with. A pair absent from every record in the window is left out of the output.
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

class DtAlarmTest {

    private Host host;
    private Host.Source input;
    private DtAlarm alarm;
    private List<Token> output;

    @BeforeEach
    void model() throws Exception {
        host = new Host();
        input = host.source("input");
        alarm = new DtAlarm(host.model, "alarm");
        Host.set(alarm, "s_dt", "dtA dtB");
        Host.set(alarm, "s_ts", "tsA tsB");
        host.connect(input, alarm, "input");
        output = host.sink(alarm, "OutRec");
    }

    /**
     * Names the values in order dtA, tsA, dtB, tsB, so two values give a record of pair A only;
     * for example, dts(9, 3) is {dtA: 9, tsA: 3}. More than four values run past the names array.
     */
    static Token dts(long... dtAndTsPairs) throws Exception {
        String[] names = { "dtA", "tsA", "dtB", "tsB" };
        Object[] fields = new Object[2 * dtAndTsPairs.length];
        for (int i = 0; i < dtAndTsPairs.length; i++) {
            fields[2 * i] = names[i];
            fields[2 * i + 1] = new LongToken(dtAndTsPairs[i]);
        }
        return record(fields);
    }

    @Test
    void theFirstMessageAfterTheWindowSendsTheMinAndMaxOfEachDt() throws Exception {
        Host.set(alarm, "Slide Window Time", "500");
        input.push(dts(5, 1, 10, 1), dts(2, 2, 10, 2), dts(9, 3));
        host.run(3);
        // All three records arrive inside the 500 ms window, so nothing is sent yet.
        assertEquals(List.of(), output);
        Thread.sleep(600);
        input.push(dts(4, 4, 7, 4));
        host.iterate(1);
        // For pair B the values are 10@1, 10@2 and 7@4. The minimum 7@4 is the closing message
        // itself, and the tie at 10 keeps ts 2, the later record. For pair A the values are 5, 2,
        // 9 and 4, giving minimum 2@2 and maximum 9@3.
        assertEquals(List.of(record("dtA_Min", new LongToken(2), "tsA_Min", new LongToken(2), "dtA_Max",
                new LongToken(9), "tsA_Max", new LongToken(3), "dtB_Min", new LongToken(7), "tsB_Min", new LongToken(4),
                "dtB_Max", new LongToken(10), "tsB_Max", new LongToken(2))), output);
    }

    @Test
    void eachClosedWindowStartsTheNextOneEmpty() throws Exception {
        Host.set(alarm, "Slide Window Time", "0");
        input.push(dts(5, 1, 8, 1), dts(3, 2));
        host.run(2);
        // With a 0 ms window each message closes its own window, so minimum equals maximum. The
        // second record lacks pair B and its output has pair A only, so B's earlier values did not
        // carry over.
        assertEquals(List.of(record("dtA_Min", new LongToken(5), "tsA_Min",
                new LongToken(1), "dtA_Max", new LongToken(5), "tsA_Max", new LongToken(1), "dtB_Min", new LongToken(8),
                "tsB_Min", new LongToken(1), "dtB_Max", new LongToken(8), "tsB_Max", new LongToken(1)),
                record("dtA_Min", new LongToken(3), "tsA_Min", new LongToken(2), "dtA_Max", new LongToken(3), "tsA_Max",
                        new LongToken(2))), output);
    }
}

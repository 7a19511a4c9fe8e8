/*
 * Chains Debs2012_1to6_Op into Debs2012_7to9_Op and checks that the second pairs each joined
 * record with the one before it. The result is a 17-field record with three dt/ts pairs, the ids
 * and message indexes of both joined records, its own count and the last receive time.
 */
package org.torvaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.torvaza.Debs2012_1to6_OpTest.sensor;

import java.util.List;

import org.junit.jupiter.api.Test;

import ptolemy.data.LongToken;
import ptolemy.data.RecordToken;
import ptolemy.data.Token;
import testsupport.Host;

class Debs2012_7to9_OpTest {

    @Test
    void pairsEachRecordOfTheFirstOperatorWithThePreviousOne() throws Exception {
        Host host = new Host();
        Host.Source first = host.source("first");
        Host.Source second = host.source("second");
        Debs2012_1to6_Op op1to6 = new Debs2012_1to6_Op(host.model, "op1to6");
        Debs2012_7to9_Op op7to9 = new Debs2012_7to9_Op(host.model, "op7to9");
        host.connect(first, op1to6, "Firstinput");
        host.connect(second, op1to6, "Secondinput");
        host.model.connect(Host.port(op1to6, "output"), Host.port(op7to9, "Firstinput"));
        List<Token> output = host.sink(op7to9, "outputop");

        first.push(sensor(1000, 1, 0, 0, 0, 0, 0, 0), sensor(1250, 2, 1, 1, 1, 0, 0, 0));
        second.push(sensor(1250, 2, 1, 1, 1, 0, 0, 0), sensor(1600, 3, 1, 1, 1, 1, 1, 1));
        // Iteration 1 joins the records at ts 1000 and 1250, and Debs2012_7to9_Op only stores that
        // result; iteration 2 joins 1250 with 1600.
        host.run(1);
        // The first record is only stored.
        assertEquals(List.of(), output);
        host.iterate(1);

        assertEquals(1, output.size());
        RecordToken pair = (RecordToken) output.get(0);
        assertEquals(17, pair.labelSet().size());
        for (String dt : List.of("s58", "s69", "s710")) {
            // Each dt is 350, which is 1600 − 1250, and each ts is 1600, the later joined record's
            // time.
            assertEquals(new LongToken(350), pair.get(dt + "_dt"));
            assertEquals(new LongToken(1600), pair.get(dt + "_ts"));
        }
        assertEquals(new LongToken(1), pair.get("op1to6_1_id"));
        assertEquals(new LongToken(2), pair.get("op1to6_2_id"));
        assertEquals(new LongToken(2), pair.get("op7to9_id"));
        // The first joined record came from messages 1 and 2, and the second from messages 2 and
        // 3.
        assertEquals(new LongToken(1), pair.get("op6_1_msg1"));
        assertEquals(new LongToken(2), pair.get("op6_1_msg2"));
        assertEquals(new LongToken(2), pair.get("op6_2_msg1"));
        assertEquals(new LongToken(3), pair.get("op6_2_msg2"));
        // 1605 is the receive time of the message at ts 1600, that is ts + 5.
        assertEquals(new LongToken(1605), pair.get("last_msg_rcvt"));
    }
}

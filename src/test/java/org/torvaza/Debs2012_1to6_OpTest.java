/*
 * Checks that Debs2012_1to6_Op joins one record from Firstinput with one from Secondinput into a
 * 20-field record. The record holds an edge and a ts for each sensor 05 to 10, the index, receive
 * time and original ts of both messages, and a running op1to6_index. A record that waits on only
 * one input sends nothing until its partner arrives.
 */
package org.torvaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testsupport.Host.record;

import java.util.List;

import org.junit.jupiter.api.Test;

import ptolemy.data.IntToken;
import ptolemy.data.LongToken;
import ptolemy.data.RecordToken;
import ptolemy.data.Token;
import testsupport.Host;

class Debs2012_1to6_OpTest {

    /** A sensor record as the DEBS 2012 source sends it: rcv_ts is ts + 5. */
    static Token sensor(long ts, long index, int... bm05to10) throws Exception {
        // The null slots at positions 7, 9, …, 17 are filled by the loop below. At least six bm
        // values are needed, and any extra values are ignored.
        Object[] fields = { "ts", new LongToken(ts), "index", new LongToken(index), "rcv_ts", new LongToken(ts + 5),
                "bm05", null, "bm06", null, "bm07", null, "bm08", null, "bm09", null, "bm10", null };
        for (int i = 0; i < 6; i++) {
            fields[7 + 2 * i] = new IntToken(bm05to10[i]);
        }
        return record(fields);
    }

    @Test
    void joinsOneRecordOfEachInputIntoTwentyFields() throws Exception {
        Host host = new Host();
        Host.Source first = host.source("first");
        Host.Source second = host.source("second");
        Debs2012_1to6_Op op = new Debs2012_1to6_Op(host.model, "op1to6");
        host.connect(first, op, "Firstinput");
        host.connect(second, op, "Secondinput");
        List<Token> output = host.sink(op, "output");

        first.push(sensor(1000, 1, 0, 1, 0, 1, 1, 0), sensor(2000, 2, 1, 1, 1, 1, 1, 1));
        // Iteration 1 joins the first record of each input. In iteration 2 the second Firstinput
        // record finds no partner and waits.
        second.push(sensor(2000, 2, 1, 1, 1, 1, 1, 1));
        host.run(2);
        // A record waiting on one input alone sends nothing.
        assertEquals(1, output.size());
        // The new Secondinput record pairs with the record left waiting, giving the second output.
        second.push(sensor(3000, 3, 0, 0, 0, 0, 0, 0));
        host.iterate(1);

        RecordToken joined = (RecordToken) output.get(0);
        assertEquals(20, joined.labelSet().size());
        for (String sensor : List.of("05", "06", "07", "08", "09", "10")) {
            // The first message has bm05 to bm10 as 0,1,0,1,1,0 and the second has all 1, yet
            // every edge is expected to be 1 with ts 2000, the second message's values. Likewise
            // output 1, whose second message is all 0, has s05_edge 0.
            assertEquals(new IntToken(1), joined.get("s" + sensor + "_edge"));
            assertEquals(new LongToken(2000), joined.get("s" + sensor + "_ts"));
        }
        assertEquals(new LongToken(1), joined.get("msg1_index"));
        assertEquals(new LongToken(2), joined.get("msg2_index"));
        // The receive times are ts + 5 (1005, 2005), as the sensor helper sets them, while org_ts
        // keeps the original ts.
        assertEquals(new LongToken(1005), joined.get("msg1_rcv_ts"));
        assertEquals(new LongToken(2005), joined.get("msg2_rcv_ts"));
        assertEquals(new LongToken(1000), joined.get("msg1_org_ts"));
        assertEquals(new LongToken(2000), joined.get("msg2_org_ts"));
        // op1to6_index counts joined records from 1.
        assertEquals(new LongToken(1), joined.get("op1to6_index"));
        assertEquals(new LongToken(2), ((RecordToken) output.get(1)).get("op1to6_index"));
        assertEquals(new IntToken(0), ((RecordToken) output.get(1)).get("s05_edge"));
    }
}

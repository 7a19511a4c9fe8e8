/*
 * Builds a RecordValueExtractor that reads the field count from records on recordin and takes
 * booleans on reset, and collects what it sends on output. The tests expect an int field to be
 * sent as a long, a record without the field to repeat the last value, a true reset to send 0, and
 * a false reset to send nothing.
 */
package org.calviro.new2019;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testsupport.Host.record;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ptolemy.data.BooleanToken;
import ptolemy.data.IntToken;
import ptolemy.data.LongToken;
import ptolemy.data.Token;
import testsupport.Host;

class RecordValueExtractorTest {

    private Host host;
    private Host.Source records;
    private Host.Source reset;
    private List<Token> output;

    @BeforeEach
    void model() throws Exception {
        host = new Host();
        records = host.source("records");
        reset = host.source("reset");
        RecordValueExtractor extractor = new RecordValueExtractor(host.model, "extractor");
        // The parameter name ends in a space, and Host.set looks it up by exact name, so it has to
        // match the actor's attribute as written.
        Host.set(extractor, "Field name ", "count");
        host.connect(records, extractor, "recordin");
        host.connect(reset, extractor, "reset");
        output = host.sink(extractor, "output");
    }

    @Test
    void sendsTheFieldOfEachRecordAsALong() throws Exception {
        records.push(record("count", new LongToken(42)), record("count", new IntToken(7), "other", new IntToken(1)));
        host.run(2);
        assertEquals(List.of(new LongToken(42), new LongToken(7)), output);
    }

    @Test
    void aRecordWithoutTheFieldSendsTheLastValueAgain() throws Exception {
        records.push(record("count", new LongToken(5)), record("other", new LongToken(9)));
        // Three iterations but only two queued records: the third sends nothing, so the two
        // expected tokens are 5 for the first record and 5 again for the record without count.
        host.run(3);
        assertEquals(List.of(new LongToken(5), new LongToken(5)), output);
    }

    @Test
    void aTrueResetSendsZeroOverARecordAndAFalseOneSendsNothing() throws Exception {
        records.push(record("count", new LongToken(9)));
        host.run(1);
        records.push(record("count", new LongToken(3)));
        reset.push(BooleanToken.TRUE);
        // The record 3 and the true reset arrive in the same iteration, and the expected output is
        // 0, not 3. The later record without count then repeats that 0, because the state carries
        // over: iterate does not reinitialize.
        host.iterate(1);
        reset.push(BooleanToken.FALSE);
        host.iterate(1);
        records.push(record("other", new LongToken(1)));
        host.iterate(1);
        assertEquals(List.of(new LongToken(9), new LongToken(0), new LongToken(0)), output);
    }
}

/*
 * Checks that SeqElementsToArray sends each ten tokens from channel 0 of its input as one
 * ArrayToken. A clone in its own model is expected to keep a separate group, and a new run to drop
 * an unfinished group. While any connected channel is empty, nothing is sent.
 */
package org.torvaza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import ptolemy.data.ArrayToken;
import ptolemy.data.IntToken;
import ptolemy.data.Token;
import ptolemy.kernel.util.Workspace;
import testsupport.Host;

class SeqElementsToArrayTest {

    /**
     * Half-open range: ints(0, 10) is 0 to 9.
     */
    private static Token[] ints(int from, int to) {
        return IntStream.range(from, to).mapToObj(IntToken::new).toArray(Token[]::new);
    }

    @Test
    void sendsEveryTenTokensOfChannelZeroAsOneArrayEachRunAndSoDoesAClone() throws Exception {
        Host host = new Host();
        Host.Source source = host.source("source");
        SeqElementsToArray collector = new SeqElementsToArray(host.model, "collector");
        host.connect(source, collector, "input");
        List<Token> output = host.sink(collector, "output");

        // A clone, as the host makes one from a library or by copy and paste, runs beside the original.
        Host other = new Host();
        Host.Source otherSource = other.source("source");
        // The clone is made in a fresh workspace and then moved into the other host's model, so
        // that director fires it.
        SeqElementsToArray clone = (SeqElementsToArray) collector.clone(new Workspace());
        clone.setContainer(other.model);
        other.connect(otherSource, clone, "input");
        List<Token> cloneOutput = other.sink(clone, "output");

        source.push(ints(0, 23));
        otherSource.push(ints(100, 110));
        // run(0) only initializes; the loop then gives each source 23 firings, one token each.
        host.run(0);
        other.run(0);
        for (int i = 0; i < 23; i++) {
            host.iterate(1);
            other.iterate(1);
        }
        // 23 tokens make two arrays, 0–9 and 10–19, and leave 20 to 22 pending. The clone's ten
        // tokens form one array of its own, unmixed with the original's.
        assertEquals(List.of(new ArrayToken(null, ints(0, 10)), new ArrayToken(null, ints(10, 20))), output);
        assertEquals(List.of(new ArrayToken(null, ints(100, 110))), cloneOutput);

        // The next run drops the three tokens that the last run left, and starts its group from empty.
        source.push(ints(30, 40));
        // run initializes again before the ten iterations.
        host.run(10);
        assertEquals(new ArrayToken(null, ints(30, 40)), output.get(2));
    }

    @Test
    void firesOnlyWhenEveryConnectedChannelHoldsAToken() throws Exception {
        Host host = new Host();
        Host.Source zero = host.source("zero");
        Host.Source one = host.source("one");
        SeqElementsToArray collector = new SeqElementsToArray(host.model, "collector");
        host.connect(zero, collector, "input");
        host.connect(one, collector, "input");
        List<Token> output = host.sink(collector, "output");
        zero.push(ints(0, 10));
        // Channel 0's ten tokens all arrive, but channel 1 is empty, so nothing is sent.
        host.run(10);
        assertEquals(List.of(), output);
        one.push(new IntToken(50));
        host.iterate(10);
        // After 50 arrives on channel 1, exactly one array is expected, holding channel 0's ten
        // tokens, with 50 not among them.
        assertEquals(List.of(new ArrayToken(null, ints(0, 10))), output);
    }
}

/*
 * Runs GetEnvParameters once with username ada and expects one string built from the username and
 * the JAVA_HOME environment value. When JAVA_HOME is unset, System.getenv gives null and the
 * expected text contains "null".
 */
package org.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import ptolemy.data.StringToken;
import ptolemy.data.Token;
import testsupport.Host;

class GetEnvParametersTest {

    @Test
    void greetsTheUserWithJavaHome() throws Exception {
        Host host = new Host();
        GetEnvParameters greeter = new GetEnvParameters(host.model, "greeter");
        greeter.username.setToken(new StringToken("ada"));
        List<Token> output = host.sink(greeter, "output");
        host.run(1);
        assertEquals(List.of(new StringToken("Hello ada env: " + System.getenv("JAVA_HOME") + " !")), output);
    }
}

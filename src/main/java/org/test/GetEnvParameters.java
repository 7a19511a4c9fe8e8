/*
 * An actor that, on each firing, reads the username parameter and the JAVA_HOME environment
 * variable, prints that variable, and sends a greeting string built from both on output channel 0.
 */
package org.test;

import ptolemy.actor.lib.LimitedFiringSource;
import ptolemy.data.StringToken;
import ptolemy.data.expr.Parameter;
import ptolemy.data.type.BaseType;
import ptolemy.kernel.CompositeEntity;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;

public class GetEnvParameters extends LimitedFiringSource{
      
       public Parameter username;

    public GetEnvParameters(CompositeEntity container, String name) throws NameDuplicationException, IllegalActionException {
          super(container, name);
        // Declares string output to match the StringToken sent in fire.
        output.setTypeEquals(BaseType.STRING);
        
        //add parameter 
       username = new Parameter(this, "username", new StringToken(""));
    
        
    }
      
    
    @Override
    public void fire() throws IllegalActionException {
        super.fire();
        //get username
         String usernameStr = ((StringToken) username.getToken()).stringValue();
         
         System.out.println("JAVA_HOME Value:- " + System.getenv("JAVA_HOME"));
         // String.valueOf turns an unset variable (null) into the text "null".
         String envVar = String.valueOf(System.getenv("JAVA_HOME"));
         // For example, username "x" with JAVA_HOME unset sends "Hello x env: null !".
         output.send(0, new StringToken("Hello " + usernameStr +" env: " + envVar+ " !"));
       
    }
    
}

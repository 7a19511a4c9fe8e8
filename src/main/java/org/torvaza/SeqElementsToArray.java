package org.torvaza;

import ptolemy.actor.lib.Transformer;
import ptolemy.data.ArrayToken;
import ptolemy.data.Token;
import ptolemy.data.type.ArrayType;
import ptolemy.kernel.CompositeEntity;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.InternalErrorException;
import ptolemy.kernel.util.NameDuplicationException;
import ptolemy.kernel.util.Workspace;

/**
 * Collects tokens from the first input channel and sends them
 * as arrays of ten elements.
 */
public class SeqElementsToArray extends Transformer {
    private int arrSize;
    private int arrloop;
    private Token[] ArrayVal;
    
    /** Create a new instance.
     *  @param container Container of the actor.
     *  @param name Name of the actor.
     */
    public SeqElementsToArray(CompositeEntity container, String name)
            throws NameDuplicationException, IllegalActionException {
        super(container, name);
        // The output type is tied to an array of the input's element type, so downstream actors
        // see arrays of whatever the input carries.
        output.setTypeAtLeast(ArrayType.arrayOf(input));
        input.setMultiport(true);
        this.arrSize = 10;
        this.arrloop = 0;
        ArrayVal = new Token[this.arrSize];
       _attachText("_iconDescription", "<svg>\n" +
                "<polygon points=\"-15,-15 15,15 15,-15 -15,15\" "
                + "style=\"fill:white\"/>\n"
                + "</svg>\n");
    }

    @Override
    public Object clone(final Workspace workspace)
            throws CloneNotSupportedException {
        SeqElementsToArray newObject = (SeqElementsToArray) super.clone(workspace);
        // The clone collects into a buffer of its own, not the original's.
        newObject.ArrayVal = new Token[newObject.arrSize];
        try {
            // Type constraints are not carried over by cloning, so the clone must relate its own
            // output to its own input.
            newObject.output.setTypeAtLeast(ArrayType.arrayOf(newObject.input));
        } catch (IllegalActionException ex) {
            // Should not occur.
            throw new InternalErrorException(ex);
        }
        return newObject;
    }

    /** Start each run with an empty collection, so no tokens of an earlier run are sent.
     *  @exception IllegalActionException If the base class throws it.
     */
    @Override
    public void initialize() throws IllegalActionException {
        super.initialize();
        arrloop = 0;
        ArrayVal = new Token[this.arrSize];
    }

    /** Read one token from the first input channel and store it.
     *  Once ten tokens have been collected, print them and send
     *  them as an ArrayToken, then start a new collection.
     *  @exception IllegalActionException If there is no director.
     */
    @Override
    public void fire() throws IllegalActionException {
        super.fire();
        // With no token the count is left unchanged, so a partial group persists across firings.
        if (input.hasToken(0)) {    
                //get input values
                ArrayVal[arrloop] = input.get(0);                
                arrloop++;
                if(arrloop==arrSize){
                      // A fresh array is sent so later collections never share storage with a
                      // token already sent.
                      Token[] valueArray = new Token[arrSize];
                      for(int i=0;i<arrSize;i++){
                          System.out.println(ArrayVal[i]);
                          valueArray[i] = ArrayVal[i];
                      }
                      System.out.println("------------");
                      
                     output.send(0, new ArrayToken(input.getType(), valueArray));
                     // Resetting the count and buffer together starts the next group of ten from
                     // empty.
                     arrloop = 0;
                     ArrayVal = new Token[this.arrSize];                   
                }
               
               
        } 
    }

    @Override
    public boolean prefire() throws IllegalActionException {
         
        // Firing waits until every connected channel has a token, even though only channel zero is
        // read.
        for (int i = 0; i < input.getWidth(); i++) {
            if (!input.hasToken(i)) {
                return false;
            }
        }
        return super.prefire();
    }
}

package org.calviro.new2019;

import ptolemy.actor.TypedAtomicActor;
import ptolemy.actor.TypedIOPort;
import ptolemy.actor.parameters.PortParameter;
import ptolemy.data.BooleanToken;
import ptolemy.data.LongToken;
import ptolemy.data.RecordToken;
import ptolemy.data.StringToken;
import ptolemy.data.expr.Parameter;
import ptolemy.data.expr.SingletonParameter;
import ptolemy.data.type.BaseType;
import ptolemy.kernel.CompositeEntity;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;
import ptolemy.kernel.util.StringAttribute;

/**
 * Extracts the value of a configured field from each incoming record and outputs it as a long. If the field is
 * missing, the last value is output again. A true token on the <i>reset</i> input port sets the value to zero.
 * 
 */
public class RecordValueExtractor extends TypedAtomicActor {

    /**
     * Construct an actor with the given container and name.
     * 
     * @param container
     *            The container.
     * @param name
     *            The name of this actor within the container.
     * @exception IllegalActionException
     *                If the actor cannot be contained by the proposed container.
     * @exception NameDuplicationException
     *                If the container already has an actor with this name.
     */
    public RecordValueExtractor(CompositeEntity container, String name)
            throws NameDuplicationException, IllegalActionException {
	super(container, name);

	// record input
	recordin = new TypedIOPort(this, "recordin", true, false);
	this.recordin.setTypeEquals(BaseType.RECORD);
	new Parameter(this.recordin, "_showName", BooleanToken.TRUE);

	// output
	this.output = new TypedIOPort(this, "output", false, true);
	this.output.setTypeEquals(BaseType.LONG);

	// reset
	this.reset = new TypedIOPort(this, "reset", true, false);
	this.reset.setTypeEquals(BaseType.BOOLEAN);
	new SingletonParameter(this.reset, "_showName").setToken(BooleanToken.TRUE);
	final StringAttribute cardinal = new StringAttribute(this.reset, "_cardinal");
	cardinal.setExpression("SOUTH");

	FieldName = new PortParameter(this, "Field name ");
	FieldName.setStringMode(true);
	FieldName.setTypeEquals(BaseType.STRING);
	FieldName.getPort().setTypeEquals(BaseType.STRING);
    }

    ///////////////////////////////////////////////////////////////////
    ////                         ports and parameters              ////

    /**
     * The input records from which the field value is extracted.
     */
    public TypedIOPort recordin;

    /**
     * The output of this actor, which is the extracted field value.
     */
    public TypedIOPort output;

    /**
     * If a true token appears on the reset port, then the value is reset to zero.
     */
    public TypedIOPort reset;

    /**
     * Field name
     */
    private PortParameter FieldName;
    private String _fieldname;

    ///////////////////////////////////////////////////////////////////
    ////                         public methods ////

    /**
     * Read the configured field from each input record and send its value to the output. If there is a true token on
     * the reset input port, the value is reset to zero and sent.
     * 
     * @exception IllegalActionException
     *                If reading or sending tokens fails.
     */
    @Override
    public void fire() throws IllegalActionException {

	super.fire();
	// Start from the value kept at the last postfire, so a firing with no usable field and no
	// reset resends the previous value rather than zero.
	_latestValue = _value;

	boolean consumed = false;
	// Every connected channel is read. When several carry records in one firing, the last channel
	// holding the field wins.
	for (int i = 0; i < this.recordin.getWidth(); i++) {
	    if (this.recordin.hasToken(i)) {

		final RecordToken in_record = (RecordToken) this.recordin.get(i);

		// A record without the field still counts as consumed, so the previous value is output
		// again instead of nothing.
		if (in_record.get(_fieldname) == null) {
		    System.out.println("No such field in record: " + _fieldname);
		} else {

		    // The token's text form is parsed after stripping every "L". A long token prints as,
		    // for example, "42L" and gives 42, and an int token "42" also gives 42. Any
		    // non-numeric text throws NumberFormatException.
		    this._latestValue = Long.valueOf(in_record.get(_fieldname).toString().replace("L", ""));
		}

		consumed = true;
	    }
	}
	// Reset is checked after the records, so a true reset in the same firing overrides any
	// extracted value and outputs 0.
	if (this.reset.getWidth() > 0) {
	    if (this.reset.hasToken(0)) {
		// A false token on reset is consumed but neither changes the value nor by itself causes an
		// output.
		if (((BooleanToken) this.reset.get(0)).booleanValue()) {
		    this._latestValue = 0;
		    consumed = true;
		}
	    }
	}

	// Output happens only when a record or a true reset arrived, so idle firings send nothing.
	if (consumed) {

	    this.output.send(0, new LongToken(this._latestValue));
	}
    }

    /**
     * Clear the value and read the field name to prepare for a new execution.
     * 
     * @exception IllegalActionException
     *                If the superclass throws it.
     */
    @Override
    public void initialize() throws IllegalActionException {
	super.initialize();
	this._value = 0;
	// The field name is read once per execution, so changes to the port parameter during a run are
	// not seen.
	_fieldname = ((StringToken) this.FieldName.getToken()).stringValue();
    }

    /**
     * Keep the latest value for the next iteration, and return true, indicating that the actor is ready to be fired
     * again.
     * 
     * @return True if the actor is ready to be fired again.
     * @exception IllegalActionException
     *                If the superclass throws it.
     */
    @Override
    public boolean postfire() throws IllegalActionException {
	// The value is committed only in postfire, so a firing that is repeated without postfire
	// starts again from the committed value.
	this._value = this._latestValue;
	return super.postfire();
    }

    ///////////////////////////////////////////////////////////////////
    ////                         private variables ////

    /**
     * The current value.
     */
    private long _value = 0;
    private long _latestValue = 0;

}

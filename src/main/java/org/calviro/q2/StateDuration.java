package org.calviro.q2;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ptolemy.actor.TypedIOPort;
import ptolemy.actor.lib.LimitedFiringSource;
import ptolemy.actor.parameters.PortParameter;
import ptolemy.data.BooleanToken;
import ptolemy.data.DoubleToken;
import ptolemy.data.FloatToken;
import ptolemy.data.IntToken;
import ptolemy.data.LongToken;
import ptolemy.data.RecordToken;
import ptolemy.data.StringToken;
import ptolemy.data.Token;
import ptolemy.data.type.BaseType;
import ptolemy.kernel.CompositeEntity;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;

/*For every configured edge, measures how long the edge stayed in state 1 (dtOn) or state 0 (dtOff) when its state changes, and outputs these durations with the timestamp at which the state began.*/
public class StateDuration extends LimitedFiringSource {

	TypedIOPort input;
	TypedIOPort OutRec;

	/**
	 * These fields are static, so every StateDuration instance shares the same last-seen values,
	 * configuration and pending result. A second instance constructed later resets them for all of
	 * them.
	 */
	private static HashMap<String, Object> dbMap;
	private static boolean checkCallProp;
	private static HashMap<String, Object> finalMap;
	private static RecordToken resultRec;

	private static PortParameter inEdges;// edges used to assign for every state transition
	private static String[] ArrayinEdges;

	private static PortParameter inTS;// inputs timestamp corresponding to the edges
	private static String[] ArrayinTS;

	private static PortParameter outDtOn;// output field names for the duration of state 1
	private static String[] ArrayOutDtOn;

	private static PortParameter outDtOff;// output field names for the duration of state 0
	private static String[] ArrayOutDtOff;

	private static PortParameter outTS;// output timestamps corresponding to corresponding on time and off time
	private static String[] ArrayOutTS;

	///////////////////////////////////
	/**
	 * 
	 * @param container
	 *                      Container of this actor.
	 * @param name
	 *                      Name of this actor.
	 * @exception NameDuplicationException
	 *                                         If the container not a
	 *                                         CompositeActor and the name
	 *                                         collides with an entity in the
	 *                                         container.
	 * @exception IllegalActionException
	 *                                         If the entity cannot be contained by
	 *                                         the proposed container.
	 */
	public StateDuration(CompositeEntity container, String name) throws NameDuplicationException,
			IllegalActionException {

		super(container, name);
		// This forces the parameters to be read on the next fire. It is set only here, so later
		// runs reuse the field lists from the first run.
		checkCallProp = true;
		finalMap = new HashMap<String, Object>();

		resultRec = new RecordToken();

		input = new TypedIOPort(this, "input", true, false);
		input.setTypeEquals(BaseType.RECORD);

		OutRec = new TypedIOPort(this, "OutRec", false, true);
		OutRec.setTypeEquals(BaseType.RECORD);

		dbMap = new HashMap<String, Object>();

		// parameter to set the edges which you want to count for them the state
		// duration
		inEdges = new PortParameter(this, "Input Edges");
		inEdges.setStringMode(true);
		inEdges.setTypeEquals(BaseType.STRING);
		inEdges.getPort().setTypeEquals(BaseType.STRING);

		// parameter to set the timestamp fields corresponding to the edges
		inTS = new PortParameter(this, "Input Timestamp");
		inTS.setStringMode(true);
		inTS.setTypeEquals(BaseType.STRING);
		inTS.getPort().setTypeEquals(BaseType.STRING);

		// DtOn parameter
		outDtOn = new PortParameter(this, "Output DtOn");
		outDtOn.setStringMode(true);
		outDtOn.setTypeEquals(BaseType.STRING);
		outDtOn.getPort().setTypeEquals(BaseType.STRING);

		// DtOff parameter
		outDtOff = new PortParameter(this, "Output DtOff");
		outDtOff.setStringMode(true);
		outDtOff.setTypeEquals(BaseType.STRING);
		outDtOff.getPort().setTypeEquals(BaseType.STRING);

		// Output timestamp parameter
		outTS = new PortParameter(this, "Output timestamps");
		outTS.setStringMode(true);
		outTS.setTypeEquals(BaseType.STRING);
		outTS.getPort().setTypeEquals(BaseType.STRING);
	}

	/**
	 * This method reads the port parameters once in the execution, then computes
	 * the state durations from the input message.
	 *
	 * @exception IllegalActionException
	 *                                       If the base class throws it.
	 */
	@Override
	public void fire() throws IllegalActionException {
		super.fire();
		// read the parameters on the first firing
		if (checkCallProp) {
			// The five field lists are matched by index. Edge i uses input timestamp i and writes
			// output names i, so all lists need at least as many entries as the edge list.
			callProp(checkCallProp);
		}
		if (input.hasToken(0)) {

			RecordToken newRec = (RecordToken) input.get(0);

			// This sets resultRec to null when no edge changed state, and that null suppresses the
			// send below.
			GetTotalStateDuration(newRec);

			// Only a record holding at least one transition is sent. An input that changes no
			// state produces no output.
			if (resultRec == null) {
				resultRec = new RecordToken();
			} else {
				OutRec.send(0, resultRec);
				resultRec = new RecordToken();
			}

		}

	}

//store all fields of the record as the last received values

	private void updateDbMap(RecordToken inRec) {

		// The per-edge state and timestamp are kept in dbMap by GetTotalStateDuration, not here.
		Set recordLabels = inRec.labelSet();
		Iterator i = recordLabels.iterator();

		while (i.hasNext()) {

			String name = (String) i.next();
			Token value = inRec.get(name);

			dbMap.put(name, value);
		}
	}

	private boolean checkFieldindbMap(String name) {

		// A field whose stored value is null counts as absent, the same as a field never seen.
		if (dbMap.get(name) == null) {

			return false;
		}
		return true;

	}

	private Long returnSpacificDuration(String name, RecordToken record) {
		// The timestamps are epoch milliseconds held in tokens. The "L" suffix of a long token's
		// text is removed before parsing.
		Long currentTS = Long.valueOf(record.get(name).toString().replace("L", ""));// current TS
		Long previousTS = Long.valueOf(dbMap.get(name).toString().replace("L", ""));// previous TS

		// get a duration in milliseconds
		Long duration = Instant.ofEpochMilli(previousTS).until(Instant.ofEpochMilli(currentTS), ChronoUnit.MILLIS);

		return duration;

	}

	private void GetTotalStateDuration(RecordToken inRec) throws IllegalActionException {

		int EdgesNumber = ArrayinEdges.length;

		for (int i = 0; i < EdgesNumber; i++) {

			// Records lacking an edge field leave that edge's stored state and timestamp
			// untouched.
			if (inRec.get(ArrayinEdges[i]) != null) {

				if (checkFieldindbMap(ArrayinEdges[i])) {

					// The state is parsed from the token text, so it must be a plain integer such
					// as 0 or 1. A long token ending in "L" would throw NumberFormatException
					// here.
					Integer stateinRec = Integer.parseInt(inRec.get(ArrayinEdges[i]).toString());
					Integer stateindbMap = Integer.parseInt(dbMap.get(ArrayinEdges[i]).toString());

					// if state in rec =0, state in dbMap =1 (that means state from 1 to 0) Add dtOn,
					// off=0 and ts
					if (stateinRec == 0 && stateindbMap == 1) {

						finalMap.put(ArrayOutDtOn[i], new LongToken(returnSpacificDuration(ArrayinTS[i], inRec)));
						finalMap.put(ArrayOutDtOff[i], new LongToken(0L));
						// This takes the stored start timestamp before dbMap is overwritten below,
						// so these two steps must stay in this order.
						finalMap.put(ArrayOutTS[i], dbMap.get(ArrayinTS[i]));
						// update the db
						dbMap.put(ArrayinEdges[i], inRec.get(ArrayinEdges[i]));
						dbMap.put(ArrayinTS[i], inRec.get(ArrayinTS[i]));

					} else if (stateinRec == 1 && stateindbMap == 0) {

						finalMap.put(ArrayOutDtOn[i], new LongToken(0L));
						finalMap.put(ArrayOutDtOff[i], new LongToken(returnSpacificDuration(ArrayinTS[i], inRec)));
						finalMap.put(ArrayOutTS[i], dbMap.get(ArrayinTS[i]));
						// update the db
						dbMap.put(ArrayinEdges[i], inRec.get(ArrayinEdges[i]));
						dbMap.put(ArrayinTS[i], inRec.get(ArrayinTS[i]));

					}
				} else { // if no field in dbMap

					// The first sighting of an edge only stores its state and timestamp. No
					// duration can be output yet.
					dbMap.put(ArrayinEdges[i], inRec.get(ArrayinEdges[i]));
					dbMap.put(ArrayinTS[i], inRec.get(ArrayinTS[i]));

				}
			}

		} // for loop of checking all edges

		// now finalMap has all the fields for the final output
		if (finalMap.size() > 0) {

			// calculate the size of the finalRecord token (Labels and Values)
			int finalRecordSize = finalMap.size();

			String labels[] = new String[finalRecordSize];
			Token values[] = new Token[finalRecordSize];

			// copy all (String, token) pairs into the label and value arrays
			Iterator it = finalMap.entrySet().iterator();
			int iterateRecord = 0;
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry) it.next();

				// insert labels
				labels[iterateRecord] = pair.getKey().toString(); // obtain label

				// insert values
				switch (nameOf(pair.getValue())) {
				case "StringToken":
					values[iterateRecord] = (StringToken) pair.getValue();
					break;

				case "IntToken":
					values[iterateRecord] = (IntToken) pair.getValue();
					break;

				case "LongToken":
					values[iterateRecord] = (LongToken) pair.getValue();
					break;

				case "DoubleToken":
					values[iterateRecord] = (DoubleToken) pair.getValue();
					break;

				case "FloatToken":
					values[iterateRecord] = (FloatToken) pair.getValue();
					break;

				case "BooleanToken":
					values[iterateRecord] = (BooleanToken) pair.getValue();
					break;

				}
				iterateRecord++;

				// Entries are removed as they are copied, which leaves finalMap empty for the next
				// record. The clear below repeats this.
				it.remove();
			}

			resultRec = new RecordToken(labels, values);
			finalMap.clear();

		} else {
			resultRec = null;

		}

	}

	private static String nameOf(Object o) {
		return o.getClass().getSimpleName();
	}

	private void callProp(boolean cont) throws IllegalActionException {

		// Splitting on whitespace lets several names be given in one parameter, for example "a b"
		// becomes ["a","b"]. An empty parameter gives one empty name.
		ArrayinEdges = ((StringToken) inEdges.getToken()).stringValue().trim().split("\\s+");

		ArrayinTS = ((StringToken) inTS.getToken()).stringValue().trim().split("\\s+");

		ArrayOutDtOn = ((StringToken) outDtOn.getToken()).stringValue().trim().split("\\s+");

		ArrayOutDtOff = ((StringToken) outDtOff.getToken()).stringValue().trim().split("\\s+");

		ArrayOutTS = ((StringToken) outTS.getToken()).stringValue().trim().split("\\s+");

		checkCallProp = false;

	}

}

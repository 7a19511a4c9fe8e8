package org.calviro.site.q1;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ptolemy.actor.Director;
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

/**
 * Ptolemy source actor that tracks the min and max of the field named by s_dt, with its s_ts
 * value, over a wall-clock window of Slide Window Time milliseconds, and emits them as one record
 * when the window closes.
 */
public class DtAlarm2V extends LimitedFiringSource {

	TypedIOPort input;
	TypedIOPort OutRec;

	// Will be set to FALSE after calling it first time
	private static boolean checkCallProp;
	// dbMapMinMax holds the min and max dt values and their ts values
	// within the current slide window
	private static HashMap<String, Object> dbMapMinMax;
	// dbMap holds every dt and ts value arrived within the slide window
	private static HashMap<String, Object> dbMap;
	// resultRec the final RecordToken to send to Out
	private static RecordToken resultRec;
	// collect s_dt value via Port parameter
	private PortParameter s_dt;
	private String _s_dt;
	// collect s_ts value via Port parameter
	private PortParameter s_ts; // time stamp
	private String _s_ts;
	// collect user's input on SlideWindowTime via port parameter
	private PortParameter SlideWindowTime;
	// store user's input on SlideWindowTime in milliseconds
	private static Long slidelength;
	// slideEnd = System.currentTimeMillis() + slideWindowTime
	private static Long slideEnd;
	// msgCount to count number of message that arrive in input port
	private static Long msgCount;
	// number of records with a ts value within the slide window
	private static Long ThisDtmsgCount;

	// ---------------- end of parameteres ---------------------//

	public DtAlarm2V(CompositeEntity container, String name)
			throws NameDuplicationException, IllegalActionException {

		super(container, name);

		// These fields are static, so every instance shares them and a second instance's
		// constructor resets the maps of the first.
		checkCallProp = true;
		resultRec = new RecordToken();
		dbMapMinMax = new HashMap<String, Object>();
		dbMap = new HashMap<String, Object>();

		/*** Input /Output****/
		input = new TypedIOPort(this, "input", true, false);
		input.setTypeEquals(BaseType.RECORD);

		OutRec = new TypedIOPort(this, "OutRec", false, true);
		OutRec.setTypeEquals(BaseType.RECORD);

		/*** Parameters (Dt) with input binding****/
		s_dt = new PortParameter(this, "s_dt");
		s_dt.setStringMode(true);
		s_dt.setTypeEquals(BaseType.STRING);
		s_dt.getPort().setTypeEquals(BaseType.STRING);

		/*** Parameters (Ts) with input binding****/
		s_ts = new PortParameter(this, "s_ts");
		s_ts.setStringMode(true);
		s_ts.setTypeEquals(BaseType.STRING);
		s_ts.getPort().setTypeEquals(BaseType.STRING);

		/*** Parameters (SlideWindowTime) with input binding****/
		SlideWindowTime = new PortParameter(this, "Slide Window Time");
		SlideWindowTime.setStringMode(true);
		SlideWindowTime.setTypeEquals(BaseType.STRING);
		SlideWindowTime.getPort().setTypeEquals(BaseType.STRING);
	}

	public void fire() throws IllegalActionException {
		super.fire();
		Director director = getDirector();
		if (director == null) {
			throw new IllegalActionException(this, "No director!");
		}

		// Parameters are read only on the first firing; later changes to s_dt, s_ts or Slide
		// Window Time are not seen.
		if (checkCallProp) {
			callProp(checkCallProp);
		}

		if (input.hasToken(0)) {

			// msgCount counts every input token, including records without the ts field, and only
			// its first value of 1 opens a window.
			msgCount++;
			// set endTime to finish one slide window
			if (msgCount == 1) {
				// The window starts at the wall clock of the first message, not at any record
				// timestamp; with slidelength 5000 and first arrival at 1000, slideEnd is 6000.
				slideEnd = System.currentTimeMillis() + slidelength;
				System.out.println("1) slideEnd: " + slideEnd);
			}

			RecordToken record = (RecordToken) input.get(0);

			/* slide window is still open */
			if (System.currentTimeMillis() < slideEnd) {
				System.out.println("2) currentTimeMillis: "
						+ System.currentTimeMillis());
				System.out.println("2) slideEnd: " + slideEnd);

				// Records lacking the ts or dt field are consumed but neither counted nor stored.
				if (record.get(_s_ts) != null && record.get(_s_dt) != null) {
					ThisDtmsgCount++;
					// we need to check if the dt_value with ts are one of min
					// value between slideWindow during its time if so we get
					// that Ts value
					// if key exists replace else add

					Long inputValueDT = Long.valueOf(record.get(_s_dt)
							.toString().replace("L", ""));
					Long inputValueTS = Long.valueOf(record.get(_s_ts)
							.toString().replace("L", ""));

					// The first stored record seeds both min and max with its own dt and ts.
					if (ThisDtmsgCount == 1) {
						dbMapMinMax.put(_s_dt + "_Min", new LongToken(
								inputValueDT));
						dbMapMinMax.put(_s_ts + "_Min", new LongToken(
								inputValueTS));
						dbMapMinMax.put(_s_dt + "_Max", new LongToken(
								inputValueDT));
						dbMapMinMax.put(_s_ts + "_Max", new LongToken(
								inputValueTS));

						dbMap.put(_s_dt + "_" + ThisDtmsgCount.toString(),
								new LongToken(inputValueDT));
						dbMap.put(_s_ts + "_" + ThisDtmsgCount.toString(),
								new LongToken(inputValueTS));

						System.out.println("1: " + dbMapMinMax);

					} else {

						Long max = Long.valueOf(dbMapMinMax.get(_s_dt + "_Max")
								.toString().replace("L", ""));
						Long min = Long.valueOf(dbMapMinMax.get(_s_dt + "_Min")
								.toString().replace("L", ""));

						// Only a value strictly below max can update min; a value equal to max
						// goes to the else branch and moves the max ts to the latest record.
						if (inputValueDT <= max
								&& inputValueDT.longValue() != max.longValue()) {
							// A value equal to the current min replaces it, so ties keep the ts of
							// the latest record.
							if (inputValueDT < min
									|| inputValueDT.longValue() == min.longValue()) {
								// if value is less than min replace it as the new
								// min
								dbMapMinMax.put(_s_dt + "_Min", new LongToken(
										inputValueDT));
								dbMapMinMax.put(_s_ts + "_Min", new LongToken(
										inputValueTS));
							}
						} else {
							// value is not less than max: it becomes the new max
							dbMapMinMax.put(_s_dt + "_Max", new LongToken(
									inputValueDT));
							dbMapMinMax.put(_s_ts + "_Max", new LongToken(
									inputValueTS));
						}

						// add all values to hash map
						dbMap.put(_s_dt + "_" + ThisDtmsgCount.toString(),
								new LongToken(inputValueDT));
						dbMap.put(_s_ts + "_" + ThisDtmsgCount.toString(),
								new LongToken(inputValueTS));

						System.out.println("2: " + dbMapMinMax);
					}

				}
			} else {
				System.out.println("2) currentTimeMillis: "
						+ System.currentTimeMillis());
				System.out.println("2) slideEnd: " + slideEnd);

				if (record.get(_s_ts) != null && record.get(_s_dt) != null) {
					ThisDtmsgCount++;

					Long inputValueDT = Long.valueOf(record.get(_s_dt)
							.toString().replace("L", ""));
					Long inputValueTS = Long.valueOf(record.get(_s_ts)
							.toString().replace("L", ""));

					if (ThisDtmsgCount == 1) {
						dbMapMinMax.put(_s_dt + "_Min", new LongToken(
								inputValueDT));
						dbMapMinMax.put(_s_ts + "_Min", new LongToken(
								inputValueTS));
						dbMapMinMax.put(_s_dt + "_Max", new LongToken(
								inputValueDT));
						dbMapMinMax.put(_s_ts + "_Max", new LongToken(
								inputValueTS));

						dbMap.put(_s_dt + "_" + ThisDtmsgCount.toString(),
								new LongToken(inputValueDT));
						dbMap.put(_s_ts + "_" + ThisDtmsgCount.toString(),
								new LongToken(inputValueTS));

						System.out.println("3: " + dbMapMinMax);

					} else {

						Long max = Long.valueOf(dbMapMinMax.get(_s_dt + "_Max")
								.toString().replace("L", ""));
						Long min = Long.valueOf(dbMapMinMax.get(_s_dt + "_Min")
								.toString().replace("L", ""));

						if (inputValueDT <= max
								&& inputValueDT.longValue() != max.longValue()) {
							if (inputValueDT < min
									|| inputValueDT.longValue() == min.longValue()) {
								// if value is less than min replace it as the new
								// min
								dbMapMinMax.put(_s_dt + "_Min", new LongToken(
										inputValueDT));
								dbMapMinMax.put(_s_ts + "_Min", new LongToken(
										inputValueTS));
							}
						} else {
							// value is not less than max: it becomes the new max
							dbMapMinMax.put(_s_dt + "_Max", new LongToken(
									inputValueDT));
							dbMapMinMax.put(_s_ts + "_Max", new LongToken(
									inputValueTS));
						}

						// add all values to hash map
						dbMap.put(_s_dt + "_" + ThisDtmsgCount.toString(),
								new LongToken(inputValueDT));
						dbMap.put(_s_ts + "_" + ThisDtmsgCount.toString(),
								new LongToken(inputValueTS));

						System.out.println("4: " + dbMapMinMax);
					}

				}

				// A window holding a single stored record emits nothing; at least two are needed
				// before a result is sent.
				if (ThisDtmsgCount > 1) {
					// slide is over. make a recordToken
					resultRec = new RecordToken();
					// GetFinalRecordToSend writes the static resultRec itself; the argument is
					// only its previous value.
					GetFinalRecordToSend(resultRec, dbMapMinMax);
					System.out.println("5: " + dbMapMinMax);
					OutRec.send(0, resultRec);
					resultRec = null;

				}

				// Reset
				System.out.println("6: " + dbMapMinMax);
				// Resetting msgCount to 0 makes the next message open a new window, so windows are
				// back to back and driven by arrivals, not a timer.
				ThisDtmsgCount = 0L;
				msgCount = 0L;
				dbMap.clear();
				dbMapMinMax.clear();

			}// SlideLength

		} // if (input.hasToken(0))
	}// end fire

	/**
	 * The cont argument is not read; the flag is cleared directly.
	 */
	private void callProp(boolean cont) throws IllegalActionException {

		_s_dt = ((StringToken) s_dt.getToken()).stringValue();
		_s_ts = ((StringToken) s_ts.getToken()).stringValue();
		// Slide Window Time is a string parameter taken as milliseconds; a trailing "L" is
		// accepted.
		slidelength = Long.valueOf(((StringToken) SlideWindowTime.getToken())
				.stringValue().replace("L", ""));

		msgCount = 0L;
		ThisDtmsgCount = 0L;
		checkCallProp = false;// after calling this for 1st time we put cont to
								// false
	}

	private boolean checkField(Integer control, String name) {
		if (control == 0) {
			if (dbMapMinMax.get(name) == null)
				return false;
			else
				return true;
		} else {
			if (dbMapMinMax.get(name) == null)
				return false;
			else
				return true;
		}
	}

	/**
	 * Builds a record whose labels are the map keys (dt_Min, ts_Min, dt_Max, ts_Max) and whose
	 * values are the stored tokens, then empties the map.
	 */
	private void GetFinalRecordToSend(RecordToken inRec,
			HashMap<String, Object> finalMap) throws IllegalActionException {
		// check hash map size
		if (finalMap.size() > 0) {
			String[] funcLabels = null;
			Token[] funcValues = null;
			// Arrays are sized to the map before iterating; a token type not listed in the switch
			// leaves a null value in its slot.
			int finalRecordSize = finalMap.size();
			funcLabels = new String[finalRecordSize];
			funcValues = new Token[finalRecordSize];
			int iterateRecord = 0;

			Iterator it = finalMap.entrySet().iterator();
			while (it.hasNext()) {
				// this for each to create array of lables
				Map.Entry pair = (Map.Entry) it.next();

				funcLabels[iterateRecord] = pair.getKey().toString();
				// get a value
				switch (nameOf(pair.getValue())) {
				case "StringToken":
					funcValues[iterateRecord] = (StringToken) pair.getValue();
					break;
				case "IntToken":
					funcValues[iterateRecord] = (IntToken) pair.getValue();
					break;
				case "LongToken":
					funcValues[iterateRecord] = (LongToken) pair.getValue();
					break;
				case "DoubleToken":
					funcValues[iterateRecord] = (DoubleToken) pair.getValue();
					break;
				case "FloatToken":
					funcValues[iterateRecord] = (FloatToken) pair.getValue();
					break;
				case "BooleanToken":
					funcValues[iterateRecord] = (BooleanToken) pair.getValue();
					break;
				}

				iterateRecord++;
				// avoids a ConcurrentModificationException
				it.remove();
			}
			// Assigns the static field, not inRec, which is what fire() sends.
			resultRec = new RecordToken(funcLabels, funcValues);
			// reset
			finalMap.clear();
		} else
			resultRec = null;
	}

	/**
	 * Switch dispatch uses the simple class name, so only these exact Ptolemy token classes match.
	 */
	private static String nameOf(Object o) {
		return o.getClass().getSimpleName();
	}

}

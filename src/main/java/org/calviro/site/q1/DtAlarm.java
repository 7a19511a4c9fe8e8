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

/*A processor that takes multiple dt streams as input.
 * this actor will temporarily store the min and max dt with their timestamps for every input, and sends them
 * as one record at the end of every period of time which is specified in a parameter*/
public class DtAlarm extends LimitedFiringSource {

	TypedIOPort input;
	TypedIOPort OutRec;

	/**
	 * All state is static, so every DtAlarm instance shares the window, the counts and the min/max
	 * values. Constructing another instance resets them.
	 */
	private static boolean checkCallProp;
	private static HashMap<String, Object> dbMapMinMax;
	private static RecordToken resultRec;

	private static PortParameter s_dt;
	private static String[] array_s_dt;

	private static PortParameter s_ts;
	private static String[] array_s_ts;

	private static Long[] array_MsgIndex;

	private static PortParameter SlideWindowTime; // input parameter define the period of time after which this actor
						      // sends one record with the min and max of every input

	private static Long slidelength;// window length in milliseconds
	private static Long slideEnd;
	private static Long msgCount;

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
	public DtAlarm(CompositeEntity container, String name) throws NameDuplicationException, IllegalActionException {

		super(container, name);
		checkCallProp = true;

		resultRec = new RecordToken();
		dbMapMinMax = new HashMap<String, Object>();

		input = new TypedIOPort(this, "input", true, false);
		input.setTypeEquals(BaseType.RECORD);

		OutRec = new TypedIOPort(this, "OutRec", false, true);
		OutRec.setTypeEquals(BaseType.RECORD);

		// dt parameter
		s_dt = new PortParameter(this, "s_dt");
		s_dt.setStringMode(true);
		s_dt.setTypeEquals(BaseType.STRING);
		s_dt.getPort().setTypeEquals(BaseType.STRING);

		// timestamp parameter
		s_ts = new PortParameter(this, "s_ts");
		s_ts.setStringMode(true);
		s_ts.setTypeEquals(BaseType.STRING);
		s_ts.getPort().setTypeEquals(BaseType.STRING);

		// slide legnth parameter
		SlideWindowTime = new PortParameter(this, "Slide Window Time");
		SlideWindowTime.setStringMode(true);
		SlideWindowTime.setTypeEquals(BaseType.STRING);
		SlideWindowTime.getPort().setTypeEquals(BaseType.STRING);

	}

	/**
	 * This method reads the port parameters once in the execution, then updates
	 * the min and max values from the input message.
	 *
	 * @exception IllegalActionException
	 *                                       If the base class throws it.
	 */
	@Override
	public void fire() throws IllegalActionException {
		super.fire();
		Director director = getDirector();
		// The director is required only as a precondition. Window timing uses the wall clock, not
		// model time.
		if (director == null) {
			throw new IllegalActionException(this, "No director!");
		}
		// read the parameters on the first firing
		if (checkCallProp) {
			callProp(checkCallProp);
		}

		if (input.hasToken(0)) {
			// msgCount counts only inputs that arrived. It is reset after each window closes, so
			// the next input starts a new window.
			msgCount++;
			if (msgCount == 1) {

				// The window is opened by the first message, not by a timer. With slidelength
				// 5000, a first message at wall time T closes the window with the first message at
				// or after T+5000.
				slideEnd = (System.currentTimeMillis() + slidelength);
				System.out.println("1) slideEnd: " + slideEnd);
			}

			RecordToken record = (RecordToken) input.get(0);

			// the window has not ended yet
			if (System.currentTimeMillis() < slideEnd) {

				System.out.println("2) currentTimeMillis: " + System.currentTimeMillis());
				System.out.println("2) slideEnd: " + slideEnd);

				int DtNumber = array_s_dt.length;

				for (int i = 0; i < DtNumber; i++) {

					// skip records without this timestamp field or its dt field
					if (record.get(array_s_ts[i]) != null && record.get(array_s_dt[i]) != null) {
						array_MsgIndex[i]++;

						// get new message record to start processing them
						Long inputValueDT = Long.valueOf(record.get(array_s_dt[i]).toString().replace("L", ""));
						Long inputValueTS = Long.valueOf(record.get(array_s_ts[i]).toString().replace("L", ""));

						// array_MsgIndex[i] counts the messages seen for input i in this window.
						// The first one seeds both min and max.
						if (array_MsgIndex[i] == 1) { // first msg for every group by

							dbMapMinMax.put(array_s_dt[i] + "_Min", new LongToken(inputValueDT));
							dbMapMinMax.put(array_s_ts[i] + "_Min", new LongToken(inputValueTS));
							dbMapMinMax.put(array_s_dt[i] + "_Max", new LongToken(inputValueDT));
							dbMapMinMax.put(array_s_ts[i] + "_Max", new LongToken(inputValueTS));

							System.out.println("1: " + dbMapMinMax);

						} else {

							// get the Max and Min in this field respetively
							Long max = Long.valueOf(dbMapMinMax.get(array_s_dt[i] + "_Max").toString().replace("L", ""));
							Long min = Long.valueOf(dbMapMinMax.get(array_s_dt[i] + "_Min").toString().replace("L", ""));

							// Ties go to max, and the else-if means a value updates at most one
							// side. Once min and max differ, a value equal to min is still taken
							// as the new min, moving its timestamp to the later message.
							if (inputValueDT > max || inputValueDT.equals(max)) {
								// store the new max with its timestamp
								dbMapMinMax.put(array_s_dt[i] + "_Max", new LongToken(inputValueDT));
								dbMapMinMax.put(array_s_ts[i] + "_Max", new LongToken(inputValueTS));

							} else if (inputValueDT < min || inputValueDT.equals(min)) {
								// store the new min with its timestamp
								dbMapMinMax.put(array_s_dt[i] + "_Min", new LongToken(inputValueDT));
								dbMapMinMax.put(array_s_ts[i] + "_Min", new LongToken(inputValueTS));

							}

							System.out.println("2: " + dbMapMinMax);

						}

					}

				} // Loop of s_dt

			} else {
				// the window has ended

				System.out.println("2) currentTimeMillis: " + System.currentTimeMillis());
				System.out.println("2) slideEnd: " + slideEnd);

				int DtNumber = array_s_dt.length;

				for (int i = 0; i < DtNumber; i++) {

					// skip records without this timestamp field or its dt field
					if (record.get(array_s_ts[i]) != null && record.get(array_s_dt[i]) != null) {
						array_MsgIndex[i]++;

						// get new message record to start processing them
						Long inputValueDT = Long.valueOf(record.get(array_s_dt[i]).toString().replace("L", ""));
						Long inputValueTS = Long.valueOf(record.get(array_s_ts[i]).toString().replace("L", ""));

						if (array_MsgIndex[i] == 1) { // first msg for every group by

							dbMapMinMax.put(array_s_dt[i] + "_Min", new LongToken(inputValueDT));
							dbMapMinMax.put(array_s_ts[i] + "_Min", new LongToken(inputValueTS));
							dbMapMinMax.put(array_s_dt[i] + "_Max", new LongToken(inputValueDT));
							dbMapMinMax.put(array_s_ts[i] + "_Max", new LongToken(inputValueTS));

							System.out.println("3: " + dbMapMinMax);

						} else {

							// get the Max and Min in this field respetively
							Long max = Long.valueOf(dbMapMinMax.get(array_s_dt[i] + "_Max").toString().replace("L", ""));
							Long min = Long.valueOf(dbMapMinMax.get(array_s_dt[i] + "_Min").toString().replace("L", ""));

							if (inputValueDT > max || inputValueDT.equals(max)) {
								// store the new max with its timestamp
								dbMapMinMax.put(array_s_dt[i] + "_Max", new LongToken(inputValueDT));
								dbMapMinMax.put(array_s_ts[i] + "_Max", new LongToken(inputValueTS));

							} else if (inputValueDT < min || inputValueDT.equals(min)) {
								// store the new min with its timestamp
								dbMapMinMax.put(array_s_dt[i] + "_Min", new LongToken(inputValueDT));
								dbMapMinMax.put(array_s_ts[i] + "_Min", new LongToken(inputValueTS));

							}

							System.out.println("4: " + dbMapMinMax);

						}

					}

				} // Loop of s_dt

				// The map can be empty when no configured timestamp field appeared during the
				// window. Then nothing is sent.
				if (!dbMapMinMax.isEmpty()) {

					// restart the results Record
					resultRec = new RecordToken();

					// call the final record to send to its function
					System.out.println("5: " + dbMapMinMax);
					// The passed record is ignored. The helper builds and assigns the static
					// resultRec itself, which is the record sent next.
					GetFinalRecordToSend(resultRec, dbMapMinMax);

					OutRec.send(0, resultRec);

					// empty the result record
					resultRec = null;

				}

				System.out.println("6: " + dbMapMinMax);

				// reset
				msgCount = 0L;
				// The map is already emptied by GetFinalRecordToSend when it ran. Clearing again
				// covers the case where nothing was sent.
				dbMapMinMax.clear();
				for (int x = 0; x < array_MsgIndex.length; x++) {
					array_MsgIndex[x] = 0L;
				}

			}

		}

	}

	private void callProp(boolean cont) throws IllegalActionException {

		// s_dt and s_ts are paired by index, so s_ts needs at least as many names as s_dt.
		array_s_dt = ((StringToken) s_dt.getToken()).stringValue().trim().split("\\s+");

		array_s_ts = ((StringToken) s_ts.getToken()).stringValue().trim().split("\\s+");

		array_MsgIndex = new Long[array_s_dt.length];

		for (int x = 0; x < array_MsgIndex.length; x++) {
			array_MsgIndex[x] = 0L;
		}

		// window length in milliseconds
		slidelength = Long.valueOf(((StringToken) SlideWindowTime.getToken()).stringValue().replace("L", ""));

		msgCount = 0L;

		checkCallProp = false;

	}

	private void GetFinalRecordToSend(RecordToken inRec, HashMap<String, Object> finalMap)
			throws IllegalActionException {

		// Labels come from the map keys: the dt and ts names each suffixed with "_Min" or "_Max".
		// Each value is already a LongToken.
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

}

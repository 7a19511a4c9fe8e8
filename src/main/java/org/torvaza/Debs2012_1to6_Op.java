/*
 * Pairs one record from each of two input ports and emits a single 20-field record describing
 * them. A firing does work only when both ports hold a token, and then it takes exactly one token
 * from each. For each sensor field bm05 to bm10 it reads the value in both records as an integer
 * and writes the second record's value and timestamp into a fixed pair of slots. It then appends
 * the index, receive time and original timestamp of both records, the current wall-clock time, and
 * a running output counter that the instance keeps across firings.
 */
package org.torvaza;

import ptolemy.actor.Director;
import ptolemy.actor.TypedAtomicActor;
import ptolemy.actor.TypedIOPort;
import ptolemy.data.LongToken;
import ptolemy.data.RecordToken;
import ptolemy.data.Token;
import ptolemy.data.type.BaseType;
import ptolemy.kernel.CompositeEntity;
import ptolemy.kernel.util.IllegalActionException;
import ptolemy.kernel.util.NameDuplicationException;

public class Debs2012_1to6_Op extends TypedAtomicActor {

	TypedIOPort Firstinput = new TypedIOPort(this, "Firstinput", true, false);
	TypedIOPort Secondinput;
	TypedIOPort output;
	/**
	 * Output counter for this actor instance; it starts at 1 and goes up once per emitted record.
	 */
	private long op1to6_index;

	public Debs2012_1to6_Op(CompositeEntity container, String name)
			throws NameDuplicationException, IllegalActionException {

		super(container, name);

		Firstinput.setTypeEquals(BaseType.RECORD);

		Secondinput = new TypedIOPort(this, "Secondinput", true, false);
		Secondinput.setTypeEquals(BaseType.RECORD);

		output = new TypedIOPort(this, "output", false, true);
		output.setTypeEquals(BaseType.RECORD);

		op1to6_index = 1;
	}

	public void fire() throws IllegalActionException {

		super.fire();
		Director director = getDirector();
		if (director == null) {
			throw new IllegalActionException(this, "No director!");
		}

		// If only one port holds a token, nothing is consumed, so that token waits on its port for
		// a later firing with a partner.
		if (Firstinput.hasToken(0) && Secondinput.hasToken(0)) {

			RecordToken record1 = (RecordToken) Firstinput.get(0);
			RecordToken record2 = (RecordToken) Secondinput.get(0);

			// There are 12 sensor slots (six sensors, each with an edge and a ts) plus 8
			// bookkeeping slots at 12 to 19; RecordToken pairs label i with value i, so every
			// index must be filled and every label must differ.
			String[] int_labels = new String[20];
			Token[] int_values = new Token[20];
			Integer firstcome, Secondcome;

			// bm05
			firstcome = Integer.parseInt(record1.get("bm05").toString());
			// Both values must be integer text such as "0" or "1": a missing field makes get
			// return null and toString throw, and other text makes parseInt throw
			// NumberFormatException.
			Secondcome = Integer.parseInt(record2.get("bm05").toString());

			// All three cases store the second record's values, so firstcome 0 and Secondcome 1
			// gives s05_edge 1 with s05_ts taken from record2's ts.
			if (firstcome == 0 && Secondcome == 1) {
				int_labels[0] = "s05_edge";
				int_values[0] = record2.get("bm05");
				int_labels[1] = "s05_ts";
				int_values[1] = record2.get("ts");
			} else if (firstcome == 1 && Secondcome == 0) {
				int_labels[0] = "s05_edge";
				int_values[0] = record2.get("bm05");
				int_labels[1] = "s05_ts";
				int_values[1] = record2.get("ts");
			} else {
				int_labels[0] = "s05_edge";
				int_values[0] = record2.get("bm05");
				int_labels[1] = "s05_ts";
				int_values[1] = record2.get("ts");
			}

			// bm06
			firstcome = Integer.parseInt(record1.get("bm06").toString());
			Secondcome = Integer.parseInt(record2.get("bm06").toString());
			// Sensors bm06 to bm10 repeat the bm05 pattern: sensor NN writes its edge at index
			// 2*(NN-5) and its ts at the next index, so bm06 uses 2 and 3 and bm10 uses 10 and 11.
			if (firstcome == 0 && Secondcome == 1) {
				int_labels[2] = "s06_edge";
				int_values[2] = record2.get("bm06");
				int_labels[3] = "s06_ts";
				int_values[3] = record2.get("ts");
			} else if (firstcome == 1 && Secondcome == 0) {
				int_labels[2] = "s06_edge";
				int_values[2] = record2.get("bm06");
				int_labels[3] = "s06_ts";
				int_values[3] = record2.get("ts");
			} else {
				int_labels[2] = "s06_edge";
				int_values[2] = record2.get("bm06");
				int_labels[3] = "s06_ts";
				int_values[3] = record2.get("ts");
			}

			// bm07
			firstcome = Integer.parseInt(record1.get("bm07").toString());
			Secondcome = Integer.parseInt(record2.get("bm07").toString());
			if (firstcome == 0 && Secondcome == 1) {
				int_labels[4] = "s07_edge";
				int_values[4] = record2.get("bm07");
				int_labels[5] = "s07_ts";
				int_values[5] = record2.get("ts");

			} else if (firstcome == 1 && Secondcome == 0) {
				int_labels[4] = "s07_edge";
				int_values[4] = record2.get("bm07");
				int_labels[5] = "s07_ts";
				int_values[5] = record2.get("ts");
			} else {
				int_labels[4] = "s07_edge";
				int_values[4] = record2.get("bm07");
				int_labels[5] = "s07_ts";
				int_values[5] = record2.get("ts");
			}

			// bm08
			firstcome = Integer.parseInt(record1.get("bm08").toString());
			Secondcome = Integer.parseInt(record2.get("bm08").toString());
			if (firstcome == 0 && Secondcome == 1) {
				int_labels[6] = "s08_edge";
				int_values[6] = record2.get("bm08");
				int_labels[7] = "s08_ts";
				int_values[7] = record2.get("ts");
			} else if (firstcome == 1 && Secondcome == 0) {
				int_labels[6] = "s08_edge";
				int_values[6] = record2.get("bm08");
				int_labels[7] = "s08_ts";
				int_values[7] = record2.get("ts");
			} else {
				int_labels[6] = "s08_edge";
				int_values[6] = record2.get("bm08");
				int_labels[7] = "s08_ts";
				int_values[7] = record2.get("ts");
			}

			// bm09
			firstcome = Integer.parseInt(record1.get("bm09").toString());
			Secondcome = Integer.parseInt(record2.get("bm09").toString());
			if (firstcome == 0 && Secondcome == 1) {
				int_labels[8] = "s09_edge";
				int_values[8] = record2.get("bm09");
				int_labels[9] = "s09_ts";
				int_values[9] = record2.get("ts");
			} else if (firstcome == 1 && Secondcome == 0) {
				int_labels[8] = "s09_edge";
				int_values[8] = record2.get("bm09");
				int_labels[9] = "s09_ts";
				int_values[9] = record2.get("ts");
			} else {
				int_labels[8] = "s09_edge";
				int_values[8] = record2.get("bm09");
				int_labels[9] = "s09_ts";
				int_values[9] = record2.get("ts");
			}

			// bm10
			firstcome = Integer.parseInt(record1.get("bm10").toString());
			Secondcome = Integer.parseInt(record2.get("bm10").toString());
			if (firstcome == 0 && Secondcome == 1) {
				int_labels[10] = "s10_edge";
				int_values[10] = record2.get("bm10");
				int_labels[11] = "s10_ts";
				int_values[11] = record2.get("ts");
			} else if (firstcome == 1 && Secondcome == 0) {
				int_labels[10] = "s10_edge";
				int_values[10] = record2.get("bm10");
				int_labels[11] = "s10_ts";
				int_values[11] = record2.get("ts");
			} else {
				int_labels[10] = "s10_edge";
				int_values[10] = record2.get("bm10");
				int_labels[11] = "s10_ts";
				int_values[11] = record2.get("ts");
			}

			int_labels[12] = "msg1_index";
			// The "index", "rcv_ts" and "ts" fields of each input record are copied through
			// unchanged, so downstream code can match this output to both inputs.
			int_values[12] = record1.get("index");
			int_labels[13] = "msg2_index";
			int_values[13] = record2.get("index");
			int_labels[14] = "op1to6_ts";
			// Wall-clock milliseconds at this firing, taken from neither record, so it shows when
			// the pair was combined.
			int_values[14] = new LongToken(System.currentTimeMillis());
			int_labels[15] = "msg1_rcv_ts";
			int_values[15] = record1.get("rcv_ts");
			int_labels[16] = "msg2_rcv_ts";
			int_values[16] = record2.get("rcv_ts");
			int_labels[17] = "msg1_org_ts";
			int_values[17] = record1.get("ts");
			int_labels[18] = "msg2_org_ts";
			int_values[18] = record2.get("ts");
			int_labels[19] = "op1to6_index";
			int_values[19] = new LongToken(op1to6_index);

			RecordToken result = new RecordToken(int_labels, int_values);

			// The counter goes up only after the record is built, so the first output carries
			// op1to6_index 1 and the second carries 2; firings with a missing token leave it
			// unchanged.
			op1to6_index++;
			output.send(0, result);
		}// if both input has token
	}
}

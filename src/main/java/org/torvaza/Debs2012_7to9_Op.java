/*
 * Pairs each incoming record with the one before it and emits one combined record per pair, so
 * inputs r1, r2, r3 yield outputs (r1,r2) and (r2,r3). fire keeps the previous record in tempRec,
 * and the first input produces no output because it has nothing to pair with. op_7to9 measures
 * three time gaps in milliseconds, each from a timestamp in the earlier record to a timestamp in
 * the later one. It also copies identifiers and timestamps from both records. A running counter,
 * bumped once per accepted input, tags every output.
 */
package org.torvaza;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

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

//for operators, we should create a TypedAtomic actor and its fire function:
public class Debs2012_7to9_Op extends TypedAtomicActor {
    TypedIOPort Firstinput;	// The input port receives token to process.
    TypedIOPort outputop; // output is a RecordToken

    /**
     * Previous input record; null until the first token arrives, after which it holds the most
     * recently consumed record.
     */
    private RecordToken tempRec;
    /**
     * Counter passed to op_7to9 as op7to9_id. It starts at 1 and is also incremented for the first
     * record, so the first output carries 2, the next 3, and so on.
     */
    private long op7to9_index;

    public Debs2012_7to9_Op(CompositeEntity container, String name)
            throws NameDuplicationException, IllegalActionException {
        super(container, name);
        Firstinput = new TypedIOPort(this, "Firstinput", true, false);
        Firstinput.setTypeEquals(BaseType.RECORD);
        tempRec=null;
        op7to9_index=1;

        outputop = new TypedIOPort(this, "outputop", false, true);
        outputop.setTypeEquals(BaseType.RECORD);
    }

    public void fire() throws IllegalActionException {
        super.fire();
        Director director = getDirector();
        if (director == null) {
            throw new IllegalActionException(this, "No director!");
        }
        // At most one token is consumed per firing; with no token the firing does nothing and
        // state is unchanged.
        if (Firstinput.hasToken(0)) {
            if (tempRec == null) {
                System.out.println("no record 1");
                // A non-record token would fail this cast.
                tempRec = (RecordToken) Firstinput.get(0);
                op7to9_index++;
            } else {
                RecordToken newRec = (RecordToken) Firstinput.get(0);
                if (newRec == null) {
                    System.out.println("no record 2");
                } else {
                    //op7to9:
                    outputop.send(0, op_7to9(tempRec, newRec,op7to9_index));
                    op7to9_index++;
                    // The new record becomes the earlier half of the next pair, so every record
                    // except the first and the last seen appears in two outputs.
                    tempRec=newRec;
                }
            }

        }
    }
    
    // combines the previous record with the current one: time differences s05->s08, s06->s09, s07->s10
	private RecordToken op_7to9(RecordToken record1, RecordToken record2,long index) throws IllegalActionException {
				// Seventeen slots, one per output field: indexes 0 to 5 hold the three gaps and
				// their end timestamps, and 6 to 16 hold the copied ids and times.
				String[] labels = new String[17];
				Token[] values = new Token[17];
				// Edge values are read through their token text, so each must print as a plain
				// integer or parseInt throws NumberFormatException.
				Integer firstcome= Integer.parseInt(record1.get("s05_edge").toString());
				Integer Secondcome= Integer.parseInt(record2.get("s08_edge").toString());
				// A LongToken prints with a trailing L, for example 1000L, which is stripped
				// before parsing back to a long.
				Long firstcome_ts = Long.valueOf(record1.get("s05_ts").toString().replace("L", ""));
				Long secondcome_ts= Long.valueOf(record2.get("s08_ts").toString().replace("L", ""));
				// until gives the later timestamp minus the earlier one: s05_ts 1000 and s08_ts
				// 1250 give dt 250, and a later record with an earlier time yields a negative
				// value.
				Long dt = Instant.ofEpochMilli(firstcome_ts).until(Instant.ofEpochMilli(secondcome_ts), ChronoUnit.MILLIS);
				
				if(firstcome==0 && Secondcome==0)
				{
					labels[0] = "s58_dt";
					values[0] = new LongToken(dt);
					labels[1] ="s58_ts" ;
					values[1] = record2.get("s08_ts"); //End time stamp
			    }
					else if(firstcome==1 && Secondcome==1)
					{
						labels[0] = "s58_dt";
						values[0] = new LongToken(dt); 
						labels[1] ="s58_ts" ;
						values[1] = record2.get("s08_ts"); 
					}
					else {
						labels[0] = "s58_dt";
						values[0] = new LongToken(dt); 
						labels[1] ="s58_ts" ;
						values[1] = record2.get("s08_ts"); 
					}
				//check time difference between the s06 edge of the first record and the s09 edge of the second
				firstcome= Integer.parseInt(record1.get("s06_edge").toString());
				Secondcome= Integer.parseInt(record2.get("s09_edge").toString());
				firstcome_ts = Long.valueOf(record1.get("s06_ts").toString().replace("L", ""));
				secondcome_ts= Long.valueOf(record2.get("s09_ts").toString().replace("L", ""));
				dt = Instant.ofEpochMilli(firstcome_ts).until(Instant.ofEpochMilli(secondcome_ts), ChronoUnit.MILLIS);
				if(firstcome==0 && Secondcome==0)
				{
					labels[2] = "s69_dt";
					values[2] = new LongToken(dt);
					labels[3] ="s69_ts" ;
					values[3] = record2.get("s09_ts"); 
			    }
					else if(firstcome==1 && Secondcome==1)
					{
						labels[2] = "s69_dt";
						values[2] = new LongToken(dt); 
						labels[3] ="s69_ts" ;
						values[3] = record2.get("s09_ts"); 
					}
					else {
						labels[2] = "s69_dt";
						values[2] = new LongToken(dt); 
						labels[3] ="s69_ts" ;
						values[3] = record2.get("s09_ts"); 
					}
				//check time difference between the s07 edge of the first record and the s10 edge of the second
				firstcome= Integer.parseInt(record1.get("s07_edge").toString());
				Secondcome= Integer.parseInt(record2.get("s10_edge").toString());
				firstcome_ts = Long.valueOf(record1.get("s07_ts").toString().replace("L", ""));
				secondcome_ts= Long.valueOf(record2.get("s10_ts").toString().replace("L", ""));
				dt = Instant.ofEpochMilli(firstcome_ts).until(Instant.ofEpochMilli(secondcome_ts), ChronoUnit.MILLIS);
					if(firstcome==0 && Secondcome==0)
				{
					labels[4] = "s710_dt";
					values[4] = new LongToken(dt);
					labels[5] ="s710_ts" ;
					values[5] = record2.get("s10_ts"); 
			    }
					else if(firstcome==1 && Secondcome==1)
					{
						labels[4] = "s710_dt";
						values[4] = new LongToken(dt);
						labels[5] ="s710_ts" ;
						values[5] = record2.get("s10_ts"); 
						
					}
					else {
						labels[4] = "s710_dt";
						values[4] = new LongToken(dt);
						labels[5] ="s710_ts" ;
						values[5] = record2.get("s10_ts"); 
						
					}
				
					// Fields from record1 land in the _1 slots and fields from record2 in the _2
					// slots, so both inputs stay identifiable in the output.
					labels[6] ="op1to6_1_id" ;
					values[6] = record1.get("op1to6_index");
					labels[7] ="op1to6_2_id" ;
					values[7] = record2.get("op1to6_index");
					labels[8] ="op1to6_1_ts" ;
					values[8] = record1.get("op1to6_ts");
					labels[9] ="op1to6_2_ts" ;
					values[9] = record2.get("op1to6_ts");
					labels[10] ="op7to9_ts" ;
					// Wall-clock time at which this pair was combined, in epoch milliseconds,
					// separate from the input timestamps.
					values[10] = new LongToken(Long.valueOf(System.currentTimeMillis()));
					labels[11] ="op7to9_id" ;
					values[11] = new LongToken(Long.valueOf(index));
					labels[12] = "op6_1_msg1";
					values[12] = record1.get("msg1_index");
					labels[13] = "op6_1_msg2";
					values[13] = record1.get("msg2_index");
					labels[14] ="op6_2_msg1" ;
					values[14] = record2.get("msg1_index");
					labels[15] ="op6_2_msg2" ;
					values[15] = record2.get("msg2_index");
					// Only the later record's msg2_rcv_ts is kept, as the last receive time of the
					// pair.
					labels[16] ="last_msg_rcvt" ;
					values[16] = record2.get("msg2_rcv_ts");
					RecordToken result = new RecordToken(labels, values);
					return result;
	}

}

/*
 * Reads Avro records from one or more Kafka topics and emits each polled batch as a single record
 * token on OutRecFirst. The first fire calls callProp, which reads the five string parameters,
 * builds the consumer and subscribes, then clears checkCallProp so later firings reuse that
 * consumer. Each firing then runs getFinalRecord. It calls getMsg to poll, copy the requested
 * fields into finalMap under topic-prefixed keys and commit offsets, then turns finalMap into a
 * RecordToken with a trailing t_rcv_ts. Consumer, parameters and finalMap are static, so they are
 * shared by every instance in the same JVM.
 */
package org.torvaza;

import io.confluent.kafka.serializers.KafkaAvroDeserializer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;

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

public class KafkaMultiTopicCN extends LimitedFiringSource {
	//it will send a message into actor flow
	TypedIOPort OutRecFirst;

	private static PortParameter KafkaAddressInputParam;
	private static PortParameter SchemaRegistryInputParam;
	private static PortParameter TopicParam;
	private static PortParameter GroupIdParam;
	private static PortParameter ParametersToReadParam;
	/**
	 * True until callProp has run; the constructor sets it, so the first fire after construction
	 * builds the consumer.
	 */
	private static boolean checkCallProp;
	

	private static String _kafkaUrlAndPort="";
	private static String _schemaRegistryUrlAndPort="";
	private static String _groupId="";
	private static String _parametersToRead="";
	private static String _topicsToRead="";

	private RecordToken sentToken;

	private static Properties properties = new Properties();
	private static	KafkaConsumer<String, GenericRecord> consumer;
	private static ConsumerRecords<String, GenericRecord> records;
	/**
	 * Scratch map from topic-prefixed field name to Java value, filled by getMsg and emptied by
	 * getFinalRecord within the same firing.
	 */
	private static 	HashMap<String, Object> finalMap;

	/** Construct an actor with the given container and name.
	 *  @param container The container.
	 *  @param name The name of this actor.
	 *  @exception IllegalActionException If the entity cannot be contained
	 *   by the proposed container.
	 *  @exception NameDuplicationException If the container already has an
	 *   entity with this name.
	 */
	
	public KafkaMultiTopicCN(CompositeEntity container, String name)
			throws NameDuplicationException, IllegalActionException {
		super(container, name);
		checkCallProp=true;
		finalMap=new HashMap<String, Object>();

		OutRecFirst = new TypedIOPort(this, "OutRecFirst", false, true);
		OutRecFirst.setTypeEquals(BaseType.RECORD);
		
		sentToken=null;

		// parameters
		KafkaAddressInputParam = new PortParameter(this, "Kafka Address and Port ");

		SchemaRegistryInputParam = new PortParameter(this, "Schema Registry Address and Port ");

		TopicParam = new PortParameter(this, "Topic To Subscribe ");

		GroupIdParam = new PortParameter(this, "Group Id To Subscribe ");

		ParametersToReadParam = new PortParameter(this, "Parameters To Read ");

		// parameter types and choices
		KafkaAddressInputParam.setStringMode(true);
		KafkaAddressInputParam.setTypeEquals(BaseType.STRING);
		KafkaAddressInputParam.getPort().setTypeEquals(BaseType.STRING);
		// addChoice offers suggested values; the parameter still accepts other strings.
		KafkaAddressInputParam.addChoice("172.17.0.1:9092");
		KafkaAddressInputParam.addChoice("localhost:9092");

		SchemaRegistryInputParam.setStringMode(true);
		SchemaRegistryInputParam.setTypeEquals(BaseType.STRING);
		SchemaRegistryInputParam.getPort().setTypeEquals(BaseType.STRING);
		SchemaRegistryInputParam.addChoice("http://172.17.0.1:8081");
		SchemaRegistryInputParam.addChoice("http://localhost:8081");

		TopicParam.setStringMode(true);
		TopicParam.setTypeEquals(BaseType.STRING);
		TopicParam.getPort().setTypeEquals(BaseType.STRING);
		// Topics are one whitespace-separated string; callProp splits it and subscribes to each
		// name.
		TopicParam.addChoice("debs1 debs2");
		TopicParam.addChoice("debs4 debs5");

		GroupIdParam.setStringMode(true);
		GroupIdParam.setTypeEquals(BaseType.STRING);
		GroupIdParam.getPort().setTypeEquals(BaseType.STRING);
		GroupIdParam.addChoice("group-1");
		GroupIdParam.addChoice("group-2");

		ParametersToReadParam.setStringMode(true);
		ParametersToReadParam.setTypeEquals(BaseType.STRING);
		ParametersToReadParam.getPort().setTypeEquals(BaseType.STRING);
		// Field names to copy from each Avro record, separated by whitespace, for example index or
		// index value.
		ParametersToReadParam.addChoice("index");

	}

	public void fire() throws IllegalActionException {
		super.fire();
		// Parameters are read only here, on the first firing; later edits to them do not reach the
		// existing consumer.
		if (checkCallProp) {
			callProp(checkCallProp);
		}

		// Trimming and then splitting on runs of whitespace turns "debs1  debs2" into two names.
		String[] getVaribleFromString = _parametersToRead.trim().split("\\s+");
		String[] getTopicsFromString = _topicsToRead.trim().split("\\s+");


		sentToken=getFinalRecord(getVaribleFromString,getTopicsFromString);


		// Null means the poll produced nothing to send, so this firing emits no token.
		if(sentToken==null) {
			System.out.println("No Record to consume!");
		}
		else {
			OutRecFirst.send(0, sentToken);
		}
	

	}

	/* ************************************* *
	 * ************************************* *
	 * ********** PRIVATE METHOD(S) ******** *
	 * ************************************* *
	 * ************************************ */
	
	private static  RecordToken getFinalRecord(String[] getVar,String[] gettopics) throws IllegalActionException {
		getMsg(getVar);
		if (finalMap.size() > 0) {
			// One extra slot holds t_rcv_ts. With topic debs1 and field index, a record from debs1
			// gives debs1.mw_rcv_ts and debs1.index, three fields in all.
			int finalRecordSize=finalMap.size()+1;
			String[] labels = new String[finalRecordSize];
			Token[] values = new Token[finalRecordSize];

			Iterator it = finalMap.entrySet().iterator();
			int iterateRecord=0;
			// HashMap iteration order is unspecified, so label order in the arrays can vary;
			// RecordToken fields are looked up by name.
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry)it.next();
				labels[iterateRecord]=pair.getKey().toString();

				// Values reach this map only as String (Utf8 already converted), boxed numerics,
				// Boolean, or the Long receive time, which are the cases handled here.
				switch (nameOf(pair.getValue())) {
				case "String":
					values[iterateRecord] =new StringToken(pair.getValue().toString());
					break;

				case "Integer":
					values[iterateRecord] =new IntToken((Integer) pair.getValue());
					break;


				case "Long":
					values[iterateRecord] = new LongToken((Long) pair.getValue());
					break;

				case "Double":
					values[iterateRecord] = new DoubleToken((Double) pair.getValue());
					break;

				case "Float":
					values[iterateRecord] = new FloatToken((Float) pair.getValue());
					break;

				case "Boolean":
					values[iterateRecord] = new BooleanToken((Boolean) pair.getValue());
					break;


				}
				iterateRecord++;
				// Removing through the iterator empties the map as it is converted; the clear
				// below leaves it empty before the next poll either way.
				it.remove();
			}

			labels[finalRecordSize - 1] = "t_rcv_ts";
			// Time the output record was assembled, separate from each topic's mw_rcv_ts, which is
			// taken as records are read.
			values[finalRecordSize - 1] = new LongToken(System.currentTimeMillis());
			RecordToken Finalresult = new RecordToken(labels, values);

			finalMap.clear();
			return Finalresult;
		}
		else {
			return null;
		} 
	}

	private static void getMsg(String[] getVar) throws IllegalActionException {
		boolean recordReceived=false; //you should receive a record before committing on kafka
		// Waits up to 100 ms; with max.poll.records set to 1 in callProp, at most one record is
		// returned, so one output normally carries fields from a single topic.
		records = consumer.poll(100);
		for (Iterator iterator = records.iterator(); iterator.hasNext();) {
			ConsumerRecord<String, GenericRecord> record = (ConsumerRecord<String, GenericRecord>) iterator.next();
			GenericRecord avroRecord = record.value();
			String topic = record.topic();
			// Keys are prefixed with the topic, so fields of the same name from different topics
			// stay separate, while a later record from the same topic overwrites earlier values.
			finalMap.put(topic+".mw_rcv_ts", System.currentTimeMillis());

			int len = getVar.length;
			for ( int i=0; i<len;i++) {
				// A field that is missing or null in the record is skipped, so the output record may
				// lack it.
				if (avroRecord.get(getVar[i]) == null)
					continue;
				String check = nameOf(avroRecord.get(getVar[i]));

				switch (check) {
				// Avro strings arrive as Utf8 and are stored as String so getFinalRecord can
				// convert them; types not listed, such as nested records, are not stored.
				case "Utf8":

					finalMap.put(topic+"." + getVar[i], avroRecord.get(getVar[i]).toString());
					break;

				case "Integer":
				case "Long":
				case "Double":
				case "Float":
				case "Boolean":

					finalMap.put(topic+"." + getVar[i], avroRecord.get(getVar[i]));
					break;

				}
			}
			recordReceived=true;
		}
		// Auto-commit is disabled, so offsets advance only here, after the batch has been copied
		// into finalMap; an empty poll commits nothing.
		if(recordReceived) 
			consumer.commitSync();

	}



	private static String nameOf(Object o) {
		// Callers compare these simple names as strings: Avro strings arrive as "Utf8", and getMsg
		// stores them as "String".
		return o.getClass().getSimpleName();
	}


	private void callProp(boolean cont) throws IllegalActionException {

		// Each cast relies on string mode, which the constructor sets, so getToken returns a
		// StringToken.
		_kafkaUrlAndPort = ((StringToken) KafkaAddressInputParam.getToken()).stringValue();
		_schemaRegistryUrlAndPort = ((StringToken) SchemaRegistryInputParam.getToken()).stringValue();
		_groupId = ((StringToken) GroupIdParam.getToken()).stringValue();
		_parametersToRead = ((StringToken) ParametersToReadParam.getToken()).stringValue();
		_topicsToRead = ((StringToken) TopicParam.getToken()).stringValue();

		properties.setProperty("bootstrap.servers", _kafkaUrlAndPort);
		properties.setProperty("group.id", _groupId);
		// Works with commitSync in getMsg for manual offset control; earliest makes a group with
		// no committed offset start at the beginning of each topic.
		properties.setProperty("enable.auto.commit", "false");
		properties.setProperty("auto.offset.reset", "earliest");
		properties.put("max.poll.records", 1);
		properties.setProperty("key.deserializer", StringDeserializer.class.getName());
		properties.setProperty("value.deserializer", KafkaAvroDeserializer.class.getName());
		properties.setProperty("schema.registry.url", _schemaRegistryUrlAndPort);

		// Stored in the static field and reused by every later getMsg call.
		consumer = new KafkaConsumer<String, GenericRecord>(properties);
		String[] getTopicsFromString = _topicsToRead.trim().split("\\s+");
		consumer.subscribe(Arrays.asList(getTopicsFromString));

		checkCallProp=false;

	}

}

/*
 * Acts as a Ptolemy source actor that pulls Avro records from Kafka topics on every firing and
 * emits one flat record token of selected fields. Its settings come from environment variables
 * when they are set and non-empty, and from the actor's parameters otherwise. callProp resolves
 * these once on the first firing and opens one consumer per topic. getMsg collects field values
 * from each topic into finalMap, and getFinalRecord converts them into a RecordToken stamped with
 * the receive time, or returns null so fire sends a text message on the inherited output port.
 */
package org.torvaza;

import io.confluent.kafka.serializers.KafkaAvroDeserializer;

import java.util.Collections;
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

public class KafkaV5 extends LimitedFiringSource {

	/**
	 * Typed as a record port; it carries the flattened token whenever any topic yielded a record
	 * in this firing.
	 */
	TypedIOPort OutRecFirst;

	private PortParameter KafkaAddressInputParam;
	private PortParameter SchemaRegistryInputParam;
	private PortParameter TopicParam;
	private PortParameter GroupIdParam;
	private PortParameter Timeout;
	private PortParameter ParametersToReadParam;

	/**
	 * Cleared at the end of callProp; an exception before that point makes the next firing attempt
	 * the whole setup again.
	 */
	private boolean checkCallProp;
	private Long _timeout;
	private String _kafkaUrlAndPort = "";
	private String _schemaRegistryUrlAndPort = "";
	private String _groupId = "";
	private String _parametersToRead = "";
	private String _topicsToRead = "";
	private String[] getVaribleFromString;
	private String[] getTopicsFromString;
	private RecordToken sentToken;

	/**
	 * Holds topic-prefixed labels and their values between getMsg and getFinalRecord inside a
	 * single firing.
	 */
	private HashMap<String, Object> finalMap;
	/**
	 * One KafkaConsumer per topic name, built in callProp and reused by every later poll.
	 */
	private HashMap<String, KafkaConsumer<String, GenericRecord>> consMap = new HashMap<String, KafkaConsumer<String, GenericRecord>>();

	public KafkaV5(CompositeEntity container, String name) throws NameDuplicationException, IllegalActionException {
		super(container, name);

		checkCallProp = true;
		finalMap = new HashMap<String, Object>();

		OutRecFirst = new TypedIOPort(this, "OutRecFirst", false, true);

		OutRecFirst.setTypeEquals(BaseType.RECORD);

		sentToken = null;

		KafkaAddressInputParam = new PortParameter(this, "Kafka Address and Port ");
		SchemaRegistryInputParam = new PortParameter(this, "Schema Registry Address and Port ");
		TopicParam = new PortParameter(this, "Topic To Subscribe ");
		GroupIdParam = new PortParameter(this, "Group Id To Subscribe ");
		ParametersToReadParam = new PortParameter(this, "Parameters To Read ");
		Timeout = new PortParameter(this, "Timeout ");

		/*
		 * Default Parameters
		 */
		KafkaAddressInputParam.setStringMode(true);
		// Parameters keep literal text in string mode, so callProp reads them back as StringToken
		// values.
		KafkaAddressInputParam.setTypeEquals(BaseType.STRING);
		KafkaAddressInputParam.getPort().setTypeEquals(BaseType.STRING);
		KafkaAddressInputParam.addChoice("172.17.0.1:9092");
		KafkaAddressInputParam.addChoice("localhost:9092");

		// Choices are milliseconds for each poll call; a value from CONSUME_TIMEOUT overrides
		// them.
		Timeout.setStringMode(true);
		Timeout.setTypeEquals(BaseType.STRING);
		Timeout.getPort().setTypeEquals(BaseType.STRING);
		Timeout.addChoice("0");
		Timeout.addChoice("10");
		Timeout.addChoice("20");
		Timeout.addChoice("30");
		Timeout.addChoice("40");
		Timeout.addChoice("50");
		Timeout.addChoice("100");
		Timeout.addChoice("200");
		Timeout.addChoice("300");

		SchemaRegistryInputParam.setStringMode(true);
		SchemaRegistryInputParam.setTypeEquals(BaseType.STRING);
		SchemaRegistryInputParam.getPort().setTypeEquals(BaseType.STRING);
		SchemaRegistryInputParam.addChoice("http://172.17.0.1:8081");
		SchemaRegistryInputParam.addChoice("http://localhost:8081");

		// A space-separated topic list; SOURCE_TOPICS replaces it when set.
		TopicParam.setStringMode(true);
		TopicParam.setTypeEquals(BaseType.STRING);
		TopicParam.getPort().setTypeEquals(BaseType.STRING);
		TopicParam.addChoice("debs1 debs2 debs3");
		TopicParam.addChoice("debs4 debs5");

		GroupIdParam.setStringMode(true);
		GroupIdParam.setTypeEquals(BaseType.STRING);
		GroupIdParam.getPort().setTypeEquals(BaseType.STRING);
		GroupIdParam.addChoice("group-1");
		GroupIdParam.addChoice("group-2");

		// Field names to extract, space-separated; PARMS_TO_READ replaces it when set.
		ParametersToReadParam.setStringMode(true);
		ParametersToReadParam.setTypeEquals(BaseType.STRING);
		ParametersToReadParam.getPort().setTypeEquals(BaseType.STRING);
		ParametersToReadParam.addChoice("index");
	}

	@Override
	public void fire() throws IllegalActionException {

		super.fire();
		if (checkCallProp)
			callProp(checkCallProp);

		// The topic and field arrays are filled by callProp above, so this call depends on that
		// first-firing setup having completed.
		sentToken = getFinalRecord(getVaribleFromString, getTopicsFromString);

		if (sentToken == null) {
			StringToken ms = new StringToken("No Record to consume!");
			output.send(0, ms);
		} else {
			OutRecFirst.send(0, sentToken);
		}
	}

	/**
	 * Each topic is polled in turn, and the merged values become a single record whose last field
	 * is t_rcv_ts.
	 */
	private RecordToken getFinalRecord(String[] getVar, String[] gettopics) throws IllegalActionException {

		int topicNumber = gettopics.length;

		for (int i = 0; i < topicNumber; i++) {

			getMsg(getVar, gettopics[i]);

		}

		if (finalMap.size() > 0) {
			// The extra slot holds the t_rcv_ts stamp. For example, one topic with two requested
			// fields both present yields three map entries and a four-field record.
			int finalRecordSize = finalMap.size() + 1;
			String[] labels = new String[finalRecordSize];
			Token[] values = new Token[finalRecordSize];
			Iterator it = finalMap.entrySet().iterator();
			int iterateRecord = 0;

			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry) it.next();
				labels[iterateRecord] = pair.getKey().toString();
				// Only the types stored by getMsg ever reach this switch, and each of them has a
				// matching case.
				switch (nameOf(pair.getValue())) {
				case "String":
					values[iterateRecord] = new StringToken(pair.getValue().toString());
					break;
				case "Integer":
					values[iterateRecord] = new IntToken((Integer) pair.getValue());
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
				// Each visited entry is removed, leaving finalMap empty for the next firing.
				it.remove(); // avoids a ConcurrentModificationException
			}
			labels[finalRecordSize - 1] = "t_rcv_ts";
			values[finalRecordSize - 1] = new LongToken(System.currentTimeMillis());
			RecordToken Finalresult = new RecordToken(labels, values);
			finalMap.clear();
			return Finalresult;
		}
		return null;
	}

	private void getMsg(String[] getVar, String topic) throws IllegalActionException {
		// Each poll returns at most one record because max.poll.records is 1; an empty result adds
		// nothing for this topic.
		ConsumerRecords<String, GenericRecord> records = consMap.get(topic).poll(_timeout);
		for (ConsumerRecord<String, GenericRecord> record : records) {
			GenericRecord avroRecord = record.value();
			// Per-topic middleware receive time, recorded for every record read even if no
			// requested field is present.
			finalMap.put(topic + "_mw_rcv_ts", System.currentTimeMillis());
			int len = getVar.length;
			for (int i = 0; i < len; i++) {
				if (avroRecord.get(getVar[i]) != null) {

					String check = nameOf(avroRecord.get(getVar[i]));

					// Avro Utf8 text is turned into a String; other non-null values outside these
					// cases never enter the map.
					switch (check) {
					case "Utf8":
						finalMap.put(topic + "_" + getVar[i], avroRecord.get(getVar[i]).toString());
						break;
					case "Integer":
					case "Long":
					case "Double":
					case "Float":
					case "Boolean":
						finalMap.put(topic + "_" + getVar[i], avroRecord.get(getVar[i]));
						break;
					}
				}
			}
			// Offsets are committed by hand after every record, because auto-commit is disabled
			// below.
			consMap.get(topic).commitSync();
		}
	}

	private static String nameOf(Object o) {
		return o.getClass().getSimpleName();
	}

	private void callProp(boolean cont) throws IllegalActionException {

		// Each setting follows the same rule: the environment variable wins when it is present and
		// not empty, otherwise the parameter's text is used.
		String kafkaserver = System.getenv("KAFKA_SERVER");
		_kafkaUrlAndPort = (kafkaserver != null && !kafkaserver.isEmpty()) ? kafkaserver
				: ((StringToken) KafkaAddressInputParam.getToken()).stringValue();
		String schemaregistry = System.getenv("SCHEMA_REG_SERVER");
		_schemaRegistryUrlAndPort = (schemaregistry != null && !schemaregistry.isEmpty()) ? schemaregistry
				: ((StringToken) SchemaRegistryInputParam.getToken()).stringValue();
		String groupid = System.getenv("GROUP_ID");
		_groupId = (groupid != null && !groupid.isEmpty()) ? groupid
				: ((StringToken) GroupIdParam.getToken()).stringValue();
		String parmtoread = System.getenv("PARMS_TO_READ");
		_parametersToRead = (parmtoread != null && !parmtoread.isEmpty()) ? parmtoread
				: ((StringToken) ParametersToReadParam.getToken()).stringValue();
		String topicstoread = System.getenv("SOURCE_TOPICS");
		_topicsToRead = (topicstoread != null && !topicstoread.isEmpty()) ? topicstoread
				: ((StringToken) TopicParam.getToken()).stringValue();
		
		String consumetimeout = System.getenv("CONSUME_TIMEOUT");
		// CONSUME_TIMEOUT must be a whole number of milliseconds; text that is not numeric throws
		// NumberFormatException here.
		_timeout = (consumetimeout != null && !consumetimeout.isEmpty()) ? Long.valueOf(consumetimeout)
				: Long.valueOf(((StringToken) Timeout.getToken()).stringValue());

		// Splitting on runs of whitespace lets several spaces or tabs separate topic names.
		String[] arrayTopic = _topicsToRead.trim().split("\\s+");

		for (int i = 0; i < arrayTopic.length; i++) {
			// The loop index is appended to the group id, so each topic's consumer sits in its own
			// group, for example group-20 and group-21 for two topics under group-2.
			consMap.put(arrayTopic[i], new KafkaConsumer<>(consumerProperties(i)));
			consMap.get(arrayTopic[i]).subscribe(Collections.singleton(arrayTopic[i]));
		}

		getVaribleFromString = _parametersToRead.trim().split("\\s+");
		getTopicsFromString = _topicsToRead.trim().split("\\s+");

		checkCallProp = false;

	}

	/**
	 * Builds the settings for one consumer: String keys, Avro values resolved through the schema
	 * registry, manual commits and one record per poll.
	 */
	private Properties consumerProperties(Integer gIndex) throws IllegalActionException {
		Properties properties = new Properties();
		properties.setProperty("bootstrap.servers", _kafkaUrlAndPort);
		properties.setProperty("group.id", _groupId + gIndex.toString());
		properties.setProperty("enable.auto.commit", "false");
		properties.setProperty("auto.offset.reset", "earliest");
		properties.put("max.poll.records", 1);
		properties.setProperty("key.deserializer", StringDeserializer.class.getName());
		properties.setProperty("value.deserializer", KafkaAvroDeserializer.class.getName());
		properties.setProperty("schema.registry.url", _schemaRegistryUrlAndPort);

		return properties;
	}
}

/*
 * Acts as a Ptolemy source actor that, each time it fires, polls one or more Kafka topics for Avro
 * records and emits one flat record token built from chosen fields. The first firing reads the
 * parameters once, opens one consumer per topic and caches the split field and topic lists; later
 * firings only poll. getMsg copies values from each topic into the shared finalMap, and
 * getFinalRecord turns that map into a RecordToken, appends a receive timestamp and empties the
 * map. When no topic yields anything, the inherited output port gets a text message instead.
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

public class KafkaV4HashmapConsumer extends LimitedFiringSource {

	/**
	 * Record output, sent to only when at least one topic produced a record during the current
	 * firing.
	 */
	TypedIOPort OutRecFirst;

	private PortParameter KafkaAddressInputParam;
	private PortParameter SchemaRegistryInputParam;
	private PortParameter TopicParam;
	private PortParameter GroupIdParam;
	private PortParameter Timeout;
	private PortParameter ParametersToReadParam;

	/**
	 * Stays true until callProp finishes, so parameters are read and consumers are built on the
	 * first firing only; later edits to the parameters do not reach the open consumers.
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
	 * Per-firing scratch map from "topic_field" labels to plain Java values, filled by getMsg and
	 * emptied again by getFinalRecord.
	 */
	private HashMap<String, Object> finalMap;
	/**
	 * Keyed by topic name; a name repeated in the topic list makes the later put replace the
	 * earlier consumer.
	 */
	private HashMap<String, KafkaConsumer<String, GenericRecord>> consMap = new HashMap<String, KafkaConsumer<String, GenericRecord>>();

	public KafkaV4HashmapConsumer(CompositeEntity container, String name)
			throws NameDuplicationException, IllegalActionException {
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
		// String mode keeps the raw text, which is why callProp can cast each getToken() result to
		// StringToken.
		KafkaAddressInputParam.setTypeEquals(BaseType.STRING);
		KafkaAddressInputParam.getPort().setTypeEquals(BaseType.STRING);
		KafkaAddressInputParam.addChoice("172.17.0.1:9092");
		KafkaAddressInputParam.addChoice("localhost:9092");

		// Offered values are the poll wait in milliseconds; the text must parse as a long or
		// callProp fails with NumberFormatException.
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

		// Several topics go in one whitespace-separated string, which callProp splits into
		// separate subscriptions.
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

		// Also whitespace-separated; each entry names an Avro field that is looked up in the
		// record from every topic.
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

		// A null result means no topic returned a record in this firing, which selects the text
		// message branch.
		sentToken = getFinalRecord(getVaribleFromString, getTopicsFromString);

		if (sentToken == null) {
			StringToken ms = new StringToken("No Record to consume!");
			output.send(0, ms);
		} else {
			OutRecFirst.send(0, sentToken);
		}
	}

	/**
	 * Polls each topic in list order, then converts whatever landed in finalMap into one record;
	 * labels follow HashMap iteration order, not topic order.
	 */
	private RecordToken getFinalRecord(String[] getVar, String[] gettopics) throws IllegalActionException {

		int topicNumber = gettopics.length;

		for (int i = 0; i < topicNumber; i++) {

			getMsg(getVar, gettopics[i]);

		}

		if (finalMap.size() > 0) {
			// One slot beyond the map entries is reserved for the t_rcv_ts stamp. Example: topics
			// debs1 and debs2 each returning a record with field index give four map entries, so
			// the record has five fields.
			int finalRecordSize = finalMap.size() + 1;
			String[] labels = new String[finalRecordSize];
			Token[] values = new Token[finalRecordSize];
			Iterator it = finalMap.entrySet().iterator();
			int iterateRecord = 0;

			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry) it.next();
				labels[iterateRecord] = pair.getKey().toString();
				// getMsg is the only writer of finalMap and stores only String, Integer, Long,
				// Double, Float or Boolean values, so one case always fills the slot.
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
				// Removing through the iterator empties the map during the walk, so the next
				// firing starts from nothing.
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
		// With max.poll.records set to 1, this returns at most one record, so the loop body runs
		// zero or one time per topic.
		ConsumerRecords<String, GenericRecord> records = consMap.get(topic).poll(_timeout);
		for (ConsumerRecord<String, GenericRecord> record : records) {
			GenericRecord avroRecord = record.value();
			// Written before the field checks, so a topic that returned a record contributes its
			// stamp even when none of the requested fields are present.
			finalMap.put(topic + "_mw_rcv_ts", System.currentTimeMillis());
			int len = getVar.length;
			for (int i = 0; i < len; i++) {
				// Null fields are skipped and get no label in the output record.
				if (avroRecord.get(getVar[i]) != null) {

					String check = nameOf(avroRecord.get(getVar[i]));

					switch (check) {
					// Avro delivers strings as Utf8, which is converted to String here; values of
					// any type not listed, such as arrays or nested records, are dropped.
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
			// Auto-commit is off, so this synchronous commit is what advances the group's offset
			// past the record just read.
			consMap.get(topic).commitSync();
		}
	}

	/**
	 * Simple class name used as the switch key for type dispatch; callers pass only non-null
	 * values.
	 */
	private static String nameOf(Object o) {
		return o.getClass().getSimpleName();
	}

	private void callProp(boolean cont) throws IllegalActionException {

		_kafkaUrlAndPort = ((StringToken) KafkaAddressInputParam.getToken()).stringValue();
		_schemaRegistryUrlAndPort = ((StringToken) SchemaRegistryInputParam.getToken()).stringValue();
		_groupId = ((StringToken) GroupIdParam.getToken()).stringValue();
		_parametersToRead = ((StringToken) ParametersToReadParam.getToken()).stringValue();
		_topicsToRead = ((StringToken) TopicParam.getToken()).stringValue();
		_timeout = Long.valueOf(((StringToken) Timeout.getToken()).stringValue());

		// Trimming first avoids an empty leading element; for example, " debs1  debs2 " becomes
		// two topics.
		String[] arrayTopic = _topicsToRead.trim().split("\\s+");

		for (int i = 0; i < arrayTopic.length; i++) {
			// Each topic gets its own consumer group: with group-1 and three topics the ids become
			// group-10, group-11 and group-12.
			consMap.put(arrayTopic[i], new KafkaConsumer<>(consumerProperties(i)));
			consMap.get(arrayTopic[i]).subscribe(Collections.singleton(arrayTopic[i]));
		}

		getVaribleFromString = _parametersToRead.trim().split("\\s+");
		getTopicsFromString = _topicsToRead.trim().split("\\s+");

		checkCallProp = false;

	}

	private Properties consumerProperties(Integer gIndex) throws IllegalActionException {
		Properties properties = new Properties();
		properties.setProperty("bootstrap.servers", _kafkaUrlAndPort);
		properties.setProperty("group.id", _groupId + gIndex.toString());
		properties.setProperty("enable.auto.commit", "false");
		// A group with no committed offset starts from the oldest retained record.
		properties.setProperty("auto.offset.reset", "earliest");
		properties.put("max.poll.records", 1);
		properties.setProperty("key.deserializer", StringDeserializer.class.getName());
		properties.setProperty("value.deserializer", KafkaAvroDeserializer.class.getName());
		properties.setProperty("schema.registry.url", _schemaRegistryUrlAndPort);

		return properties;
	}
}

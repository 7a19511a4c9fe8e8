package org.torvaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.ConsumerGroupListing;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import io.confluent.kafka.schemaregistry.SchemaRegistryServer;
import io.confluent.kafka.serializers.KafkaAvroSerializer;
import kafka.testkit.KafkaClusterTestKit;
import kafka.testkit.TestKitNodes;
import ptolemy.data.LongToken;
import ptolemy.data.RecordToken;
import ptolemy.data.StringToken;
import ptolemy.data.Token;
import ptolemy.kernel.Entity;
import testsupport.Host;

/** The three Kafka sources on a real broker, with Avro records written through the registry stand-in. */
class KafkaSourcesTest {

    /**
     * note is a union with null and defaults to null, so a record can carry null there for the
     * skip tests.
     */
    private static final Schema SENSOR = new Schema.Parser().parse("{\"type\": \"record\", \"name\": \"Sensor\", \"fields\": ["
            + "{\"name\": \"index\", \"type\": \"long\"}, {\"name\": \"name\", \"type\": \"string\"},"
            + "{\"name\": \"note\", \"type\": [\"null\", \"string\"], \"default\": null}]}");

    private static KafkaClusterTestKit cluster;
    private static SchemaRegistryServer registry;

    @BeforeAll
    static void start() throws Exception {
        // One node acts as both broker and controller. With one broker the offsets topic needs a
        // replication factor of 1, and a zero rebalance delay lets a new consumer group take its
        // partitions without waiting.
        cluster = new KafkaClusterTestKit.Builder(new TestKitNodes.Builder().setCombined(true).setNumBrokerNodes(1)
                .setNumControllerNodes(1).build()).setConfigProp("group.initial.rebalance.delay.ms", "0")
                .setConfigProp("offsets.topic.replication.factor", "1").build();
        // The storage must be formatted before the cluster starts.
        cluster.format();
        cluster.startup();
        cluster.waitForReadyBrokers();
        registry = new SchemaRegistryServer(0);
        registry.start();
    }

    @AfterAll
    static void stop() throws Exception {
        registry.stop();
        cluster.close();
    }

    private static void produce(String topic, long index, String name, String note) throws Exception {
        GenericRecord record = new GenericData.Record(SENSOR);
        record.put("index", index);
        record.put("name", name);
        record.put("note", note);
        // A new producer is made for each call and closed by the try. get() waits for the broker's
        // ack, so the record is on the topic before any source fires.
        try (KafkaProducer<String, Object> producer = new KafkaProducer<>(Map.of("bootstrap.servers",
                cluster.bootstrapServers(), "schema.registry.url", registry.url(), "key.serializer",
                StringSerializer.class, "value.serializer", KafkaAvroSerializer.class))) {
            producer.send(new ProducerRecord<>(topic, record)).get();
        }
    }

    /** Parameters as a model sets them, pointing at this machine's broker and registry. */
    private static void configure(Entity actor, String topics, String fields, String group) {
        // These parameter names end in a space and must match exactly.
        Host.set(actor, "Kafka Address and Port ", cluster.bootstrapServers());
        Host.set(actor, "Schema Registry Address and Port ", registry.url());
        Host.set(actor, "Topic To Subscribe ", topics);
        Host.set(actor, "Parameters To Read ", fields);
        Host.set(actor, "Group Id To Subscribe ", group);
        // Only some sources have a Timeout parameter, and the others are left untouched.
        if (actor.getAttribute("Timeout ") != null) {
            Host.set(actor, "Timeout ", "200");
        }
    }

    /** Fire until the condition holds, for 60 s at most. */
    private static void fireUntil(Host host, BooleanSupplier condition) throws Exception {
        // run(0) only initializes, and each further iteration fires the source once.
        host.run(0);
        // The deadline turns a source that never sends into a failure with a message instead of a
        // hanging test.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "no record in time");
            host.iterate(1);
        }
    }

    private static RecordToken from(List<Token> records, String label) {
        // Records from several topics may come in any order, so each one is found by a label. If
        // none has it, orElseThrow throws.
        return (RecordToken) records.stream().filter(r -> ((RecordToken) r).get(label) != null).findFirst().orElseThrow();
    }

    @Test
    void multiTopicSendsEachRecordAsTopicDotFieldSkippingNullAndMissingFields() throws Exception {
        produce("cn-a", 1, "alpha", null);
        produce("cn-b", 2, "beta", null);
        Host host = new Host();
        KafkaMultiTopicCN source = new KafkaMultiTopicCN(host.model, "source");
        // Topics are space separated. note is null and nosuchfield is not in the schema, so
        // neither shows in the labels checked below.
        configure(source, "cn-a cn-b", "index name note nosuchfield", "cn-group");
        List<Token> records = host.sink(source, "OutRecFirst");
        fireUntil(host, () -> records.size() == 2);

        for (String topic : List.of("cn-a", "cn-b")) {
            RecordToken record = from(records, topic + ".index");
            // Besides the fields read, each record carries topic.mw_rcv_ts and t_rcv_ts.
            assertEquals(Set.of(topic + ".index", topic + ".name", topic + ".mw_rcv_ts", "t_rcv_ts"), record.labelSet());
            assertEquals(new LongToken(topic.equals("cn-a") ? 1 : 2), record.get(topic + ".index"));
            assertEquals(new StringToken(topic.equals("cn-a") ? "alpha" : "beta"), record.get(topic + ".name"));
        }
    }

    @Test
    void hashmapConsumerSendsTheFieldsOfEveryTopicAsTopicUnderscoreField() throws Exception {
        produce("v4-a", 3, "gamma", "first");
        produce("v4-b", 4, "delta", "second");
        Host host = new Host();
        KafkaV4HashmapConsumer source = new KafkaV4HashmapConsumer(host.model, "source");
        configure(source, "v4-a v4-b", "index name", "v4-group");
        List<Token> records = host.sink(source, "OutRecFirst");
        // This counts fields, not records, because the two topics may come in one record or in
        // two. 2 topics x (index, name, mw_rcv_ts) = 6, with t_rcv_ts taken off once for each
        // record.
        fireUntil(host, () -> records.stream().mapToInt(r -> ((RecordToken) r).labelSet().size() - 1).sum() == 6);

        for (String topic : List.of("v4-a", "v4-b")) {
            RecordToken record = from(records, topic + "_index");
            // containsAll is used because a record may also hold the other topic's fields.
            assertTrue(record.labelSet().containsAll(Set.of(topic + "_index", topic + "_name", topic + "_mw_rcv_ts", "t_rcv_ts")));
            assertEquals(new LongToken(topic.equals("v4-a") ? 3 : 4), record.get(topic + "_index"));
            assertEquals(new StringToken(topic.equals("v4-a") ? "gamma" : "delta"), record.get(topic + "_name"));
        }
    }

    @Test
    void hashmapConsumerSkipsNullAndMissingFieldsAndSaysSoWhenNoTopicHoldsARecord() throws Exception {
        produce("v4-null", 5, "epsilon", null);
        Host host = new Host();
        KafkaV4HashmapConsumer source = new KafkaV4HashmapConsumer(host.model, "source");
        // note is null and nosuchfield is missing, which leaves index and the two time stamps.
        configure(source, "v4-null", "index note nosuchfield", "v4-null-group");
        List<Token> records = host.sink(source, "OutRecFirst");
        List<Token> messages = host.sink(source, "output");
        fireUntil(host, () -> records.size() == 1);
        assertEquals(Set.of("v4-null_index", "v4-null_mw_rcv_ts", "t_rcv_ts"), ((RecordToken) records.get(0)).labelSet());

        // Earlier firings may have sent the same text before the record came, so only this last
        // firing is checked.
        messages.clear();
        host.iterate(1);
        assertEquals(List.of(new StringToken("No Record to consume!")), messages);
        // A firing with nothing to consume sends no record.
        assertEquals(1, records.size());
    }

    /** The test runner sets SOURCE_TOPICS, PARMS_TO_READ, GROUP_ID and CONSUME_TIMEOUT, and leaves
     *  KAFKA_SERVER and SCHEMA_REG_SERVER empty (pom.xml). */
    @Test
    void v5TakesEachSettingFromItsEnvironmentVariableWhenSetAndNotEmpty() throws Exception {
        produce("v5-env-topic", 6, "zeta", null);
        produce("v5-param-topic", 7, "eta", null);
        Host host = new Host();
        KafkaV5 source = new KafkaV5(host.model, "source");
        // The environment replaces this topic, field list and group. The addresses stay, because
        // KAFKA_SERVER and SCHEMA_REG_SERVER are empty.
        configure(source, "v5-param-topic", "name", "v5-param-group");
        List<Token> records = host.sink(source, "OutRecFirst");
        fireUntil(host, () -> records.size() == 1);

        RecordToken record = (RecordToken) records.get(0);
        // The record comes from the environment's topic and holds index. It holds neither
        // v5-param-topic's record nor the name field.
        assertEquals(Set.of("v5-env-topic_index", "v5-env-topic_mw_rcv_ts", "t_rcv_ts"), record.labelSet());
        assertEquals(new LongToken(6), record.get("v5-env-topic_index"));
        // The broker lists the consumer group named through the environment, not v5-param-group.
        try (Admin admin = Admin.create(Map.of("bootstrap.servers", cluster.bootstrapServers()))) {
            assertTrue(admin.listConsumerGroups().all().get().stream().map(ConsumerGroupListing::groupId)
                    .anyMatch("v5-env-group0"::equals));
        }
    }
}

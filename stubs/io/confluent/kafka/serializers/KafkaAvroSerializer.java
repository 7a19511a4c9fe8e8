/* Small working replacement for Confluent's KafkaAvroSerializer (served by no registry here).
 * Registers the record's schema under "<topic>-value" with the schema registry named by
 * "schema.registry.url", then writes byte 0, the schema id as 4 bytes big-endian and the record
 * in Avro's binary encoding. */
package io.confluent.kafka.serializers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Serializer;

public class KafkaAvroSerializer implements Serializer<Object> {

    @Override
    public void configure(Map<String, ?> configs, boolean isKey) {
        _registry = new RegistryClient(configs);
        _subjectSuffix = isKey ? "-key" : "-value";
    }

    @Override
    public byte[] serialize(String topic, Object record) {
        if (record == null) {
            return null;
        }
        // Only Avro containers are taken here; Confluent's serializer also handles primitives such
        // as strings.
        Schema schema = ((GenericContainer) record).getSchema();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.writeBytes(ByteBuffer.allocate(4).putInt(_registry.register(topic + _subjectSuffix, schema)).array());
        try {
            BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(out, null);
            new GenericDatumWriter<Object>(schema).write(record, encoder);
            encoder.flush();
        } catch (IOException ex) {
            throw new SerializationException("Cannot encode the Avro record for " + topic, ex);
        }
        return out.toByteArray();
    }

    private RegistryClient _registry;

    private String _subjectSuffix;
}

/* Small working replacement for Confluent's KafkaAvroDeserializer (served by no registry here).
 * Reads the wire format (byte 0, the schema id as 4 bytes big-endian, then Avro's binary
 * encoding), fetches the writer's schema by id from the schema registry named by
 * "schema.registry.url", and returns a GenericRecord (strings as Utf8). */
package io.confluent.kafka.serializers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.DecoderFactory;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Deserializer;

public class KafkaAvroDeserializer implements Deserializer<Object> {

    @Override
    public void configure(Map<String, ?> configs, boolean isKey) {
        _registry = new RegistryClient(configs);
    }

    @Override
    public Object deserialize(String topic, byte[] data) {
        if (data == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        if (buffer.get() != 0) {
            throw new SerializationException("Unknown magic byte in a record of " + topic);
        }
        int id = buffer.getInt();
        try {
            // Always a generic record here; Confluent's class also honours specific.avro.reader.
            return new GenericDatumReader<Object>(_registry.schemaById(id))
                    .read(null, DecoderFactory.get().binaryDecoder(data, 5, data.length - 5, null));
        } catch (IOException ex) {
            throw new SerializationException("Cannot decode the Avro record of schema id " + id, ex);
        }
    }

    private RegistryClient _registry;
}

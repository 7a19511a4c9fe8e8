/* Part of the small working replacement for Confluent's Avro serializer and deserializer (served
 * by no registry here): talks to a schema registry over HTTP at "schema.registry.url". */
package io.confluent.kafka.serializers;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.avro.Schema;
import org.apache.kafka.common.errors.SerializationException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

class RegistryClient {

    RegistryClient(Map<String, ?> configs) {
        // The whole value serves as one base URL, and a missing key gives "null"; Confluent's
        // client instead splits a comma-separated list.
        _url = String.valueOf(configs.get("schema.registry.url"));
    }

    /** The writer's schema of that id, fetched once. */
    Schema schemaById(int id) {
        return _schemas.computeIfAbsent(id, key -> new Schema.Parser().parse(
                _call(HttpRequest.newBuilder(URI.create(_url + "/schemas/ids/" + key))).get("schema").asText()));
    }

    /** Register the schema under the subject, and return its id. */
    int register(String subject, Schema schema) {
        String body = _JSON.createObjectNode().put("schema", schema.toString()).toString();
        // Each call posts anew, unlike Confluent's caching client, which reuses ids it already
        // registered.
        return _call(HttpRequest.newBuilder(URI.create(_url + "/subjects/" + subject + "/versions"))
                .header("Content-Type", "application/vnd.schemaregistry.v1+json")
                .POST(HttpRequest.BodyPublishers.ofString(body))).get("id").asInt();
    }

    private JsonNode _call(HttpRequest.Builder request) {
        try {
            HttpResponse<String> response = _HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                throw new SerializationException("Schema registry answered " + response.statusCode() + ": " + response.body());
            }
            return _JSON.readTree(response.body());
        } catch (IOException ex) {
            throw new SerializationException("Schema registry unreachable at " + _url, ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new SerializationException(ex);
        }
    }

    private static final HttpClient _HTTP = HttpClient.newHttpClient();

    private static final ObjectMapper _JSON = new ObjectMapper();

    private final String _url;

    private final Map<Integer, Schema> _schemas = new ConcurrentHashMap<Integer, Schema>();
}

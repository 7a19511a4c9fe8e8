/* Small working stand-in for Confluent's schema registry (served by no registry here): an HTTP
 * server on localhost that keeps schemas in memory. GET /schemas/ids/{id} answers
 * {"schema": "<schema JSON>"}; POST /subjects/{subject}/versions with {"schema": "<schema JSON>"}
 * answers {"id": n}, one id a distinct schema. Start it with: SchemaRegistryServer [port], 8081 by
 * default. */
package io.confluent.kafka.schemaregistry;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SchemaRegistryServer {

    /** A server on the port of localhost; 0 takes a free port. */
    public SchemaRegistryServer(int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        _server.createContext("/", this::_handle);
    }

    public static void main(String[] args) throws IOException {
        SchemaRegistryServer server = new SchemaRegistryServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        server.start();
        System.out.println("Schema registry stand-in listening on " + server.url());
    }

    public void start() {
        _server.start();
    }

    public void stop() {
        _server.stop(0);
    }

    public String url() {
        return "http://localhost:" + _server.getAddress().getPort();
    }

    private synchronized void _handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String method = exchange.getRequestMethod();
        int status = 404;
        Map<String, Object> answer = new HashMap<String, Object>();
        try {
            if (method.equals("GET") && path.length == 4 && path[1].equals("schemas") && path[2].equals("ids")) {
                int id = Integer.parseInt(path[3]);
                if (id >= 1 && id <= _schemas.size()) {
                    status = 200;
                    answer.put("schema", _schemas.get(id - 1));
                }
            } else if (method.equals("POST") && path.length == 4 && path[1].equals("subjects") && path[3].equals("versions")) {
                String text = _JSON.readTree(exchange.getRequestBody()).get("schema").asText();
                String schema = new Schema.Parser().parse(text).toString();
                if (!_ids.containsKey(schema)) {
                    _schemas.add(schema);
                    // Ids here count distinct schemas from 1 in arrival order, and the subject in
                    // the path is never stored, so no per-subject versions are kept as Confluent's
                    // registry keeps them.
                    _ids.put(schema, _schemas.size());
                }
                status = 200;
                answer.put("id", _ids.get(schema));
            }
        } catch (RuntimeException ex) {
            status = 422;
            // Error bodies here carry only a message, while Confluent's registry also sends an
            // error_code field.
            answer.put("message", String.valueOf(ex.getMessage()));
        }
        if (status == 404) {
            answer.put("message", "Not found: " + method + " " + exchange.getRequestURI());
        }
        byte[] body = _JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.schemaregistry.v1+json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static final ObjectMapper _JSON = new ObjectMapper();

    private final HttpServer _server;

    private final List<String> _schemas = new ArrayList<String>();

    private final Map<String, Integer> _ids = new HashMap<String, Integer>();
}

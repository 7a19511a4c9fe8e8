/* Stand-in for Ptolemy II (the modelling host, served by no registry). Not the real class. */
package ptolemy.data;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import ptolemy.kernel.util.IllegalActionException;

/** A record of labelled tokens; its labels print in sorted order. */
public class RecordToken extends Token {

    public RecordToken() {
    }

    public RecordToken(String[] labels, Token[] values) throws IllegalActionException {
        if (labels.length != values.length) {
            throw new IllegalActionException("RecordToken: the labels and values arrays do not have the same length.");
        }
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] == null || values[i] == null) {
                throw new IllegalActionException("RecordToken: the " + i + "th element of the labels or values array is null");
            }
            _fields.put(labels[i], values[i]);
        }
    }

    /** The token of that label, or null when the record has no such label. */
    public Token get(String label) {
        return _fields.get(label);
    }

    public Set<String> labelSet() {
        return _fields.keySet();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, Token> field : _fields.entrySet()) {
            text.append(text.length() > 1 ? ", " : "").append(field.getKey()).append(" = ").append(field.getValue());
        }
        return text.append("}").toString();
    }

    private final Map<String, Token> _fields = new TreeMap<String, Token>();
}

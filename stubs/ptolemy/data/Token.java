/* Stand-in for Ptolemy II (the modelling host, served by no registry). Not the real class. */
package ptolemy.data;

/** Tokens are equal when they are of one class and print alike. */
public class Token {

    @Override
    public boolean equals(Object object) {
        return object != null && object.getClass() == getClass() && object.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}

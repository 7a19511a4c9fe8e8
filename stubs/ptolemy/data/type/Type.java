/* Stand-in for Ptolemy II (the modelling host, served by no registry): the type of a port or
 * token. Not the real interface. */
package ptolemy.data.type;

public interface Type {
}

/* Stand-in for Ptolemy II (the modelling host, served by no registry): the workspace a clone is
 * made in. Not the real class. */
package ptolemy.kernel.util;

public class Workspace {
}

/*
 * Hierarchical and its nested Ancestor both add nothing to Node and serve only as separate marker
 * types.
 */
package app.relations;

public interface Hierarchical extends Node{

    public interface Ancestor extends Node {}

}

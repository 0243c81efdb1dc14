package app.relations;

/**
 * Marker interface with no members; the relation interfaces of this package extend it.
 */
public interface Node {

}

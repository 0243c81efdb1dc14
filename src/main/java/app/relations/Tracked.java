package app.relations;

/**
 * Adds no members, so a Tracked type offers exactly the Storable contract under a distinct type.
 */
public interface Tracked extends Storable {

}

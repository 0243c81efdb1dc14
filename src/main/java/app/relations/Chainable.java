/*
 * Adds no members, so a Chainable type carries only the Linkable contract under a distinct type.
 */
package app.relations;

public interface Chainable extends Linkable {

}

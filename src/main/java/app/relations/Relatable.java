package app.relations;

/**
 * Like Chainable, adds no members to Linkable and only gives implementers a distinct type to
 * accept or test.
 */
public interface Relatable extends Linkable {

}

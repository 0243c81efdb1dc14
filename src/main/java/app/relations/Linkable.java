/*
 * Adds no members, so any Linkable type carries exactly the QuestionCache contract under another
 * name.
 */
package app.relations;

public interface Linkable extends QuestionCache {
    
}

/*
 * Checks that SubjectManager.refreshSubjects fills the subject list from the backend, that the
 * current subject can then be set and read back, and that a later refresh against an empty backend
 * table leaves the stored list unchanged.
 */
package com.welriza.app.function.subject;

import static org.junit.Assert.assertEquals;

import com.welriza.app.BackendTest;
import com.welriza.app.bean.subject.Subject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SubjectManagerTest extends BackendTest {

    private List<String> codes() {
        List<String> codes = new ArrayList<>();
        for (Subject s : SubjectManager.getAllSubjects()) {
            codes.add(s.getSubject());
        }
        return codes;
    }

    @Test
    public void refreshStoresTheSubjectsAndTheCurrentOneIsFound() {
        SubjectManager.refreshSubjects();
        // The refresh is asynchronous, so the test waits until the list has entries.
        waitFor(() -> !SubjectManager.getAllSubjects().isEmpty());

        // ZI is kept in the table but never offered
        assertEquals(backend.store().subjects.size() - 1, codes().size());
        // Setting BIO as current makes getCurrentSubject return the entry whose name is "生物".
        SubjectManager.setCurrentSubject(Subject.BIO);
        assertEquals("生物", SubjectManager.getCurrentSubject().getName());
    }

    @Test
    public void anErrorAnswerKeepsTheStoredSubjects() {
        SubjectManager.refreshSubjects();
        waitFor(() -> !SubjectManager.getAllSubjects().isEmpty());
        List<String> before = codes();

        // The backend now has no subjects left to return.
        backend.store().subjects.clear();
        SubjectManager.refreshSubjects();
        // A count of two shows the second refresh's request reached the server before the lists
        // are compared.
        waitFor(() -> backend.server().getRequestCount() == 2);

        assertEquals(before, codes());
    }
}

/*
 * Backend stand-in routes of the subject area (api SubjectApi).
 * GET v1/Subject/getList answers the stored subjects in their sort order, in the shape of the
 * app's SubjectListResponse: {"code":1,"msg":"","result":1,"subject":[{subject,subject_name,grade,sort}]}.
 * With no subjects stored (a test may empty store().subjects) it answers {"code":0,"msg":"暂无学科","result":0}.
 */
package com.welriza.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

public class SubjectRoutes {

    public static void register(Backend b) {
        b.route("GET v1/Subject/getList", SubjectRoutes::getList);
    }

    static MockResponse getList(Request req) {
        List<Store.Subject> subjects = new ArrayList<>(req.store().subjects);
        if (subjects.isEmpty()) {
            return Backend.json(Backend.error("暂无学科"));
        }
        subjects.sort(Comparator.comparingInt(s -> s.sort));
        JsonObject answer = Backend.ok();
        answer.add("subject", Backend.GSON.toJsonTree(subjects));
        return Backend.json(answer);
    }
}

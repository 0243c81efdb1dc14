/*
 * Backend stand-in routes of the "my courses" side of live learning that no other
 * area answers: the class rating, kept per user and subclass. My courses, the timetable
 * and the class detail come from DiscoverRoutes (v1/Live/getUserLiveClass, v1/Subclass/
 * getUserSubclass, v1/Live/getClassInfo, v1/offline/getByClassId); the replay info, play auth and
 * CRM reports used by the tablet room and the face-to-face replay come from LiveRoomRoutes.
 * register puts the seeded replays' files (seed-live1.json "replay_files") where MeRoutes serves
 * them (GET files/video/{file}).
 * State: LiveCourseState (seed /seed-live2.json).
 *
 * Envelope: base.BaseResponse {code,msg,result}. getFeedback answers result 1 with "feedback"
 * when the user rated the subclass and without it otherwise. create/update answer result 1, or a
 * refusal (result 0) that the app shows as "评分失败": unknown subclass, a score outside 1 to 5, a
 * second create, an update without a rating. Without a session: {"code":0,"msg":"NotLogin",
 * "result":-1}.
 */
package com.welriza.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public class LiveCourseRoutes {

    public static void register(Backend b) {
        // the seeded replays' files, on the file route of MeRoutes
        for (Map.Entry<String, JsonElement> f : LiveCourseState.readSeed("/seed-live1.json").getAsJsonObject("replay_files").entrySet()) {
            MeState.of(b.store()).files.put(f.getKey(), f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
        }
        b.route("GET v1/Live/getFeedback", LiveCourseRoutes::getFeedback);
        b.route("POST v1/Live/createFeedback", req -> saveFeedback(req, false));
        b.route("POST v1/Live/updateFeedback", req -> saveFeedback(req, true));
    }

    static LiveCourseState state(Request req) {
        return LiveCourseState.of(req.store());
    }

    private static MockResponse notLogin() {
        JsonObject o = Backend.error("NotLogin");
        o.addProperty("result", -1);
        return Backend.json(o);
    }

    /** GET v1/Live/getFeedback (subclass_id): the user's rating of the subclass, if any. */
    static MockResponse getFeedback(Request req) {
        Store.User user = AccountRoutes.currentUser(req);
        if (user == null) {
            return notLogin();
        }
        JsonObject o = Backend.ok();
        LiveCourseState.Feedback feedback = state(req).feedback(user.user_id, req.field("subclass_id"));
        if (feedback != null) {
            o.add("feedback", Backend.GSON.toJsonTree(feedback));
        }
        return Backend.json(o);
    }

    /**
     * POST v1/Live/createFeedback / updateFeedback (subclass_id, score, difficult, smooth, rhythm,
     * content): stores the rating; create refuses a second one, update refuses a missing one.
     */
    static MockResponse saveFeedback(Request req, boolean update) {
        Store.User user = AccountRoutes.currentUser(req);
        if (user == null) {
            return notLogin();
        }
        String subclassId = req.field("subclass_id");
        int subId;
        try {
            subId = Integer.parseInt(subclassId);
        } catch (RuntimeException e) {
            return Backend.json(Backend.error("Subclass not found"));
        }
        if (CourseState.of(req.store()).liveSubClass(subId) == null) {
            return Backend.json(Backend.error("Subclass not found"));
        }
        int score = req.intField("score", 0);
        if (score < 1 || score > 5) {
            return Backend.json(Backend.error("Score must be 1 to 5"));
        }
        LiveCourseState state = state(req);
        LiveCourseState.Feedback old = state.feedback(user.user_id, subclassId);
        if (update && old == null) {
            return Backend.json(Backend.error("Feedback not found"));
        }
        if (!update && old != null) {
            return Backend.json(Backend.error("Feedback exists"));
        }
        LiveCourseState.Feedback f = update ? old : new LiveCourseState.Feedback();
        if (!update) {
            f.id = String.valueOf(state.nextFeedbackId());
            f.user_id = user.user_id;
            f.subclass_id = subclassId;
            f.created_at = String.valueOf(System.currentTimeMillis() / 1000);
        }
        f.score = score;
        f.difficult = req.intField("difficult", 0);
        f.smooth = req.intField("smooth", 0);
        f.rhythm = req.intField("rhythm", 0);
        f.content = req.field("content") == null ? "" : req.field("content");
        state.putFeedback(f);
        return Backend.json(Backend.ok());
    }
}

/*
 * Backend stand-in routes of the study area: the skill tree and question counts,
 * the learning map (target, course lists, unlocking with protons, prices), the knowledge-point
 * videos (course detail with replies, progress, votes, collections, share award), practice
 * questions (lists, details, answers judged against the stored right answers, analyses bought
 * with protons), the mistake book (quota, tree counts, pages, notes, deletion), the question
 * board and week ranking, online exams (pages, info, statistics, start, questions, answers,
 * answer pictures through the OSS stand-in, submission and grading), feedback and the chosen
 * difficulty. State: StudyState (seed /seed-study.json) and the account area's proton balance.
 *
 * Answers use the base.BaseResponse envelope {code,msg,result}. A refusal is
 * {"code":0,"msg":reason,"result":-1}: the screens test either code == 1 or result != -1. Without
 * a session the per-user endpoints answer {"code":0,"msg":"NotLogin","result":-1}; the skill
 * tree, question counts, course lists, board, ranking and exam pages also answer a visitor.
 */
package com.welriza.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public class StudyRoutes {

    static final int REPLY_PAGE_SIZE = 10;
    static final int MISTAKE_PAGE_SIZE = 10;
    static final int EXAM_PAGE_SIZE = 10;
    /** Protons added for a question answered right the first time. */
    static final int RIGHT_ANSWER_AWARD = 2;
    /** Protons added for a finished knowledge-point video. */
    static final int FINISH_VIDEO_AWARD = 2;
    /** Protons added for the first share of a video. */
    static final int SHARE_AWARD = 5;
    /** Protons added for the first submission of an exam. */
    static final int EXAM_AWARD = 5;

    public static void register(Backend b) {
        StudyState state = StudyState.of(b.store());
        AccountState account = AccountState.of(b.store());
        for (Map.Entry<String, Integer> e : state.seedProtons.entrySet()) {
            account.protons.putIfAbsent(e.getKey(), e.getValue());
        }
        b.route("GET v1/SkillTree/get", StudyRoutes::skillTree);
        b.route("GET v1/SkillTree/getQuestionsCount", StudyRoutes::questionsCount);
        b.route("GET v1/Learning/get", StudyRoutes::learnMap);
        b.route("GET v1/Learning/getCoursesInfo", StudyRoutes::coursesInfo);
        b.route("POST v1/Learning/unlock", StudyRoutes::unlock);
        b.route("POST v1/Learning/chooseTarget", StudyRoutes::chooseTarget);
        b.route("GET v1/Learning/getPrice", StudyRoutes::price);
        b.route("GET v1/Courses/getCourse", StudyRoutes::course);
        b.route("POST v1/Courses/saveVideoProgress", StudyRoutes::saveVideoProgress);
        b.route("GET v1/Courses/top", req -> videoVote(req, "top"));
        b.route("GET v1/Courses/step", req -> videoVote(req, "step"));
        b.route("GET v1/Courses/interesting", req -> videoVote(req, "interesting"));
        b.route("GET v1/Courses/collect", StudyRoutes::collect);
        b.route("GET v1/Courses/getCollects/", StudyRoutes::collects);
        b.route("POST v1/Videoreply/new", StudyRoutes::newReply);
        b.route("GET v1/Task/shareVideo/{id}", StudyRoutes::shareVideo);
        b.route("GET v1/Question/getList", StudyRoutes::questionList);
        b.route("GET v1/Question/getQuestion", StudyRoutes::question);
        b.route("GET v1/Question/getMultiQuestions", StudyRoutes::multiQuestions);
        b.route("POST v1/Question/submit", StudyRoutes::submit);
        b.route("GET v1/Question/top", req -> questionVote(req, "top"));
        b.route("GET v1/Question/interesting", req -> questionVote(req, "interesting"));
        b.route("GET v1/Question/setdifficult", StudyRoutes::setDifficult);
        b.route("POST v1/Exercise/payForResult", StudyRoutes::payForResult);
        b.route("POST v1/Question/addWrongQuestion", StudyRoutes::addWrongQuestion);
        b.route("POST v1/Question/addWrongNote", StudyRoutes::addWrongNote);
        b.route("POST v1/Question/delWrongQuestion", StudyRoutes::delWrongQuestion);
        b.route("GET v1/Question/getWrongQuota", StudyRoutes::wrongQuota);
        b.route("GET v1/Question/getSkillTree", StudyRoutes::wrongTree);
        b.route("GET v1/Question/getWrongQuestionList", StudyRoutes::wrongList);
        b.route("GET v1/Question/getBoard", StudyRoutes::board);
        b.route("GET v1/Question/getWeekRanking", StudyRoutes::weekRanking);
        b.route("GET v1/Question/getWeekUserRanking", StudyRoutes::weekUserRanking);
        b.route("POST v1/Question/worship", StudyRoutes::worship);
        b.route("GET v1/Exam/getPages", StudyRoutes::examPages);
        b.route("GET v1/Exam/getInfo", StudyRoutes::examInfo);
        b.route("GET v1/Exam/getStatistic", StudyRoutes::examStatistic);
        b.route("GET v1/Exam/start", StudyRoutes::examStart);
        b.route("GET v1/Exam/getList", StudyRoutes::examQuestions);
        b.route("POST v1/Exam/answer", StudyRoutes::examAnswer);
        b.route("GET v1/Exam/getAnswerOssSts", StudyRoutes::examOssSts);
        b.route("GET v1/Exam/delAnswerImg", StudyRoutes::examDeleteImage);
        b.route("POST v1/Exam/submit", StudyRoutes::examSubmit);
        b.route("PUT " + state.examBucket + "/{key}", StudyRoutes::ossPut);
        b.route("GET " + state.examBucket + "/{key}", StudyRoutes::ossGet);
        b.route("POST v1/Feedback/create", StudyRoutes::feedback);
        b.route("POST v1/User/updateDifficulty", StudyRoutes::updateDifficulty);
    }

    // ---- helpers ----

    private static StudyState state(Request req) {
        return StudyState.of(req.store());
    }

    private static MockResponse ok(JsonObject payload) {
        JsonObject o = Backend.ok();
        if (payload != null) {
            for (Map.Entry<String, JsonElement> e : payload.entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
        }
        return Backend.json(o);
    }

    /** A refusal the screens read through code != 1 or result == -1. */
    private static MockResponse fail(String msg) {
        JsonObject o = Backend.error(msg);
        o.addProperty("result", -1);
        return Backend.json(o);
    }

    private static MockResponse notLogin() {
        return fail("NotLogin");
    }

    private static Store.User user(Request req) {
        return AccountRoutes.currentUser(req);
    }

    /** The user's study state, or a fresh one (not kept) for a visitor. */
    private static StudyState.UserStudy study(Request req, Store.User user) {
        return user == null ? new StudyState.UserStudy() : state(req).user(user.user_id);
    }

    private static String subjectOf(Request req, Store.User user) {
        if (user != null && user.subject_type != null && state(req).trees.containsKey(user.subject_type)) {
            return user.subject_type;
        }
        return state(req).defaultSubject;
    }

    private static int protons(Request req, Store.User user) {
        Integer p = AccountState.of(req.store()).protons.get(user.user_id);
        return p == null ? 0 : p;
    }

    private static void addProtons(Request req, Store.User user, int delta) {
        AccountState.of(req.store()).protons.merge(user.user_id, delta, Integer::sum);
    }

    private static int intField(Request req, String name) {
        return req.intField(name, 0);
    }

    private static String baseUrl(Request req) {
        String host = req.header("Host");
        return "http://" + (host != null ? host : req.url().host() + ":" + req.url().port()) + "/";
    }

    private static JsonObject award(String subject, int proton) {
        JsonObject a = new JsonObject();
        a.addProperty("id", 1);
        a.addProperty("subject", subject);
        a.addProperty("proton", proton);
        a.addProperty("neutron", 0);
        a.addProperty("quark", 0);
        return a;
    }

    // ---- skill tree ----

    private static int[] counts(Request req, StudyState.UserStudy us, int nodeId) {
        List<StudyState.Question> qs = state(req).questionsUnder(nodeId);
        int done = 0;
        for (StudyState.Question q : qs) {
            StudyState.Practice p = us.practice.get(q.question_id);
            if (p != null && p.submitted) {
                done++;
            }
        }
        return new int[]{qs.size(), done, 0};
    }

    private static JsonObject nodeJson(Request req, StudyState.UserStudy us, StudyState.Node n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("text", n.text);
        o.addProperty("level", n.level);
        o.addProperty("priority", n.priority);
        o.addProperty("difficult", n.difficult);
        JsonArray nodes = new JsonArray();
        for (StudyState.Node c : n.nodes) {
            nodes.add(nodeJson(req, us, c));
        }
        o.add("nodes", nodes);
        o.add("questions_count", Backend.GSON.toJsonTree(counts(req, us, n.id)));
        return o;
    }

    /** GET v1/SkillTree/get: the tree of the user's subject (the default subject for a visitor). */
    static MockResponse skillTree(Request req) {
        Store.User user = user(req);
        StudyState.UserStudy us = study(req, user);
        String subject = subjectOf(req, user);
        JsonObject root = new JsonObject();
        root.addProperty("id", 0);
        root.addProperty("level", 0);
        String name = subject;
        for (Store.Subject s : req.store().subjects) {
            if (subject.equals(s.subject)) {
                name = s.subject_name;
            }
        }
        root.addProperty("text", name);
        JsonArray nodes = new JsonArray();
        for (StudyState.Node n : state(req).tree(subject)) {
            nodes.add(nodeJson(req, us, n));
        }
        root.add("nodes", nodes);
        JsonObject payload = new JsonObject();
        payload.add("skill_tree", root);
        List<StudyState.Lock> locks = state(req).locks.get(subject);
        payload.add("skill_locks", Backend.GSON.toJsonTree(locks == null ? new ArrayList<>() : locks));
        return ok(payload);
    }

    /** GET v1/SkillTree/getQuestionsCount?parent=: [child id, questions, done, new] per child. */
    static MockResponse questionsCount(Request req) {
        StudyState.Node n = state(req).node(intField(req, "parent"));
        if (n == null) {
            return fail("知识点不存在");
        }
        StudyState.UserStudy us = study(req, user(req));
        JsonArray rows = new JsonArray();
        for (StudyState.Node c : n.nodes) {
            int[] count = counts(req, us, c.id);
            rows.add(Backend.GSON.toJsonTree(new int[]{c.id, count[0], count[1], count[2]}));
        }
        JsonObject payload = new JsonObject();
        payload.add("questions_count", rows);
        return ok(payload);
    }

    // ---- learning map and courses ----

    private static boolean canLearn(StudyState.Course c, StudyState.UserStudy us) {
        return c.free == 1 || us.unlocked.contains(c.id);
    }

    private static StudyState.VideoState video(StudyState.UserStudy us, int id) {
        return us.videos.computeIfAbsent(id, k -> new StudyState.VideoState());
    }

    /** A course as the app's Course and LearnMap read it, with the user's progress. */
    private static JsonObject courseJson(Request req, Store.User user, StudyState.UserStudy us, int id) {
        StudyState st = state(req);
        StudyState.Course c = st.courses.get(id);
        StudyState.Node n = st.node(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("text", c != null ? c.text : n != null ? n.text : "");
        o.addProperty("type", c != null ? c.type : 1);
        o.addProperty("desp", c != null ? c.desp : "");
        o.addProperty("difficult", c != null ? c.difficult : n != null ? n.difficult : 1);
        o.addProperty("priority", n != null ? n.priority : 0);
        o.addProperty("can_learn", c != null && canLearn(c, us) ? 1 : 0);
        o.addProperty("unlocked", us.unlocked.contains(id) ? 1 : 0);
        StudyState.VideoState v = us.videos.get(id);
        o.addProperty("end_at", v == null ? 0 : v.end_at);
        List<StudyState.Question> qs = st.questionsUnder(id);
        int finished = 0;
        for (StudyState.Question q : qs) {
            StudyState.Practice p = us.practice.get(q.question_id);
            if (p != null && p.is_right == 1) {
                finished++;
            }
        }
        JsonObject question = new JsonObject();
        question.addProperty("finished", finished);
        question.addProperty("questions", qs.size());
        o.add("question", question);
        StudyState.Votes votes = st.videoVotes(id);
        JsonObject video = new JsonObject();
        video.addProperty("video_id", id);
        video.addProperty("progress", v == null ? 0 : v.progress);
        video.addProperty("collect", v == null ? 0 : v.self_collect);
        video.addProperty("top", votes.top);
        video.addProperty("step", votes.step);
        video.addProperty("interesting", votes.interesting);
        video.addProperty("user_id", user == null ? 0 : Integer.parseInt(user.user_id));
        o.add("video", video);
        return o;
    }

    /** GET v1/Learning/get: the courses in tree order up to the chosen target (none without one). */
    static MockResponse learnMap(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState.UserStudy us = study(req, user);
        JsonArray map = new JsonArray();
        int current = 0;
        if (us.targetSkill != 0) {
            List<Integer> leaves = new ArrayList<>();
            for (StudyState.Node n : state(req).tree(subjectOf(req, user))) {
                StudyState.collectLeaves(n, leaves);
            }
            for (int id : leaves) {
                StudyState.VideoState v = us.videos.get(id);
                if (current == 0 && (v == null || v.end_at == 0)) {
                    current = id;
                }
                map.add(courseJson(req, user, us, id));
                if (id == us.targetSkill) {
                    break;
                }
            }
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("current_skill_id", current);
        payload.add("learning_map", map);
        return ok(payload);
    }

    /** GET v1/Learning/getCoursesInfo?parent=: the courses of a section. */
    static MockResponse coursesInfo(Request req) {
        Store.User user = user(req);
        StudyState.UserStudy us = study(req, user);
        JsonArray list = new JsonArray();
        for (int id : state(req).leavesUnder(intField(req, "parent"))) {
            if (id != intField(req, "parent")) {
                list.add(courseJson(req, user, us, id));
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("courses", list);
        return ok(payload);
    }

    /** POST v1/Learning/unlock skill_id: spends the course's price; refused when the balance is short. */
    static MockResponse unlock(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState.Course c = state(req).courses.get(intField(req, "skill_id"));
        if (c == null) {
            return fail("知识点不存在");
        }
        StudyState.UserStudy us = study(req, user);
        int spent = 0;
        if (!canLearn(c, us)) {
            if (protons(req, user) < c.price) {
                JsonObject o = Backend.error("质子不足，解锁失败");
                o.addProperty("result", -1);
                o.addProperty("need_proton", c.price);
                o.addProperty("user_proton", protons(req, user));
                return Backend.json(o);
            }
            addProtons(req, user, -c.price);
            spent = c.price;
        }
        us.unlocked.add(c.id);
        JsonObject payload = new JsonObject();
        payload.addProperty("dec_proton", spent);
        payload.addProperty("user_proton", protons(req, user));
        payload.add("unlock_skills", Backend.GSON.toJsonTree(new int[]{c.id}));
        payload.add("can_learn_skills", Backend.GSON.toJsonTree(new int[]{c.id}));
        payload.addProperty("current_skill_id", c.id);
        payload.addProperty("finished_skill_id", 0);
        return ok(payload);
    }

    /** POST v1/Learning/chooseTarget skill_id: the knowledge point the learning map leads to. */
    static MockResponse chooseTarget(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        int id = intField(req, "skill_id");
        StudyState.Node n = state(req).node(id);
        if (n == null || !n.nodes.isEmpty()) {
            return fail("请选择一个知识点");
        }
        study(req, user).targetSkill = id;
        return ok(null);
    }

    /** GET v1/Learning/getPrice?skill_id=: the unlock price and the user's balance. */
    static MockResponse price(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState.Course c = state(req).courses.get(intField(req, "skill_id"));
        if (c == null) {
            return fail("知识点不存在");
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("need_proton", canLearn(c, study(req, user)) ? 0 : c.price);
        payload.addProperty("user_proton", protons(req, user));
        return ok(payload);
    }

    /** GET v1/Courses/getCourse?video_id&current_page: the video with one page of replies. */
    static MockResponse course(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        int id = intField(req, "video_id");
        StudyState.Course c = state(req).courses.get(id);
        if (c == null) {
            return fail("视频不存在");
        }
        StudyState.UserStudy us = study(req, user);
        if (!canLearn(c, us)) {
            JsonObject o = Backend.error("CannotLearnTheVideo");
            o.addProperty("code", -1);
            o.addProperty("result", -1);
            return Backend.json(o);
        }
        int page = Math.max(1, intField(req, "current_page"));
        List<StudyState.Reply> replies = new ArrayList<>();
        for (StudyState.Reply r : c.replies) {
            if (r.deleted == 0) {
                replies.add(r);
            }
        }
        replies.sort(Comparator.comparingInt((StudyState.Reply r) -> r.id).reversed());
        int pages = Math.max(1, (replies.size() + REPLY_PAGE_SIZE - 1) / REPLY_PAGE_SIZE);
        JsonObject map = new JsonObject();
        int from = (page - 1) * REPLY_PAGE_SIZE;
        for (int i = from; i < Math.min(replies.size(), from + REPLY_PAGE_SIZE); i++) {
            map.add(String.valueOf(i - from), Backend.GSON.toJsonTree(replies.get(i)));
        }
        StudyState.Votes votes = state(req).videoVotes(id);
        StudyState.VideoState v = video(us, id);
        JsonArray urls = new JsonArray();
        for (String definition : c.definitions) {
            JsonObject u = new JsonObject();
            u.addProperty("url", baseUrl(req) + "video/" + id + "/" + definition + ".mp4");
            u.addProperty("definition", definition);
            urls.add(u);
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("title", c.text);
        payload.addProperty("desp", c.desp);
        payload.addProperty("current", page);
        payload.addProperty("before", Math.max(1, page - 1));
        payload.addProperty("next", Math.min(pages, page + 1));
        payload.addProperty("last", pages);
        payload.addProperty("total_pages", pages);
        payload.addProperty("top", votes.top);
        payload.addProperty("step", votes.step);
        payload.addProperty("interesting", votes.interesting);
        payload.addProperty("self_top", v.self_top);
        payload.addProperty("self_step", v.self_step);
        payload.addProperty("self_interesting", v.self_interesting);
        payload.addProperty("self_collect", v.self_collect);
        payload.addProperty("video_id", id);
        payload.addProperty("vid", String.valueOf(id));
        payload.addProperty("diffcult", c.difficult);
        payload.add("tx_playcode", urls);
        payload.add("replies", map);
        return ok(payload);
    }

    /** POST v1/Courses/saveVideoProgress video_id, progress: 100 finishes the knowledge point. */
    static MockResponse saveVideoProgress(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        int id = intField(req, "video_id");
        StudyState.Course c = state(req).courses.get(id);
        if (c == null) {
            return fail("视频不存在");
        }
        int progress = intField(req, "progress");
        if (progress <= 0 || progress > 100) {
            return fail("进度无效");
        }
        StudyState.VideoState v = video(study(req, user), id);
        v.progress = Math.max(v.progress, progress);
        JsonArray finished = new JsonArray();
        JsonArray awards = new JsonArray();
        if (v.progress >= 100 && v.end_at == 0) {
            v.end_at = StudyState.now();
            JsonObject f = new JsonObject();
            f.addProperty("id", id);
            f.addProperty("text", c.text);
            finished.add(f);
            awards.add(award("学完知识点「" + c.text + "」", FINISH_VIDEO_AWARD));
            addProtons(req, user, FINISH_VIDEO_AWARD);
        }
        JsonObject payload = new JsonObject();
        payload.add("achievements", new JsonArray());
        payload.add("awards", awards);
        payload.add("can_learn_skills", new JsonArray());
        payload.add("finished_skills", finished);
        return ok(payload);
    }

    /** GET v1/Courses/top|step|interesting?video_id&(kind)=±1: the user's vote and the new count. */
    static MockResponse videoVote(Request req, String kind) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        int id = intField(req, "video_id");
        if (!state(req).courses.containsKey(id)) {
            return fail("视频不存在");
        }
        int delta = intField(req, kind);
        StudyState.VideoState v = video(study(req, user), id);
        StudyState.Votes votes = state(req).videoVotes(id);
        int count;
        if ("top".equals(kind)) {
            if (delta > 0 && v.self_top == 0) {
                v.self_top = 1;
                votes.top++;
            } else if (delta < 0 && v.self_top == 1) {
                v.self_top = 0;
                votes.top--;
            }
            count = votes.top;
        } else if ("step".equals(kind)) {
            if (delta > 0 && v.self_step == 0) {
                v.self_step = 1;
                votes.step++;
            } else if (delta < 0 && v.self_step == 1) {
                v.self_step = 0;
                votes.step--;
            }
            count = votes.step;
        } else {
            if (delta > 0 && v.self_interesting == 0) {
                v.self_interesting = 1;
                votes.interesting++;
            } else if (delta < 0 && v.self_interesting == 1) {
                v.self_interesting = 0;
                votes.interesting--;
            }
            count = votes.interesting;
        }
        JsonObject payload = new JsonObject();
        payload.addProperty(kind, count);
        return ok(payload);
    }

    /** GET v1/Courses/collect?video_id&collect=±1. */
    static MockResponse collect(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        int id = intField(req, "video_id");
        if (!state(req).courses.containsKey(id)) {
            return fail("视频不存在");
        }
        StudyState.VideoState v = video(study(req, user), id);
        if (intField(req, "collect") > 0) {
            v.self_collect = 1;
            v.collected_at = System.currentTimeMillis();
        } else {
            v.self_collect = 0;
        }
        return ok(null);
    }

    /** GET v1/Courses/getCollects/: the collected videos, latest first. */
    static MockResponse collects(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState st = state(req);
        StudyState.UserStudy us = study(req, user);
        List<Map.Entry<Integer, StudyState.VideoState>> list = new ArrayList<>();
        for (Map.Entry<Integer, StudyState.VideoState> e : us.videos.entrySet()) {
            if (e.getValue().self_collect == 1) {
                list.add(e);
            }
        }
        list.sort((a, b) -> Long.compare(b.getValue().collected_at, a.getValue().collected_at));
        JsonArray items = new JsonArray();
        for (Map.Entry<Integer, StudyState.VideoState> e : list) {
            StudyState.Course c = st.courses.get(e.getKey());
            StudyState.Node parent = st.parentOf(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("video_id", e.getKey());
            o.addProperty("title", c.text);
            o.addProperty("desp", c.desp);
            o.addProperty("progress", e.getValue().progress);
            o.addProperty("parent", parent == null ? 0 : parent.id);
            items.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.add("collects", items);
        payload.addProperty("currentPage", "1");
        payload.addProperty("totalPage", "1");
        return ok(payload);
    }

    /** POST v1/Videoreply/new vid, content, reply_to_id: a comment (reply_to_id 0) or a reply. */
    static MockResponse newReply(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState.Course c = state(req).courses.get(intField(req, "vid"));
        if (c == null) {
            return fail("视频不存在");
        }
        String content = req.field("content");
        if (content == null || content.trim().length() < 5) {
            return fail("评论最少5个字");
        }
        StudyState.Reply r = new StudyState.Reply();
        r.id = state(req).newReplyId();
        r.video_id = c.id;
        r.user_id = Integer.parseInt(user.user_id);
        r.name = user.nickname;
        r.avatar = user.avatar == null || user.avatar.isEmpty() ? null : user.avatar;
        r.content = content;
        r.reply_to_id = intField(req, "reply_to_id");
        long now = StudyState.now();
        r.created_at = now;
        r.updated_at = now;
        r.modified_at = now;
        r.upated_at = now;
        c.replies.add(r);
        return ok(null);
    }

    /** GET v1/Task/shareVideo/{id}: the first share of a video earns protons. */
    static MockResponse shareVideo(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        int id;
        try {
            id = Integer.parseInt(req.param("id"));
        } catch (NumberFormatException e) {
            return fail("视频不存在");
        }
        if (!state(req).courses.containsKey(id)) {
            return fail("视频不存在");
        }
        StudyState.VideoState v = video(study(req, user), id);
        JsonArray awards = new JsonArray();
        if (!v.shared) {
            v.shared = true;
            awards.add(award("分享视频", SHARE_AWARD));
            addProtons(req, user, SHARE_AWARD);
        }
        JsonObject payload = new JsonObject();
        payload.add("awards", awards);
        return ok(payload);
    }

    // ---- practice questions ----

    /** A choice answer as a bit mask: digits are the mask itself, letters ("AC") name the options. */
    static int choiceMask(String answer) {
        if (answer == null) {
            return 0;
        }
        String a = answer.trim();
        if (a.matches("\\d+")) {
            return Integer.parseInt(a);
        }
        int mask = 0;
        for (char ch : a.toUpperCase().toCharArray()) {
            if (ch >= 'A' && ch <= 'Z') {
                mask |= 1 << (ch - 'A');
            }
        }
        return mask;
    }

    /** Whether a sub-question's answer is right; type 4 (written solution) is never judged here. */
    static boolean judge(StudyState.Question q, int sub, String answer) {
        if (answer == null || sub >= q.question_type.length || q.right_answer == null || sub >= q.right_answer.size()) {
            return false;
        }
        String right = q.right_answer.get(sub);
        int type = q.question_type[sub];
        if (type == 1 || type == 2) {
            return choiceMask(answer) != 0 && choiceMask(answer) == choiceMask(right);
        }
        if (type == 3) {
            try {
                return Math.abs(Double.parseDouble(answer.trim()) - Double.parseDouble(right.trim())) < 1e-6;
            } catch (NumberFormatException e) {
                return answer.trim().equals(right.trim());
            }
        }
        return false;
    }

    /** Whether every judged sub-question has a right answer (a question of written parts only is not). */
    static int questionRight(StudyState.Question q, Map<Integer, StudyState.SubAnswer> answers) {
        boolean judged = false;
        for (int i = 0; i < q.question_type.length; i++) {
            if (q.question_type[i] == 4) {
                continue;
            }
            judged = true;
            StudyState.SubAnswer a = answers.get(i);
            if (a == null || a.is_right != 1) {
                return 0;
            }
        }
        return judged ? 1 : 0;
    }

    /** The fields every question view shares. */
    private static JsonObject questionBase(Request req, StudyState.Question q, StudyState.UserStudy us) {
        StudyState.Votes votes = state(req).questionVotes(q.question_id);
        JsonObject o = new JsonObject();
        o.addProperty("question_id", q.question_id);
        o.addProperty("subject", q.subject);
        o.addProperty("difficult", q.difficult);
        o.addProperty("attributes", q.attributes);
        o.addProperty("module", q.module);
        o.addProperty("price", q.price);
        o.addProperty("html_head", q.html_head);
        o.addProperty("html_parameters", q.html_parameters);
        o.add("html_subquestion", q.html_subquestion);
        o.add("question_type", Backend.GSON.toJsonTree(q.question_type));
        int[] predifficult = new int[q.question_type.length];
        java.util.Arrays.fill(predifficult, q.difficult);
        o.add("predifficult", Backend.GSON.toJsonTree(predifficult));
        o.addProperty("top", votes.top);
        o.addProperty("interesting", votes.interesting);
        o.addProperty("step", votes.step);
        o.addProperty("self_top", us.questionTop.getOrDefault(q.question_id, 0));
        o.addProperty("self_interesting", us.questionInteresting.getOrDefault(q.question_id, 0));
        o.addProperty("self_step", 0);
        o.addProperty("skipped", 0);
        o.addProperty("hasAnalysis", q.analysis != null);
        return o;
    }

    private static JsonArray userAnswers(StudyState.Question q, Map<Integer, StudyState.SubAnswer> answers,
                                         StudyState.UserStudy us, boolean withRight) {
        JsonArray list = new JsonArray();
        int[] votes = us.difficultyVotes.get(q.question_id);
        for (Map.Entry<Integer, StudyState.SubAnswer> e : answers.entrySet()) {
            StudyState.SubAnswer a = e.getValue();
            JsonObject o = new JsonObject();
            o.addProperty("question_id", Integer.parseInt(q.question_id));
            o.addProperty("question_index", e.getKey());
            o.addProperty("answer", a.answer);
            o.addProperty("answered", a.answered);
            o.addProperty("is_right", withRight ? a.is_right : 0);
            o.addProperty("difficult", votes != null && e.getKey() < votes.length ? votes[e.getKey()] : a.difficult);
            o.add("img_answer", Backend.GSON.toJsonTree(a.img_answer == null ? new ArrayList<String>() : a.img_answer));
            list.add(o);
        }
        return list;
    }

    /** A practice question as the user sees it: answers and right answers once submitted, the analysis once bought. */
    private static JsonObject practiceJson(Request req, StudyState.Question q, StudyState.UserStudy us) {
        JsonObject o = questionBase(req, q, us);
        StudyState.Practice p = us.practice.get(q.question_id);
        boolean submitted = p != null && p.submitted;
        o.addProperty("submitted", submitted);
        o.addProperty("is_right", p == null ? 0 : p.is_right);
        o.addProperty("paid_result", p == null ? 0 : p.paid_result);
        o.addProperty("total_mark", 0);
        if (submitted) {
            o.add("user_answer", userAnswers(q, p.answers, us, true));
            o.add("right_answer", Backend.GSON.toJsonTree(q.right_answer));
        }
        if (p != null && p.paid_result == 1 && q.analysis != null) {
            o.add("html_analysis", q.analysis);
        }
        return o;
    }

    /** GET v1/Question/getList?origin=: the questions of a node (section or knowledge point). */
    static MockResponse questionList(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        int origin;
        try {
            origin = Integer.parseInt(req.field("origin").trim());
        } catch (RuntimeException e) {
            return fail("参数错误");
        }
        StudyState.UserStudy us = study(req, user);
        JsonArray list = new JsonArray();
        for (StudyState.Question q : state(req).questionsUnder(origin)) {
            StudyState.Practice p = us.practice.get(q.question_id);
            JsonObject o = new JsonObject();
            o.addProperty("question_id", q.question_id);
            o.addProperty("is_right", p == null ? 0 : p.is_right);
            o.addProperty("paid_result", p == null ? 0 : p.paid_result);
            o.addProperty("skipped", 0);
            o.addProperty("submitted", p != null && p.submitted);
            list.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.add("questions", list);
        return ok(payload);
    }

    /** GET v1/Question/getQuestion?question_id=. */
    static MockResponse question(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState.Question q = state(req).questions.get(req.field("question_id"));
        if (q == null) {
            return fail("题目不存在");
        }
        JsonObject o = practiceJson(req, q, study(req, user));
        return ok(o);
    }

    /** GET v1/Question/getMultiQuestions?questions=a,b&question_type&exam_id: practice or exam views. */
    static MockResponse multiQuestions(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState st = state(req);
        StudyState.UserStudy us = study(req, user);
        String ids = req.field("questions");
        StudyState.Exam exam = req.field("exam_id") == null ? null : st.exams.get(intField(req, "exam_id"));
        JsonArray list = new JsonArray();
        if (ids != null) {
            for (String id : ids.split(",")) {
                StudyState.Question q = st.questions.get(id.trim());
                if (q == null) {
                    continue;
                }
                list.add(exam == null ? practiceJson(req, q, us) : examQuestionJson(req, exam, q, us));
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("questions", list);
        return ok(payload);
    }

    /**
     * POST v1/Question/submit answer=[{id, sub_answers:[{id, answer}]}]: judges each answer against
     * the stored right answer. A question answered right the first time earns protons; a wrong one
     * goes to the mistake book. Sub-questions answered before keep their first answer.
     */
    static MockResponse submit(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        JsonArray requests;
        try {
            requests = JsonParser.parseString(req.field("answer")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("答案格式错误");
        }
        StudyState st = state(req);
        StudyState.UserStudy us = study(req, user);
        JsonArray awards = new JsonArray();
        for (JsonElement element : requests) {
            JsonObject r = element.getAsJsonObject();
            StudyState.Question q = st.questions.get(r.get("id").getAsString());
            if (q == null) {
                return fail("题目不存在");
            }
            StudyState.Practice p = us.practice.computeIfAbsent(q.question_id, k -> new StudyState.Practice());
            JsonArray subs = r.has("sub_answers") && r.get("sub_answers").isJsonArray() ? r.getAsJsonArray("sub_answers") : new JsonArray();
            for (JsonElement s : subs) {
                JsonObject sub = s.getAsJsonObject();
                int index = sub.get("id").getAsInt();
                StudyState.SubAnswer old = p.answers.get(index);
                if (old != null && old.answered == 1) {
                    continue;
                }
                JsonElement value = sub.get("answer");
                StudyState.SubAnswer a = new StudyState.SubAnswer();
                if (value == null || value.isJsonNull()) {
                    a.answered = 0;
                } else {
                    a.answer = value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                            ? String.valueOf(value.getAsNumber().intValue()) : value.getAsString();
                    a.answered = 1;
                    a.is_right = judge(q, index, a.answer) ? 1 : 0;
                }
                p.answers.put(index, a);
            }
            p.submitted = true;
            p.is_right = questionRight(q, p.answers);
            if (p.is_right == 1 && !p.rewarded) {
                p.rewarded = true;
                awards.add(award("答对题目", RIGHT_ANSWER_AWARD));
                addProtons(req, user, RIGHT_ANSWER_AWARD);
            } else if (p.is_right == 0 && !us.mistakes.containsKey(q.question_id)
                    && us.mistakes.size() < st.mistakeQuota) {
                addMistake(us, q.question_id, 0);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("achievements", new JsonArray());
        payload.add("awards", awards);
        return ok(payload);
    }

    /** GET v1/Question/top|interesting?question_id&(kind)=±1: the user's vote and the new count. */
    static MockResponse questionVote(Request req, String kind) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        String id = req.field("question_id");
        if (!state(req).questions.containsKey(id)) {
            return fail("题目不存在");
        }
        StudyState.UserStudy us = study(req, user);
        StudyState.Votes votes = state(req).questionVotes(id);
        Map<String, Integer> mine = "top".equals(kind) ? us.questionTop : us.questionInteresting;
        int delta = intField(req, kind);
        int was = mine.getOrDefault(id, 0);
        if (delta > 0 && was == 0) {
            mine.put(id, 1);
            if ("top".equals(kind)) {
                votes.top++;
            } else {
                votes.interesting++;
            }
        } else if (delta < 0 && was == 1) {
            mine.put(id, 0);
            if ("top".equals(kind)) {
                votes.top--;
            } else {
                votes.interesting--;
            }
        }
        JsonObject payload = new JsonObject();
        payload.addProperty(kind, "top".equals(kind) ? votes.top : votes.interesting);
        return ok(payload);
    }

    /** GET v1/Question/setdifficult?question_id&question_index&setdifficult: the user's rating of a sub-question. */
    static MockResponse setDifficult(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        String id = req.field("question_id");
        StudyState.Question q = state(req).questions.get(id);
        int index = intField(req, "question_index");
        if (q == null || index < 0 || index >= q.question_type.length) {
            return fail("题目不存在");
        }
        int[] votes = study(req, user).difficultyVotes.computeIfAbsent(id, k -> new int[q.question_type.length]);
        votes[index] = intField(req, "setdifficult");
        JsonObject payload = new JsonObject();
        payload.addProperty("question_id", id);
        payload.addProperty("question_index", index);
        return ok(payload);
    }

    /** POST v1/Exercise/payForResult question_id: buys the analysis with protons. */
    static MockResponse payForResult(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState.Question q = state(req).questions.get(req.field("question_id"));
        if (q == null) {
            return fail("题目不存在");
        }
        if (q.analysis == null) {
            return fail("此题没有解析");
        }
        StudyState.Practice p = study(req, user).practice.computeIfAbsent(q.question_id, k -> new StudyState.Practice());
        if (p.paid_result == 1) {
            return fail("已经查看过此题解析");
        }
        if (protons(req, user) < q.price) {
            return fail("您的质子数不足");
        }
        addProtons(req, user, -q.price);
        p.paid_result = 1;
        return ok(null);
    }

    // ---- mistake book ----

    private static void addMistake(StudyState.UserStudy us, String questionId, int source) {
        StudyState.Mistake m = new StudyState.Mistake();
        m.question_id = questionId;
        m.source = source;
        // milliseconds keep the order of entries added within one second
        m.create_at = System.currentTimeMillis();
        us.mistakes.put(questionId, m);
    }

    /** The top node of a question's knowledge point. */
    private static int topOf(StudyState st, StudyState.Question q) {
        int id = q.skill;
        StudyState.Node parent = st.parentOf(id);
        while (parent != null) {
            id = parent.id;
            parent = st.parentOf(id);
        }
        return id;
    }

    /** POST v1/Question/addWrongQuestion question_id. */
    static MockResponse addWrongQuestion(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState st = state(req);
        String id = req.field("question_id");
        if (!st.questions.containsKey(id)) {
            return fail("题目不存在");
        }
        StudyState.UserStudy us = study(req, user);
        if (!us.mistakes.containsKey(id)) {
            if (us.mistakes.size() >= st.mistakeQuota) {
                return fail("错题本已满");
            }
            addMistake(us, id, 0);
        }
        return ok(null);
    }

    /** POST v1/Question/addWrongNote question_id, note: the note of a question in the mistake book. */
    static MockResponse addWrongNote(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState.Mistake m = study(req, user).mistakes.get(req.field("question_id"));
        if (m == null) {
            return fail("该题不在错题本中");
        }
        String note = req.field("note");
        if (note != null && note.length() > 200) {
            return fail("笔记最多200个字");
        }
        m.note = note == null ? "" : note;
        return ok(null);
    }

    /** POST v1/Question/delWrongQuestion question_id[]. */
    static MockResponse delWrongQuestion(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        List<String> ids = req.formAll("question_id[]");
        if (ids.isEmpty()) {
            return fail("请选择题目");
        }
        StudyState.UserStudy us = study(req, user);
        for (String id : ids) {
            us.mistakes.remove(id);
        }
        return ok(null);
    }

    /** GET v1/Question/getWrongQuota: questions in the book and the book's size. */
    static MockResponse wrongQuota(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        JsonObject item = new JsonObject();
        item.addProperty("num", study(req, user).mistakes.size());
        item.addProperty("total_num", state(req).mistakeQuota);
        JsonObject payload = new JsonObject();
        payload.add("item", item);
        return ok(payload);
    }

    /** GET v1/Question/getSkillTree: wrong questions per top node of the tree. */
    static MockResponse wrongTree(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState st = state(req);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (StudyState.Mistake m : study(req, user).mistakes.values()) {
            StudyState.Question q = st.questions.get(m.question_id);
            if (q != null) {
                counts.merge(String.valueOf(topOf(st, q)), 1, Integer::sum);
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("item", Backend.GSON.toJsonTree(counts));
        return ok(payload);
    }

    /** GET v1/Question/getWrongQuestionList?parent_id&current_page&order (0 latest first, 1 oldest first). */
    static MockResponse wrongList(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState st = state(req);
        int parent = intField(req, "parent_id");
        List<StudyState.Mistake> list = new ArrayList<>();
        for (StudyState.Mistake m : study(req, user).mistakes.values()) {
            StudyState.Question q = st.questions.get(m.question_id);
            if (q != null && (parent == 0 || topOf(st, q) == parent)) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparingLong(m -> m.create_at));
        if (intField(req, "order") == 0) {
            java.util.Collections.reverse(list);
        }
        int page = Math.max(1, intField(req, "current_page"));
        int from = req.field("current_page") == null ? 0 : (page - 1) * MISTAKE_PAGE_SIZE;
        int to = req.field("current_page") == null ? list.size() : Math.min(list.size(), from + MISTAKE_PAGE_SIZE);
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) {
            StudyState.Mistake m = list.get(i);
            StudyState.Question q = st.questions.get(m.question_id);
            JsonObject o = new JsonObject();
            o.addProperty("question_id", m.question_id);
            o.addProperty("text", q.html_head);
            o.addProperty("type", m.source);
            o.addProperty("create_at", m.create_at / 1000);
            o.addProperty("note", m.note);
            o.addProperty("online", 1);
            items.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.add("item", items);
        return ok(payload);
    }

    // ---- board and ranking ----

    /** GET v1/Question/getBoard: the notice, or false when there is none. */
    static MockResponse board(Request req) {
        JsonObject payload = new JsonObject();
        JsonObject board = state(req).board;
        if (board == null || board.get("online").getAsInt() != 1) {
            payload.addProperty("board", false);
        } else {
            payload.add("board", board);
        }
        return ok(payload);
    }

    /** GET v1/Question/getWeekRanking: the week's top users and the lucky user. */
    static MockResponse weekRanking(Request req) {
        StudyState st = state(req);
        JsonObject payload = new JsonObject();
        payload.add("ranking", st.weekRanking);
        if (st.luckUser != null) {
            payload.add("luckUser", st.luckUser);
        }
        return ok(payload);
    }

    /** GET v1/Question/getWeekUserRanking: the user's own count, rate and place. */
    static MockResponse weekUserRanking(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState st = state(req);
        int done = 0;
        int right = 0;
        for (StudyState.Practice p : study(req, user).practice.values()) {
            if (p.submitted) {
                done++;
                right += p.is_right;
            }
        }
        int ranking = 1;
        for (JsonElement e : st.weekRanking) {
            if (e.getAsJsonObject().get("brush_num").getAsInt() > done) {
                ranking++;
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("brushNum", done);
        info.addProperty("correctRate", done == 0 ? "0%" : (right * 100 / done) + "%");
        info.addProperty("ranking", ranking);
        JsonObject payload = new JsonObject();
        payload.add("userRankInfo", info);
        return ok(payload);
    }

    /** POST v1/Question/worship rank_info_id: once per user and entry; answers the new count. */
    static MockResponse worship(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState st = state(req);
        String id = req.field("rank_info_id");
        JsonObject entry = null;
        for (JsonElement e : st.weekRanking) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                entry = e.getAsJsonObject();
            }
        }
        if (entry == null && st.luckUser != null && st.luckUser.get("id").getAsString().equals(id)) {
            entry = st.luckUser;
        }
        if (entry == null) {
            return fail("榜单不存在");
        }
        if (!study(req, user).worshipped.add(id)) {
            return fail("已经膜拜过了");
        }
        entry.addProperty("top", entry.get("top").getAsInt() + 1);
        entry.addProperty("is_check", 1);
        JsonObject payload = new JsonObject();
        payload.addProperty("top", entry.get("top").getAsInt());
        return ok(payload);
    }

    // ---- exams ----

    private static StudyState.Attempt attempt(StudyState.UserStudy us, int examId) {
        return us.attempts.computeIfAbsent(examId, k -> new StudyState.Attempt());
    }

    private static boolean inProgress(StudyState.Attempt a) {
        return a.start_at != 0 && a.end_at == 0;
    }

    private static boolean member(StudyState st, StudyState.Exam exam, Store.User user) {
        if (exam.class_id == 0) {
            return true;
        }
        java.util.Set<String> members = st.classMembers.get(exam.class_id);
        return user != null && members != null && members.contains(user.user_id);
    }

    /** An exam question as the paper shows it: the user's answers once submitted, right answers once released. */
    private static JsonObject examQuestionJson(Request req, StudyState.Exam exam, StudyState.Question q, StudyState.UserStudy us) {
        JsonObject o = questionBase(req, q, us);
        StudyState.Attempt a = us.attempts.get(exam.id);
        boolean submitted = a != null && a.end_at != 0;
        boolean released = submitted && StudyState.now() >= exam.release_at;
        Map<Integer, StudyState.SubAnswer> answers = a == null ? null : a.answers.get(q.question_id);
        int mark = 0;
        for (StudyState.ExamQuestion eq : exam.questions) {
            if (eq.question_id.equals(q.question_id)) {
                mark = eq.mark;
            }
        }
        o.addProperty("submitted", submitted);
        o.addProperty("is_right", released && answers != null ? questionRight(q, answers) : 0);
        o.addProperty("paid_result", 1);
        o.addProperty("total_mark", mark);
        if (submitted && answers != null) {
            o.add("user_answer", userAnswers(q, answers, us, released));
        }
        if (released) {
            o.add("right_answer", Backend.GSON.toJsonTree(q.right_answer));
            if (q.analysis != null) {
                o.add("html_analysis", q.analysis);
            }
        }
        return o;
    }

    /** The marks of each question of an attempt (written parts count only once a grader marked them). */
    private static int[] marks(StudyState st, StudyState.Exam exam, StudyState.Attempt a) {
        int[] marks = new int[exam.questions.size()];
        for (int i = 0; i < exam.questions.size(); i++) {
            StudyState.ExamQuestion eq = exam.questions.get(i);
            StudyState.Question q = st.questions.get(eq.question_id);
            Map<Integer, StudyState.SubAnswer> answers = a.answers.get(eq.question_id);
            if (q == null || answers == null) {
                continue;
            }
            boolean written = false;
            for (int type : q.question_type) {
                written |= type == 4;
            }
            if (written) {
                Map<Integer, Integer> given = a.givenMarks.get(eq.question_id);
                if (given != null) {
                    for (int m : given.values()) {
                        marks[i] += m;
                    }
                }
            } else if (questionRight(q, answers) == 1) {
                marks[i] = eq.mark;
            }
        }
        return marks;
    }

    private static boolean allGiven(StudyState st, StudyState.Exam exam, StudyState.Attempt a) {
        for (StudyState.ExamQuestion eq : exam.questions) {
            StudyState.Question q = st.questions.get(eq.question_id);
            for (int i = 0; q != null && i < q.question_type.length; i++) {
                if (q.question_type[i] == 4) {
                    Map<Integer, Integer> given = a.givenMarks.get(eq.question_id);
                    if (given == null || !given.containsKey(i)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static JsonObject examItem(StudyState.Exam exam, StudyState.UserStudy us) {
        StudyState.Attempt a = us.attempts.get(exam.id);
        JsonObject o = new JsonObject();
        o.addProperty("id", exam.id);
        o.addProperty("title", exam.title);
        o.addProperty("brief", exam.brief);
        o.addProperty("exam_type", exam.exam_type);
        o.addProperty("answer_limit", exam.answer_limit);
        o.addProperty("answer_num", a == null ? 0 : a.answer_num);
        o.addProperty("exam_time", exam.exam_time);
        o.addProperty("start_at", a == null ? 0 : a.start_at);
        o.addProperty("end_at", a == null ? 0 : a.end_at);
        o.addProperty("online_at", exam.online_at);
        o.addProperty("offline_at", exam.offline_at);
        o.addProperty("release_at", exam.release_at);
        return o;
    }

    /** GET v1/Exam/getPages?current_page&exam_type&is_all: the exams of a type ("" for all), latest first. */
    static MockResponse examPages(Request req) {
        StudyState st = state(req);
        StudyState.UserStudy us = study(req, user(req));
        String type = req.field("exam_type");
        List<StudyState.Exam> list = new ArrayList<>();
        for (StudyState.Exam exam : st.exams.values()) {
            if (type == null || type.isEmpty() || type.equals(String.valueOf(exam.exam_type))) {
                list.add(exam);
            }
        }
        list.sort((a, b) -> Long.compare(b.online_at, a.online_at));
        int pages = Math.max(1, (list.size() + EXAM_PAGE_SIZE - 1) / EXAM_PAGE_SIZE);
        int page = Math.min(pages, Math.max(1, intField(req, "current_page")));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * EXAM_PAGE_SIZE; i < Math.min(list.size(), page * EXAM_PAGE_SIZE); i++) {
            items.add(examItem(list.get(i), us));
        }
        JsonObject payload = new JsonObject();
        payload.add("items", items);
        payload.addProperty("current", page);
        payload.addProperty("total_pages", pages);
        payload.addProperty("before", Math.max(1, page - 1));
        payload.addProperty("next", Math.min(pages, page + 1));
        payload.addProperty("last", pages);
        payload.addProperty("current_time", StudyState.now());
        return ok(payload);
    }

    /** GET v1/Exam/getInfo?exam_id: the notice, the window and the user's attempts. */
    static MockResponse examInfo(Request req) {
        Store.User user = user(req);
        StudyState st = state(req);
        StudyState.Exam exam = st.exams.get(intField(req, "exam_id"));
        if (exam == null) {
            return fail("考试不存在");
        }
        StudyState.UserStudy us = study(req, user);
        StudyState.Attempt a = us.attempts.get(exam.id);
        JsonObject payload = examItem(exam, us);
        payload.remove("id");
        payload.addProperty("exam_id", exam.id);
        payload.addProperty("content", exam.content);
        payload.addProperty("class_id", exam.class_id);
        payload.addProperty("is_answer_pic", exam.is_answer_pic);
        payload.addProperty("submitted", a != null && a.end_at != 0);
        payload.addProperty("can_start", member(st, exam, user));
        payload.addProperty("mark", a == null ? 0 : a.mark);
        payload.addProperty("forecast", exam.forecast);
        payload.addProperty("current_time", StudyState.now());
        return ok(payload);
    }

    /** GET v1/Exam/getStatistic?exam_id: the user's marks against the mark bands of everyone. */
    static MockResponse examStatistic(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState st = state(req);
        StudyState.Exam exam = st.exams.get(intField(req, "exam_id"));
        if (exam == null) {
            return fail("考试不存在");
        }
        StudyState.Attempt a = study(req, user).attempts.get(exam.id);
        if (a == null || a.end_at == 0) {
            return fail("尚未交卷");
        }
        int[] marks = marks(st, exam, a);
        int total = 0;
        for (int m : marks) {
            total += m;
        }
        int below = 0;
        int above = 0;
        int everyone = 0;
        JsonArray forecasts = new JsonArray();
        for (JsonElement e : exam.forecasts) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            f.addProperty("exam_id", exam.id);
            forecasts.add(f);
            int count = f.get("user_count").getAsInt();
            everyone += count;
            if (f.get("mark").getAsInt() + 10 <= total) {
                below += count;
            } else if (f.get("mark").getAsInt() > total) {
                above += count;
            }
        }
        JsonArray statistic = new JsonArray();
        for (int i = 0; i < exam.questions.size(); i++) {
            StudyState.ExamQuestion eq = exam.questions.get(i);
            JsonObject s = new JsonObject();
            s.addProperty("exam_id", exam.id);
            s.addProperty("question_id", Integer.parseInt(eq.question_id));
            s.addProperty("full", eq.mark);
            s.addProperty("average", eq.mark * 0.6f);
            statistic.add(s);
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("title", exam.title);
        payload.addProperty("biref", exam.brief);
        payload.addProperty("self_total", total);
        payload.addProperty("time", (int) Math.max(1, (a.end_at - a.start_at + 59) / 60));
        payload.addProperty("beat_percent", everyone == 0 ? 0 : below * 1.0 / everyone);
        payload.addProperty("rank", above + 1);
        payload.add("self_marks", Backend.GSON.toJsonTree(marks));
        payload.addProperty("all_given_mark", allGiven(st, exam, a) ? 1 : 0);
        payload.addProperty("start_at", a.start_at);
        payload.addProperty("online_at", exam.online_at);
        payload.addProperty("offline_at", exam.offline_at);
        payload.add("statistic", statistic);
        payload.add("forecasts", forecasts);
        return ok(payload);
    }

    /** GET v1/Exam/start?exam_id: a new attempt; refused before the window, for others' classes and with no attempts left. */
    static MockResponse examStart(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState st = state(req);
        StudyState.Exam exam = st.exams.get(intField(req, "exam_id"));
        if (exam == null) {
            return fail("考试不存在");
        }
        if (StudyState.now() < exam.online_at) {
            return fail("考试尚未开始");
        }
        if (!member(st, exam, user)) {
            return fail("直播课专属考试，报名或预约相应直播课即可参加");
        }
        StudyState.Attempt a = attempt(study(req, user), exam.id);
        if (a.answer_num >= exam.answer_limit && user.role != 1) {
            return fail("考试次数已用完");
        }
        a.start_at = StudyState.now();
        a.end_at = 0;
        a.mark = 0;
        a.answers.clear();
        a.givenMarks.clear();
        a.answer_num++;
        return ok(null);
    }

    /** GET v1/Exam/getList?exam_id: the paper (question ids and marks) and the attempt's times. */
    static MockResponse examQuestions(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState st = state(req);
        StudyState.Exam exam = st.exams.get(intField(req, "exam_id"));
        if (exam == null) {
            return fail("考试不存在");
        }
        StudyState.Attempt a = attempt(study(req, user), exam.id);
        boolean released = a.end_at != 0 && StudyState.now() >= exam.release_at;
        int[] marks = marks(st, exam, a);
        JsonArray ids = new JsonArray();
        JsonArray questionMarks = new JsonArray();
        int totalMark = 0;
        for (int i = 0; i < exam.questions.size(); i++) {
            StudyState.ExamQuestion eq = exam.questions.get(i);
            ids.add(Integer.parseInt(eq.question_id));
            JsonObject m = new JsonObject();
            m.addProperty("question_id", eq.question_id);
            m.addProperty("question_mark", eq.mark);
            m.addProperty("is_right", released && marks[i] == eq.mark ? 1 : 0);
            questionMarks.add(m);
            totalMark += eq.mark;
        }
        JsonObject payload = new JsonObject();
        payload.add("ids", ids);
        payload.add("questions_mark", questionMarks);
        payload.addProperty("total_mark", totalMark);
        payload.addProperty("mark", a.mark);
        payload.addProperty("exam_id", exam.id);
        payload.addProperty("title", exam.title);
        payload.addProperty("brief", exam.brief);
        payload.addProperty("content", exam.content);
        payload.addProperty("forecast", exam.forecast);
        payload.addProperty("exam_time", exam.exam_time);
        payload.addProperty("start_at", a.start_at);
        payload.addProperty("end_at", a.end_at);
        payload.addProperty("online_at", exam.online_at);
        payload.addProperty("offline_at", exam.offline_at);
        payload.addProperty("release_at", exam.release_at);
        payload.addProperty("submitted", a.end_at != 0);
        payload.addProperty("current_time", StudyState.now());
        return ok(payload);
    }

    /** POST v1/Exam/answer exam_id, id, sub_id, answer[, img_answer]: one sub-question's answer during the attempt. */
    static MockResponse examAnswer(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState st = state(req);
        StudyState.Exam exam = st.exams.get(intField(req, "exam_id"));
        if (exam == null) {
            return fail("考试不存在");
        }
        String questionId = req.field("id");
        StudyState.Question q = st.questions.get(questionId);
        boolean onPaper = false;
        for (StudyState.ExamQuestion eq : exam.questions) {
            onPaper |= eq.question_id.equals(questionId);
        }
        int sub = intField(req, "sub_id");
        if (q == null || !onPaper || sub < 0 || sub >= q.question_type.length) {
            return fail("题目不存在");
        }
        StudyState.Attempt a = attempt(study(req, user), exam.id);
        if (!inProgress(a)) {
            return fail("考试未开始或已交卷");
        }
        StudyState.SubAnswer answer = new StudyState.SubAnswer();
        String images = req.field("img_answer");
        if (images != null) {
            List<String> list = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(images).getAsJsonArray()) {
                list.add(e.getAsString());
            }
            answer.img_answer = list;
            answer.answer = "";
            answer.answered = list.isEmpty() ? 0 : 1;
        } else {
            String value = req.field("answer");
            answer.answer = value == null ? "" : value;
            answer.answered = answer.answer.trim().isEmpty() ? 0 : 1;
            answer.is_right = judge(q, sub, answer.answer) ? 1 : 0;
        }
        a.answers.computeIfAbsent(questionId, k -> new LinkedHashMap<>()).put(sub, answer);
        return ok(null);
    }

    /** GET v1/Exam/getAnswerOssSts?exam_id&question_id&sub_id: upload credentials for one answer picture. */
    static MockResponse examOssSts(Request req) {
        Store.User user = user(req);
        StudyState st = state(req);
        JsonObject data = new JsonObject();
        StudyState.Exam exam = st.exams.get(intField(req, "exam_id"));
        StudyState.Attempt a = user == null || exam == null ? null : study(req, user).attempts.get(exam.id);
        if (a == null || !inProgress(a)) {
            data.addProperty("status", 403);
        } else {
            String key = st.grantObject(user.user_id, exam.id, req.field("question_id"), intField(req, "sub_id"));
            data.addProperty("AccessKeyId", "STS.stand-in");
            data.addProperty("AccessKeySecret", "stand-in-secret");
            data.addProperty("SecurityToken", "stand-in-token-" + key);
            data.addProperty("Expiration", "2099-12-31T00:00:00Z");
            data.addProperty("Bucket", st.examBucket);
            data.addProperty("Endpoint", baseUrl(req));
            data.addProperty("ObjectKey", key);
            data.addProperty("status", 200);
        }
        JsonObject payload = new JsonObject();
        payload.add("data", data);
        return ok(payload);
    }

    /** The OSS PutObject of an exam answer picture: stores it under its granted key. */
    static MockResponse ossPut(Request req) {
        StudyState st = state(req);
        String key = req.param("key");
        // The only check is whether the key is among the granted ones. The Authorization header
        // and the request signature are never read, unlike OSS, which refuses a PutObject whose
        // signature does not match the credentials it was signed with.
        if (!st.ossGrants.containsKey(key)) {
            return new MockResponse().setResponseCode(403)
                    .setHeader("Content-Type", "application/xml")
                    .setHeader("x-oss-request-id", "stand-in-error")
                    .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>AccessDenied</Code>"
                            + "<Message>The object key was not granted.</Message><RequestId>stand-in-error</RequestId>"
                            + "<HostId>stand-in</HostId></Error>");
        }
        st.ossObjects.put(key, req.bodyBytes());
        // The ETag is the hex of Arrays.hashCode over the stored bytes, unlike OSS, whose ETag for
        // a simple PutObject is the upper-case hex MD5 of the content. A client that compares the
        // ETag with its own MD5 of the upload will see a different value.
        return new MockResponse()
                .setHeader("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(st.ossObjects.get(key))) + "\"")
                .setHeader("x-oss-request-id", "stand-in-" + key);
    }

    static MockResponse ossGet(Request req) {
        byte[] data = state(req).ossObjects.get(req.param("key"));
        if (data == null) {
            return new MockResponse().setResponseCode(404).setHeader("Content-Type", "application/xml")
                    .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code></Error>");
        }
        // The answer always carries Content-Type image/jpeg, whatever was uploaded under the key,
        // unlike OSS, which answers with the Content-Type stored with the object at upload.
        return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new okio.Buffer().write(data));
    }

    /** GET v1/Exam/delAnswerImg?exam_id&question_id&sub_id&code: drops one uploaded picture of an answer. */
    static MockResponse examDeleteImage(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState st = state(req);
        StudyState.Exam exam = st.exams.get(intField(req, "exam_id"));
        StudyState.Attempt a = exam == null ? null : study(req, user).attempts.get(exam.id);
        if (a == null || !inProgress(a)) {
            return fail("考试未开始或已交卷");
        }
        String code = req.field("code");
        Map<Integer, StudyState.SubAnswer> answers = a.answers.get(req.field("question_id"));
        StudyState.SubAnswer answer = answers == null ? null : answers.get(intField(req, "sub_id"));
        if (answer != null && answer.img_answer != null) {
            answer.img_answer.removeIf(path -> path.equals(code) || path.endsWith("/" + code));
            answer.answered = answer.img_answer.isEmpty() ? 0 : 1;
        }
        if (code != null && user.user_id.equals(st.ossGrants.get(code))) {
            st.ossObjects.remove(code);
        }
        return ok(null);
    }

    /** POST v1/Exam/submit exam_id: ends the attempt and grades it; the first submission earns protons. */
    static MockResponse examSubmit(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        StudyState st = state(req);
        StudyState.Exam exam = st.exams.get(intField(req, "exam_id"));
        if (exam == null) {
            return fail("考试不存在");
        }
        StudyState.UserStudy us = study(req, user);
        StudyState.Attempt a = attempt(us, exam.id);
        if (!inProgress(a)) {
            return fail("考试未开始或已交卷");
        }
        a.end_at = StudyState.now();
        int total = 0;
        for (int m : marks(st, exam, a)) {
            total += m;
        }
        // an answered question without written parts that is not right goes to the mistake book
        for (StudyState.ExamQuestion eq : exam.questions) {
            StudyState.Question q = st.questions.get(eq.question_id);
            if (q != null && a.answers.containsKey(q.question_id) && java.util.Arrays.stream(q.question_type).noneMatch(t -> t == 4)
                    && questionRight(q, a.answers.get(q.question_id)) == 0
                    && !us.mistakes.containsKey(q.question_id) && us.mistakes.size() < st.mistakeQuota) {
                addMistake(us, q.question_id, 1);
            }
        }
        a.mark = total;
        JsonArray awards = new JsonArray();
        if (!a.rewarded) {
            a.rewarded = true;
            awards.add(award("完成考试「" + exam.title + "」", EXAM_AWARD));
            addProtons(req, user, EXAM_AWARD);
        }
        JsonObject payload = new JsonObject();
        payload.add("awards", awards);
        return ok(payload);
    }

    // ---- feedback and settings ----

    /** POST v1/Feedback/create desc, desc_type, app_version, device, client_type (question reports too). */
    static MockResponse feedback(Request req) {
        String desc = req.field("desc");
        if (desc == null || desc.trim().isEmpty()) {
            return fail("请填写反馈内容");
        }
        Store.User user = user(req);
        Map<String, String> f = new LinkedHashMap<>();
        f.put("desc", desc);
        f.put("desc_type", req.field("desc_type"));
        f.put("app_version", req.field("app_version"));
        f.put("device", req.field("device"));
        f.put("client_type", req.field("client_type"));
        f.put("user_id", user == null ? "" : user.user_id);
        state(req).feedback.add(f);
        return ok(null);
    }

    /** POST v1/User/updateDifficulty difficulty: 1 advanced, 3 basic. */
    static MockResponse updateDifficulty(Request req) {
        Store.User user = user(req);
        if (user == null) {
            return notLogin();
        }
        int difficulty = intField(req, "difficulty");
        if (difficulty != 1 && difficulty != 3) {
            return fail("难度无效");
        }
        study(req, user).difficulty = difficulty;
        return ok(null);
    }
}

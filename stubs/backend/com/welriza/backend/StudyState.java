/*
 * State of the study area of the backend stand-in (StudyRoutes), kept in the Store
 * with store.area(StudyState.class, ...) and seeded from the class-path resource /seed-study.json:
 * the skill trees per subject with their locks, the knowledge-point courses (videos and replies),
 * the questions with their right answers and analyses, the notice board, the week ranking, the
 * exams; and per user what was done: learning target, unlocked and finished courses, video
 * progress and votes, collections, practice answers, bought analyses, the mistake book with notes,
 * exam attempts and answers, the chosen difficulty and the feedback sent.
 * The proton balance is the account area's (AccountState.protons): unlocking a course and buying
 * an analysis spend it, a right answer and a first share add to it.
 */
package com.welriza.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StudyState {

    /** A skill-tree node as the app's SkillTree reads it (questions_count is added per user). */
    public static class Node {
        public int id;
        public String text;
        public int level;
        public int priority;
        public int difficult;
        public List<Node> nodes = new ArrayList<>();
    }

    /** A lock on a node: learning it needs the achievement (SkillLock). */
    public static class Lock {
        public int skill_id;
        public int achievement_id;
        public String description;
    }

    /** A knowledge point's course: its video, price and replies. */
    public static class Course {
        public int id;
        public String text;
        public int type;
        public String desp;
        public int free;
        public int price;
        public int difficult;
        public List<String> definitions = new ArrayList<>();
        public List<Reply> replies = new ArrayList<>();
    }

    /** A video reply as CourseVideoResponse.replies holds it. */
    public static class Reply {
        public int id;
        public int user_id;
        public int video_id;
        public String name;
        public String avatar;
        public String content;
        public int reply_to_id;
        public int deleted;
        public long created_at;
        public long updated_at;
        public long modified_at;
        public long upated_at;
    }

    /** A question with what the server keeps to itself: its skill node and right answers. */
    public static class Question {
        public String question_id;
        public int skill;
        public String subject;
        public int difficult;
        public String attributes;
        public String module;
        public int price;
        public String html_head;
        public String html_parameters;
        public JsonArray html_subquestion;
        public int[] question_type;
        public List<String> right_answer;
        public JsonObject analysis;
    }

    /** One sub-question's answer as QuestionResponse.UserAnswer reads it. */
    public static class SubAnswer {
        public String answer;
        public int answered;
        public int is_right;
        public int difficult;
        public List<String> img_answer;
    }

    /** A user's practice state of one question. */
    public static class Practice {
        public boolean submitted;
        public int is_right;
        public int paid_result;
        public boolean rewarded;
        public final Map<Integer, SubAnswer> answers = new LinkedHashMap<>();
    }

    /** An entry of a user's mistake book. */
    public static class Mistake {
        public String question_id;
        public long create_at;
        public String note = "";
        /** where it came from (the list's "type"): 0 practice (刷题), 1 exam (考试), 2 knowledge point */
        public int source;
    }

    /** An exam as seeded; times are offsets in seconds from the stand-in's start. */
    public static class Exam {
        public int id;
        public String title;
        public String brief;
        public int exam_type;
        public int class_id;
        public int answer_limit;
        public int exam_time;
        public int is_answer_pic;
        public long online_offset;
        public long offline_offset;
        public long release_offset;
        public String content;
        public String forecast;
        public List<ExamQuestion> questions = new ArrayList<>();
        public JsonArray forecasts = new JsonArray();
        // absolute times (seconds), set at load
        public long online_at;
        public long offline_at;
        public long release_at;
    }

    public static class ExamQuestion {
        public String question_id;
        public int mark;
    }

    /** A user's attempt at an exam: started, answered, submitted. */
    public static class Attempt {
        public long start_at;
        public long end_at;
        public int answer_num;
        public int mark;
        public boolean rewarded;
        /** question id -> sub index -> answer */
        public final Map<String, Map<Integer, SubAnswer>> answers = new LinkedHashMap<>();
        /** marks given to photo answers (question id -> sub index -> mark), by a grader */
        public final Map<String, Map<Integer, Integer>> givenMarks = new HashMap<>();
    }

    /** A user's per-video state. */
    public static class VideoState {
        public int progress;
        public long end_at;
        public int self_top;
        public int self_step;
        public int self_interesting;
        public int self_collect;
        public long collected_at;
        public boolean shared;
    }

    /** Counters of a video or a question shared by all users. */
    public static class Votes {
        public int top;
        public int step;
        public int interesting;
    }

    /** A user's progress through the study area. */
    public static class UserStudy {
        public int targetSkill;
        public int difficulty = 1;
        public final Set<Integer> unlocked = new HashSet<>();
        public final Map<Integer, VideoState> videos = new HashMap<>();
        public final Map<String, Practice> practice = new HashMap<>();
        public final Map<String, Integer> questionTop = new HashMap<>();
        public final Map<String, Integer> questionInteresting = new HashMap<>();
        public final Map<String, int[]> difficultyVotes = new HashMap<>();
        public final LinkedHashMap<String, Mistake> mistakes = new LinkedHashMap<>();
        public final Map<Integer, Attempt> attempts = new HashMap<>();
        public final Set<String> worshipped = new HashSet<>();
    }

    public final Map<String, List<Node>> trees = new LinkedHashMap<>();
    public final Map<String, List<Lock>> locks = new HashMap<>();
    public final Map<Integer, Course> courses = new LinkedHashMap<>();
    public final Map<String, Question> questions = new LinkedHashMap<>();
    public final Map<Integer, Exam> exams = new LinkedHashMap<>();
    /** live class id -> user ids signed up for it (class-only exams) */
    public final Map<Integer, Set<String>> classMembers = new HashMap<>();
    public final Map<Integer, Votes> videoVotes = new HashMap<>();
    public final Map<String, Votes> questionVotes = new HashMap<>();
    public final Map<String, UserStudy> users = new HashMap<>();
    public JsonObject board;
    public JsonArray weekRanking = new JsonArray();
    public JsonObject luckUser;
    public String defaultSubject = "PHY";
    public String examBucket = "welriza-exam";
    public int mistakeQuota = 200;
    /** OSS: exam answer object key -> user it was granted to; uploaded objects by key. */
    public final Map<String, String> ossGrants = new HashMap<>();
    public final Map<String, byte[]> ossObjects = new HashMap<>();
    /** Starting proton balances per user, handed to the account area at registration. */
    public final Map<String, Integer> seedProtons = new HashMap<>();
    /** Feedback received: desc, desc_type, app_version, device, client_type, user_id. */
    public final List<Map<String, String>> feedback = new ArrayList<>();

    private int nextReplyId = 1000;
    private int nextObject = 1;

    StudyState() {
        JsonObject seed = readSeed("/seed-study.json");
        if (seed.has("default_subject")) {
            defaultSubject = seed.get("default_subject").getAsString();
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("trees").entrySet()) {
            List<Node> nodes = Backend.GSON.fromJson(e.getValue(), new TypeToken<List<Node>>() { }.getType());
            setLevels(nodes, 1);
            trees.put(e.getKey(), nodes);
        }
        if (seed.has("skill_locks")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("skill_locks").entrySet()) {
                locks.put(e.getKey(), Backend.GSON.fromJson(e.getValue(), new TypeToken<List<Lock>>() { }.getType()));
            }
        }
        for (Course c : listOf(seed, "courses", Course.class)) {
            courses.put(c.id, c);
            for (Reply r : c.replies) {
                r.video_id = c.id;
                nextReplyId = Math.max(nextReplyId, r.id + 1);
            }
        }
        for (Question q : listOf(seed, "questions", Question.class)) {
            questions.put(q.question_id, q);
        }
        long now = now();
        for (Exam exam : listOf(seed, "exams", Exam.class)) {
            exam.online_at = now + exam.online_offset;
            exam.offline_at = now + exam.offline_offset;
            exam.release_at = now + exam.release_offset;
            exams.put(exam.id, exam);
        }
        if (seed.has("class_members")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("class_members").entrySet()) {
                Set<String> members = new HashSet<>();
                for (JsonElement m : e.getValue().getAsJsonArray()) {
                    members.add(m.getAsString());
                }
                classMembers.put(Integer.valueOf(e.getKey()), members);
            }
        }
        if (seed.has("board")) {
            board = seed.getAsJsonObject("board");
        }
        if (seed.has("week_ranking")) {
            weekRanking = seed.getAsJsonArray("week_ranking");
        }
        if (seed.has("luck_user")) {
            luckUser = seed.getAsJsonObject("luck_user");
        }
        if (seed.has("exam_bucket")) {
            examBucket = seed.get("exam_bucket").getAsString();
        }
        if (seed.has("mistake_quota")) {
            mistakeQuota = seed.get("mistake_quota").getAsInt();
        }
        // the starting balances go to the account area (StudyRoutes.register), where the user info reads them
        if (seed.has("protons")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("protons").entrySet()) {
                seedProtons.put(e.getKey(), e.getValue().getAsInt());
            }
        }
    }

    static StudyState of(Store store) {
        return store.area(StudyState.class, StudyState::new);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static void setLevels(List<Node> nodes, int level) {
        for (Node n : nodes) {
            n.level = level;
            if (n.nodes == null) {
                n.nodes = new ArrayList<>();
            }
            setLevels(n.nodes, level + 1);
        }
    }

    UserStudy user(String userId) {
        return users.computeIfAbsent(userId, k -> new UserStudy());
    }

    Votes videoVotes(int videoId) {
        return videoVotes.computeIfAbsent(videoId, k -> new Votes());
    }

    Votes questionVotes(String questionId) {
        return questionVotes.computeIfAbsent(questionId, k -> new Votes());
    }

    int newReplyId() {
        return nextReplyId++;
    }

    /** A fresh OSS object key for an exam answer picture of the user. */
    String grantObject(String userId, int examId, String questionId, int subId) {
        String key = "exam-" + examId + "-" + questionId + "-" + subId + "-" + userId + "-" + (nextObject++) + ".jpg";
        ossGrants.put(key, userId);
        return key;
    }

    /** The tree of a subject (the default subject's when the subject has none). */
    List<Node> tree(String subject) {
        List<Node> nodes = subject == null ? null : trees.get(subject);
        return nodes != null ? nodes : trees.get(defaultSubject);
    }

    /** The node with this id in any tree, or null. */
    Node node(int id) {
        for (List<Node> nodes : trees.values()) {
            Node n = find(nodes, id);
            if (n != null) {
                return n;
            }
        }
        return null;
    }

    private static Node find(List<Node> nodes, int id) {
        for (Node n : nodes) {
            if (n.id == id) {
                return n;
            }
            Node inner = find(n.nodes, id);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The parent of the node with this id (null for a top node or an unknown id). */
    Node parentOf(int id) {
        for (List<Node> nodes : trees.values()) {
            Node p = parentIn(nodes, null, id);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    private static Node parentIn(List<Node> nodes, Node parent, int id) {
        for (Node n : nodes) {
            if (n.id == id) {
                return parent;
            }
            Node p = parentIn(n.nodes, n, id);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** The knowledge points (leaves) under a node, or the node itself when it is a leaf, in tree order. */
    List<Integer> leavesUnder(int nodeId) {
        List<Integer> ids = new ArrayList<>();
        Node n = node(nodeId);
        if (n != null) {
            collectLeaves(n, ids);
        }
        return ids;
    }

    static void collectLeaves(Node n, List<Integer> ids) {
        if (n.nodes.isEmpty()) {
            ids.add(n.id);
        }
        for (Node c : n.nodes) {
            collectLeaves(c, ids);
        }
    }

    /** The questions of the knowledge points under a node (practice questions only). */
    List<Question> questionsUnder(int nodeId) {
        List<Integer> leaves = leavesUnder(nodeId);
        List<Question> result = new ArrayList<>();
        for (Question q : questions.values()) {
            // questions of an exam paper are not in the practice bank
            if (q.skill != 0 && leaves.contains(q.skill)
                    && exams.values().stream().noneMatch(e -> e.questions.stream().anyMatch(eq -> eq.question_id.equals(q.question_id)))) {
                result.add(q);
            }
        }
        return result;
    }

    private static <T> List<T> listOf(JsonObject seed, String key, Class<T> type) {
        JsonElement part = seed.get(key);
        if (part == null || part.isJsonNull()) {
            return new ArrayList<>();
        }
        return Backend.GSON.fromJson(part, TypeToken.getParameterized(List.class, type).getType());
    }

    private static JsonObject readSeed(String resource) {
        try (InputStream in = StudyState.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("seed not on the class path: " + resource);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

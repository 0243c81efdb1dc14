/*
 * Declares the skill tree endpoints: the same tree GET is offered both as an Observable and as a
 * Call the caller runs itself, and a question count is fetched for one node ID sent as parent.
 */
package api;

import com.welriza.app.bean.questions.QuestionsCountResponse;
import com.welriza.app.bean.skilltree.SkillTreeResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.Call;
import rx.Observable;

/**
 * 技能树
 * */
public interface SkillTreeApi {

    @GET("v1/SkillTree/get")
    Observable<SkillTreeResponse> getSkillTree();

    @GET("v1/SkillTree/get")
    Call<SkillTreeResponse> get();

    @GET("v1/SkillTree/getQuestionsCount")
    Observable<QuestionsCountResponse> getQuestionsCount(@Query("parent") int nodeId);
}

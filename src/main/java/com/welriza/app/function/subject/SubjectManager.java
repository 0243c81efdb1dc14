/*
 * Keeps the subject list in a LitePal table and the user's chosen subject code in preferences.
 * refreshSubjects replaces the table from the server. getCurrentSubject matches the stored code
 * against getAllSubjects, which drops entries whose code is "ZI". getSubjectName reads names from
 * a per-instance map that is filled once.
 */
package com.welriza.app.function.subject;

import android.text.TextUtils;

import com.welriza.app.activity.App;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.bean.subject.Subject;
import com.welriza.app.bean.subject.SubjectListResponse;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.network.ApiClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

import api.SubjectApi;

import prefs.PrefKeys;

import rx.Subscriber;

public class SubjectManager {
    /**
     * The stored code is "" when unset. With no match, a new unsaved Subject with code "NONE",
     * empty grade and a fixed name is returned, so the result is never null.
     */
    public static Subject getCurrentSubject() {
        String subjectCode = PreferenceUtil
                .getStringWithDefault(App.getInstance(), PrefKeys.SUBJECT, "");

        List<Subject> subjects = getAllSubjects();

        for (Subject subject : subjects) {
            if (subjectCode.equals(subject.getSubject())) {
                return subject;
            }
        }

        Subject defSubject = new Subject();
        defSubject.setGrade("");
        defSubject.setSubject("NONE");
        defSubject.setSubject_name("物理");

        return defSubject;
    }

    public static List<Subject> getAllSubjects() {
        List<Subject> subjects = DataSupport.findAll(Subject.class);

        if (subjects != null) {
            for (Iterator<Subject> it = subjects.iterator() ; it.hasNext(); ) {
                // Removal goes through the iterator, so the list can be changed while it is being
                // looped over.
                if ("ZI".equals(it.next().getSubject())) {
                    it.remove();
                }
            }
            return subjects;
        }
        return Collections.emptyList();
    }

    public static void setCurrentSubject(String subject) {
        // The code is written through both putString2 and putUserString under the same key.
        PreferenceUtil.putString2(App.getInstance(),
                PrefKeys.SUBJECT, subject);
        PreferenceUtil
                .putUserString(App.getInstance(), PrefKeys.SUBJECT, subject);
    }

    public static void refreshSubjects() {
	    SubjectApi subjectApi = ApiClient.getApiRetrofit().create(SubjectApi.class);
	    subjectApi.getSubjectList()
				.compose(RxSchedulers.applySchedulers()).subscribe(new Subscriber<SubjectListResponse>() {
				    // Completion and errors are ignored, so a failed refresh leaves the old table
				    // in place.
				    @Override
				    public void onCompleted() {

				    }

				    @Override
				    public void onError(Throwable e) {

				    }

				    @Override
				    public void onNext(SubjectListResponse subjectListResponse) {
					    // Only a non-null response with code 1 changes data. Deleting first means
					    // the table then holds just the new list, with no duplicates of old rows.
					    if (subjectListResponse != null && subjectListResponse.getCode() == 1) {
						    DataSupport.deleteAll(Subject.class);
						    DataSupport.saveAll(subjectListResponse.getSubjects());
					    }
				    }
				});
	}

    private HashMap<String, String> subjectNameMap;

    /**
     * 根据科目代码取科目名称，首次调用时从数据库加载并缓存
     * @param subjectCode 科目代码
     * @return 科目名称，找不到时为空字符串
     */
    public String getSubjectName(String subjectCode) {
        // The map is built on the first call for each instance and never rebuilt, so later
        // refreshes are not seen by it. Unlike getAllSubjects, it keeps "ZI" entries.
        if (subjectNameMap == null) {
            subjectNameMap = new HashMap<>();
            List<Subject> subjects = DataSupport.findAll(Subject.class);

            if (subjects != null) {
                for (Subject s : subjects) {
                    subjectNameMap.put(s.getSubject(), s.getName());
                }
            }
        }

        String name = subjectNameMap.get(subjectCode);
        // Unknown codes, null names and empty names all return "".
        return TextUtils.isEmpty(name)? "" : name;
    }
}

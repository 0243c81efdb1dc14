/*
 * Fragment base adding an empty lazyLoad, a className tag and a list of Retrofit calls that
 * cancelAllRequests cancels in one pass.
 */
package com.welriza.app.activity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class BaseFragment extends LazyFragment {
    public String className = getClass().getSimpleName();

    public List<Call> calls = new ArrayList<Call>();

	@Override
	public void lazyLoad() {

	}

    public void cancelAllRequests() {
        if (calls != null) {
            for (Call call : calls) {
                call.cancel();
            }
        }
    }

}

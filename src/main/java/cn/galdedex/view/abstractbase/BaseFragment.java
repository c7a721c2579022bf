/*
 * Fragments send requests through the hosting BaseActivity, wrapping the caller's bean so that
 * each callback is passed on only while isAdded() holds. A reply that arrives after the fragment
 * has left its activity is dropped and touches none of its views.
 */
package cn.galdedex.view.abstractbase;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.galdedex.bean.BaseJsonBean;

import com.google.gson.JsonElement;

import java.util.Map;

/**
 * Base of the tab and list fragments: requests go through the host BaseActivity, and their answers
 * are dropped once the fragment has left its activity.
 */
public class BaseFragment extends Fragment {

	public void getData(String url, Map<String, Object> params, final BaseJsonBean bean,
			boolean showDialog, String dialogMsg) {
		((BaseActivity) getActivity()).getData(url, params, new BaseJsonBean() {

			@Override
			public void getData(JsonElement data) {
				if (isAdded()) {
					bean.getData(data);
				}
			}

			@Override
			public void getonFailure(String msg) {
				if (isAdded()) {
					bean.getonFailure(msg);
				}
			}

			@Override
			public void getonFailure() {
				if (isAdded()) {
					bean.getonFailure();
				}
			}
		}, showDialog, dialogMsg);
	}

	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}

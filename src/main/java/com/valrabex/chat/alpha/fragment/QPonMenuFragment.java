/*
 * A menu whose two buttons hand navigation to the host activity: Redeem calls toQPonRedeem with an
 * empty string, and History calls toQPonHistory. Each click casts getActivity() to
 * QeonChatActivity, so the fragment must be hosted by that activity.
 */
package com.valrabex.chat.alpha.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;

public class QPonMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.qpon_menu, container, false);
		Button btnRedeem = (Button) rootView.findViewById(R.id.btnRedeem);
		Button btnHistory = (Button) rootView.findViewById(R.id.btnHistory);

		btnRedeem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((QeonChatActivity) getActivity()).toQPonRedeem("");
			}
		});

		btnHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((QeonChatActivity) getActivity()).toQPonHistory();
			}
		});
        return rootView;
    }
}

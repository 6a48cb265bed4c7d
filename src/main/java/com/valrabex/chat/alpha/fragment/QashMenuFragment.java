/*
 * A menu whose two buttons hand navigation to the host activity: Voucher calls toTopup and Pulsa
 * calls toTopupViaPulsa. Each click casts getActivity() to QeonChatActivity, so the fragment must
 * be hosted by that activity.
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

public class QashMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.qash_menu, container, false);
		Button btnVoucher = (Button) rootView.findViewById(R.id.btnVoucher);
		Button btnPulsa = (Button) rootView.findViewById(R.id.btnPulsa);

		btnVoucher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((QeonChatActivity) getActivity()).toTopup();
			}
		});

		btnPulsa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((QeonChatActivity) getActivity()).toTopupViaPulsa();
			}
		});
        return rootView;
    }
	
}

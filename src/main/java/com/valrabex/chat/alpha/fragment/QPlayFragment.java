/*
 * A menu with two buttons. One opens the top-up screen; the other shows a wait dialog and sends a
 * shake check through QPonHelper. The QeonQachaStanza reply comes back through EventBus to
 * onEvent, which passes the shake result to the host activity's toGetQPon. The subscription lasts
 * from onAttach to onDestroy.
 */
package com.valrabex.chat.alpha.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.activity.QeonChatActivity;
import com.valrabex.chat.alpha.helper.QPonHelper;
import com.valrabex.chat.alpha.util.QeonUtils;
import com.calmevio.qeon.packet.QeonQachaStanza;

import de.greenrobot.event.EventBus;

public class QPlayFragment extends Fragment {

	private Context context;

	/**
	 * Other packet types, and stanzas with any other request status, are ignored. A check-shake
	 * reply passes getShaked() straight to the activity.
	 */
	public void onEvent(Object obj) {
		if (obj instanceof QeonQachaStanza) {
			QeonQachaStanza packet = (QeonQachaStanza) obj;
			if (packet.getRequestStatus().equals(
					QeonUtils.REQUEST_STATUS_QACHA_CHECK_SHAKE))
				((QeonChatActivity) getActivity()).toGetQPon(packet
						.getShaked());
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Subscribing here and unsubscribing in onDestroy keeps onEvent live for the fragment's
		// whole life, even when no view exists. onEvent only needs the activity.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.qplay_menu, container, false);
        // The host activity is kept as the Context that showProgressDialog needs.
        context = (QeonChatActivity) getActivity();
		
		Button btnQash = (Button) rootView.findViewById(R.id.btnQash);
		Button btnQpon = (Button) rootView.findViewById(R.id.btnQpon);
		btnQash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((QeonChatActivity) getActivity()).toTopup();
			}
		});

		btnQpon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((QeonChatActivity) getActivity())
						.showProgressDialog(
								context,
								getResources()
										.getString(R.string.GlossPopupPleaseWait),
								true, 30000, null);
				// The request is sent after the wait dialog is shown; the matching reply arrives
				// in onEvent.
				QPonHelper.QachaCheckShake();
			}
		});
        return rootView;
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
}

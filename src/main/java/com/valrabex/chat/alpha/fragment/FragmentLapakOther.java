package com.valrabex.chat.alpha.fragment;

import android.database.Cursor;
import android.os.Bundle;

import com.valrabex.chat.alpha.daogenerator.LapakEntity;
import com.valrabex.chat.alpha.daomanager.LapakEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;

import java.util.ArrayList;

/**
 * Friends' lapak for the games that have no tab of their own: users and lapak entries outside the
 * listed game ids, on the page of FragmentLapakHev.
 */
public class FragmentLapakOther extends FragmentLapakHev {

	public FragmentLapakOther() {
		sGameId = "0";
		sGameName = "Other";
	}

	public static FragmentLapakOther newInstance(int position) {
		FragmentLapakOther f = new FragmentLapakOther();
		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);

		return f;
	}

	@Override
	Cursor users() {
		return UserEntityManager.get(getActivity()).GetUserByOtherGame(ownUser.getJid());
	}

	@Override
	ArrayList<LapakEntity> lapakOf(String jid) {
		return LapakEntityManager.get(getActivity()).getAllLapakForOther(jid);
	}
}

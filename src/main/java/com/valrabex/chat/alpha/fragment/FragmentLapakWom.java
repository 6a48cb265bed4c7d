package com.valrabex.chat.alpha.fragment;

import android.os.Bundle;

/**
 * Friends' lapak for game 9: the page of FragmentLapakHev, for another game.
 */
public class FragmentLapakWom extends FragmentLapakHev {

	public FragmentLapakWom() {
		sGameId = "9";
		sGameName = "Weapons of Mythology";
	}

	public static FragmentLapakWom newInstance(int position) {
		FragmentLapakWom f = new FragmentLapakWom();
		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);

		return f;
	}
}

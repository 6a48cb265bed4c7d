package com.valrabex.chat.alpha.fragment;

import android.os.Bundle;

/**
 * Friends' lapak for game 16: the page of FragmentLapakHev, for another game.
 */
public class FragmentLapakMoonstars extends FragmentLapakHev {

	public FragmentLapakMoonstars() {
		sGameId = "16";
		sGameName = "Moonstars";
	}

	public static FragmentLapakMoonstars newInstance(int position) {
		FragmentLapakMoonstars f = new FragmentLapakMoonstars();
		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);

		return f;
	}
}

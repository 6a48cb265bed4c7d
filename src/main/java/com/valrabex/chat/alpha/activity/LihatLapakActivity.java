/*
 * Lists the lapak entries of the user whose jid arrives in the intent extra "jid". The title
 * differs depending on whether that jid is the owner's own. Entries are read from
 * LapakEntityManager by that user's jid and passed to ListAddLapakAdapter together with jid; when
 * there are none, the adapter is built from jid alone.
 */
package com.valrabex.chat.alpha.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.valrabex.chat.alpha.R;
import com.valrabex.chat.alpha.adapter.ListAddLapakAdapter;
import com.valrabex.chat.alpha.daogenerator.LapakEntity;
import com.valrabex.chat.alpha.daogenerator.UserEntity;
import com.valrabex.chat.alpha.daomanager.LapakEntityManager;
import com.valrabex.chat.alpha.daomanager.UserEntityManager;

import java.util.ArrayList;

public class LihatLapakActivity extends QeonChatActivity {

    ListView listView;
    String jid;
    UserEntity ownUser;
    UserEntity user;
    ArrayList<LapakEntity> lapak;
    ListAddLapakAdapter lapakAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lapaklist);

        jid = getIntent().getStringExtra("jid");

        ownUser = UserEntityManager.get(this).getOwnerProfile();
        user = UserEntityManager.get(this).getUserById(jid);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Uses the owner's own title when the jid in the intent is the owner's, and the viewing
        // title otherwise.
        if (jid.equals(ownUser.getJid())) {
            getSupportActionBar().setTitle(
                    getResources().getString(R.string.GlossTitleCreateLapak));
        } else {
            getSupportActionBar().setTitle(
                    getResources().getString(R.string.GlossTitleLihatLapak));
        }

        lapak = LapakEntityManager.get(this).getAllLapakWithLapakJid(user.getJid());

        listView = (ListView) findViewById(R.id.lapak_list);
        if (lapak.size() > 0) {
            ArrayList<LapakEntity> itemLapak = null;
            if (lapak.size() > 3) {
                // Each pass replaces itemLapak with a new list holding every entry, so after the
                // loop it holds exactly one copy of all of lapak. With five entries, the adapter
                // gets a five-row list that is separate from lapak.
                for (int i = 0; i < 2; i++) {
                    itemLapak = new ArrayList<>();
                    itemLapak.addAll(lapak);
                }
                lapakAdapter = new ListAddLapakAdapter(this, itemLapak, jid);
            } else {
                lapakAdapter = new ListAddLapakAdapter(this, lapak, jid);
            }
        } else {
            // With no entries, the adapter is built from jid alone.
            lapakAdapter = new ListAddLapakAdapter(this, jid);
        }
        listView.setAdapter(lapakAdapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:

                break;
        }

        return super.onOptionsItemSelected(item);
    }
}

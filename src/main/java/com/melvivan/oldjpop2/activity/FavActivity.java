/*
 * Shows the stored favorite links as a selectable list and lets the user play them, select them
 * all, unfavorite them, or close the screen. onCreate loads the favorites from DbFavorite and
 * DbLink into links, which the PlayLinkListAdapter displays. A row tap toggles its selection, the
 * buttons go to play, select-all, bulk unfavorite or close, and each row's delete icon unfavorites
 * that one row. Each unfavorite writes to DbFavorite and sends per-link StateReceiver messages
 * followed by one message with the all flag set, then removes the rows and redraws.
 */
package com.melvivan.oldjpop2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.Const;
import com.melvivan.oldjpop2.data.Global;
import com.melvivan.oldjpop2.db.DbFavorite;
import com.melvivan.oldjpop2.db.DbLink;
import com.melvivan.oldjpop2.db.TbLink;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.system.StateReceiver;
import com.melvivan.oldjpop2.ui.PlayLinkListAdapter;

import java.util.ArrayList;

public class FavActivity extends AppCompatActivity {
    ListView   listView;
    PlayLinkListAdapter  adapter;

    /**
     * The adapter is built on this same instance, so any change made here shows only after
     * adapter.notifyDataSetChanged().
     */
    TbLinkArray links = new TbLinkArray();	// links to display
    /**
     * True means the next press of btnSelAll selects every non-ad row and the label reads
     * btn_sel_all; each press flips it.
     */
    boolean   selectAllNext = true;			// button state


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav);

        // The list is filled before the adapter is built, so the first draw already has the rows
        // and no notify is needed here.
        loadFavorites();

        listView = findViewById(R.id.lvItem);

        adapter = new PlayLinkListAdapter(this, links, 0);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);
        // The adapter reports the position of the row whose delete icon was tapped, and unfavorite
        // removes that row.
        adapter.setOnDeleteClicked(deleteListener);

        findViewById(R.id.btnSelPlay).setOnClickListener(buttonClickListener);
        findViewById(R.id.btnSelAll).setOnClickListener(buttonClickListener);
        findViewById(R.id.btnDelFav).setOnClickListener(buttonClickListener);
        findViewById(R.id.btnBack).setOnClickListener(buttonClickListener);
    }

    /**
     * Both the back key and btnBack end up here: the activity finishes and the popup closing
     * animation plays.
     */
    void close() {
        finish();
        Global.closePopupAnimation(this);
    }

    @Override
    public void onBackPressed(){
        close();
    }


    // unfavorite one item
    void unfavorite(int pos) {
        // pos must be a valid index into links; the adapter's delete callback supplies it.
        TbLink link = links.get(pos);

        link.m_bFav = false;
        DbFavorite.setFavorite(this, link.m_nAppLinkId, link.m_bFav);

        // notify to other activity
        StateReceiver.sendFavorite(this, link.m_nAppLinkId, link.m_bFav, false);
        // A second message with id 0 and the all flag true follows the per-link one; the receivers
        // in this code treat it as the cue to re-sort or redraw their whole list.
        StateReceiver.sendFavorite(this, 0, false, true);

        // The row is removed only after the database write and the broadcasts, which read link's
        // fields; renumber then runs because the list has shrunk.
        links.remove(pos);
        links.renumber();
        adapter.notifyDataSetChanged();
    }

    // load all favorite links
    void loadFavorites() {
        ArrayList<Integer> favs = new ArrayList<>();

        // The favorite ids are read first, then the matching link rows are fetched into links,
        // sorted and renumbered.
        DbFavorite.readAll(this, favs);
        DbLink.getLink(this, favs, links);
        links.sort();
        links.renumber();

        // Every row came from the favorites table, so each one is flagged as a favorite.
        for(int i = 0; i < links.size(); i++) {
            links.get(i).m_bFav = true;
        }
    }

    // unfavorite selected items
    void unfavoriteSelected() {
        boolean updated = false;

        // The first pass writes each selected row as non-favorite and broadcasts it, but leaves
        // the list intact so the indices stay valid while looping.
        for(int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);

            if(link.m_bSelected) {
                link.m_bFav = false;
                DbFavorite.setFavorite(this, link.m_nAppLinkId, link.m_bFav);

                // notify to other activity
                StateReceiver.sendFavorite(this, link.m_nAppLinkId, link.m_bFav, false);
                updated = true;
            }
        }
        // When nothing was selected, the list, the adapter and the other screens are all left
        // untouched.
        if (updated == false)
            return;

        // The second pass walks backwards so that removing index i doesn't shift rows not yet
        // visited; with rows 0..3 where 1 and 3 are unfavorited, 3 is removed first, then 1.
        for (int i = links.size() -1; i >= 0; i--) {
            TbLink link = links.get(i);

            if (!link.m_bFav) {
                links.remove(i);
            }
        }
        links.renumber();

        // Only one all message is sent, after every per-link one.
        StateReceiver.sendFavorite(this, 0, false, true);
        adapter.notifyDataSetChanged();
    }

    // select all or unselete all
    void toggleSelectAll() {
        for(int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);
            // Ad rows are skipped, so select-all never selects them and unselect-all leaves their
            // flag as it was.
            if(link.m_nPlayType == Const.PLAYTYPE_DYN_AD || link.m_nPlayType == Const.PLAYTYPE_AD)
                continue;

            if(selectAllNext) {
                link.m_bSelected = true;
            } else {
                link.m_bSelected = false;
            }
        }
        adapter.notifyDataSetChanged();

        // The flag flips after the loop, so the label shows what the next press will do.
        selectAllNext = !selectAllNext;
        Button btn = findViewById(R.id.btnSelAll);
        btn.setText(selectAllNext? getResources().getString(R.string.btn_sel_all) : getResources().getString(R.string.btn_unsel_all));
    }

    // play selected items
    void playSelected() {
        TbLinkArray play_links = new TbLinkArray();

        for(int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);

            // Selected rows are gathered in list order and deselected as they go, so the list
            // shows no selection once play starts.
            if(link.m_bSelected) {
                play_links.add(link);
                link.m_bSelected = false;
            }
        }
        // With nothing selected nothing has changed, so there is no redraw and no play screen.
        if(play_links.size() == 0)
            return;
        adapter.notifyDataSetChanged();

        // Play starts at index 0 of the gathered rows.
        Global.openPlayActivity(this, play_links, 0);
    }

    // toggle one item
    void toggleSelection(int index) {
        TbLink link = links.get(index);

        link.m_bSelected = !link.m_bSelected;
        adapter.notifyDataSetChanged();
    }

    // ----------------------------------------------
    // click handler for links item
    // ----------------------------------------------
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A tap only toggles the row's selection; nothing plays until btnSelPlay is pressed.
            toggleSelection(i);
        }
    };

    // ----------------------------------------------
    // click handler for buttons
    // ----------------------------------------------
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click from any id not listed here does nothing.
            switch(v.getId()) {
                case R.id.btnSelPlay:
                    playSelected();
                    break;
                case R.id.btnSelAll:
                    toggleSelectAll();
                    break;
                case R.id.btnDelFav:
                    unfavoriteSelected();
                    break;
                case R.id.btnBack:
                    close();
                    break;
            }
        }
    };

    // ----------------------------------------------
    // click handler for delete icon in listview
    // ----------------------------------------------
    PlayLinkListAdapter.OnDeleteClicked deleteListener = new PlayLinkListAdapter.OnDeleteClicked() {
        @Override
        public void onClick(int pos) {
            unfavorite(pos);
        }
    };
}

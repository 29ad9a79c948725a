/*
 * Shows the links of one group, whose id and name arrive as intent extras, and lets the user
 * select, play, favorite or search them, with an ad banner. The rows come from
 * DbLink.getGroupLink, each marked from DbFavorite and tagged with the group name. A StateReceiver
 * registered in onCreate and unregistered in onDestroy feeds favorite changes from other screens
 * into updateFavorite. Selection lives in each row's m_bSelected; the buttons play the selected
 * rows, toggle select-all over the non-ad rows, or add the selected rows to favorites, writing
 * DbFavorite and broadcasting per-link then all messages. If an AdsMgr is returned, the banner
 * follows the activity's resume, pause and destroy.
 */
package com.melvivan.oldjpop2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rdev.adfactory.AdsMgr;
import com.rdev.adfactory.AdsMobile;
import com.rdev.adfactory.Builder;
import com.rdev.adfactory.listener.BannerAdsListener;
import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.Const;
import com.melvivan.oldjpop2.data.Global;
import com.melvivan.oldjpop2.db.DbFavorite;
import com.melvivan.oldjpop2.db.DbLink;
import com.melvivan.oldjpop2.db.TbLink;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.system.MyApp;
import com.melvivan.oldjpop2.system.StateReceiver;
import com.melvivan.oldjpop2.ui.LinkListAdapter;

import org.jetbrains.annotations.NotNull;

public class GenreActivity extends AppCompatActivity {
    /**
     * These keys are read from this activity's own intent and reused when starting SearchActivity.
     */
    public static final String EXTRA_GROUP_ID   = "GROUP_ID";
    public static final String EXTRA_GROUP_NAME = "GROUP_NAME";

    ListView  listView;
    LinkListAdapter   adapter;

    /**
     * groupId stays 0 when there is no intent or extra; a value of 0 or less leaves the list
     * empty.
     */
    int      groupId = 0;
    String   groupName = "";

    TbLinkArray links = new TbLinkArray();	// links of the group
    boolean   selectAllNext = true;			// button state

    /**
     * Registered in onCreate and released in onDestroy through closeActivity, so the two calls
     * must stay paired.
     */
    StateReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genre);

        listView = findViewById(R.id.lvItem);

        // The adapter is built on the links instance itself, so later changes need
        // notifyDataSetChanged.
        adapter = new LinkListAdapter(this, links, 0, false);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);

        findViewById(R.id.btnBack).setOnClickListener(buttonClickListener);
        findViewById(R.id.btnSearch).setOnClickListener(buttonClickListener);
        findViewById(R.id.btnSelPlay).setOnClickListener(buttonClickListener);
        findViewById(R.id.btnSelAll).setOnClickListener(buttonClickListener);
        findViewById(R.id.btnAddFav).setOnClickListener(buttonClickListener);

        Intent intent = getIntent();
        if(intent != null) {
            // A missing id extra reads as 0.
            groupId = intent.getIntExtra(EXTRA_GROUP_ID, 0);
            groupName = intent.getStringExtra(EXTRA_GROUP_NAME);
        }

        ((TextView)findViewById(R.id.tvTitle)).setText(groupName);

        receiver = new StateReceiver();
        receiver.registerReceiver(this);
        // Favorite changes broadcast by other screens reach updateFavorite through
        // favoriteCallback.
        receiver.setCallback(favoriteCallback);

        // Rows load only for a positive id; each row's favorite state is then looked up in
        // DbFavorite and its group name is copied from the extra.
        if(groupId > 0) {
            DbLink.getGroupLink(this, links, groupId);

            for(int i = 0; i < links.size(); i++) {
                TbLink link = links.get(i);

                link.m_bFav = DbFavorite.isFavorite(this, link.m_nAppLinkId);
                link.m_strGroupName = groupName;
            }
            // Renumbering runs after the rows are filled, then the list redraws once.
            links.renumber();

            adapter.notifyDataSetChanged();
        }
        // The banner is requested after the list is set up.
        loadBanner();
    }

    @Override
    public void onBackPressed(){
        close();
    }

    // show ad banner
    private void loadBanner()
    {
        final ViewGroup banner = findViewById(R.id.llBanner);

        Builder builder = new Builder(this);
        builder
                .addXwLogMode(false)
                .addAdsBannerListener(new BannerAdsListener() {
                    @Override
                    public void onBannerFailToLoad(@NotNull String errorReason) {
                        // fail to load ad banner
                        banner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onBannerLoaded() {
                        // Once an ad loads, the container's height is set to wrap it and the
                        // container is shown; if loading fails, the container is hidden.
                        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        banner.setLayoutParams(layoutParams);
                        banner.setVisibility(View.VISIBLE);
                    }
                });
        // getAdsMgr may return null; in that case no banner loads and the lifecycle methods below
        // skip the manager.
        m_mgrAdsBanner = AdsMobile.INSTANCE.getAdsMgr(builder);

        if(m_mgrAdsBanner != null) {
            m_mgrAdsBanner.loadBanner(banner, AdsMobile.INSTANCE.getETCBannerData());
        }
    }

    // reset selection state
    void resetSelection() {
        // Clears every row's selection and puts the select-all button back to its select label.
        for(int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);

            link.m_bSelected = false;
        }
        selectAllNext = true;
        Button btn = findViewById(R.id.btnSelAll);
        btn.setText(selectAllNext ? getResources().getString(R.string.btn_sel_all) : getResources().getString(R.string.btn_unsel_all));
    }

    void close() {
        finish();
        Global.closePopupAnimation(this);
    }

    /**
     * Unregisters the receiver registered in onCreate; it runs from onDestroy.
     */
    void closeActivity() {
        receiver.unregisterReceiver(this);
    }

    /**
     * Stays null if getAdsMgr returned none, and every use checks for null.
     */
    private AdsMgr m_mgrAdsBanner = null;

    // override
    @Override
    public void onDestroy() {
        // The ad manager is destroyed and the receiver released before the base class finishes
        // destruction.
        if(m_mgrAdsBanner != null) {
            m_mgrAdsBanner.onDestroy();
        }
        closeActivity();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad manager resumes after the base class does, and pauses before it does in onPause.
        if(m_mgrAdsBanner != null) {
            m_mgrAdsBanner.onResume();
        }
    }

    @Override
    public void onPause() {
        if(m_mgrAdsBanner != null) {
            m_mgrAdsBanner.onPause();
        }
        super.onPause();
    }

    // update favorite state
    void updateFavorite(int linkId, boolean fav, boolean bAll) {
        // A per-link message sets that row's flag only if the row is listed, and does not redraw;
        // the all message that follows does the redraw. Ids outside this group are ignored.
        if(!bAll) {
            TbLink ap = links.getLinkFromId(linkId);
            if (ap == null)
                return;
            if (ap.m_bFav != fav) {
                ap.m_bFav = fav;
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    // play selected items
    void playSelected() {
        // Selected rows are gathered in list order and stay selected until resetSelection runs.
        TbLinkArray play_links = new TbLinkArray();

        for(int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);

            if(link.m_bSelected) {
                play_links.add(link);
            }
        }
        if(play_links.size() == 0)
            return;

        // Play opens first, then the selection and the select-all button are reset and the list
        // redraws.
        Global.openPlayActivity(this, play_links, 0);
        resetSelection();
        adapter.notifyDataSetChanged();
    }

    // get num of selected items
    int countSelected() {
        int cnt = 0;
        for(int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);
            if(link.m_bSelected) {
                cnt++;
            }
        }
        return cnt;
    }

    // get num of selected items with the given favorite state
    int countSelectedByFav(boolean bFav) {
        // Called with false to count the selected rows that aren't favorites yet.
        int cnt = 0;
        for(int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);
            if(link.m_bSelected && link.m_bFav == bFav) {
                cnt++;
            }
        }
        return cnt;
    }

    // add selected items to favorite
    void addSelectedFavorites() {
        // More than 100 new favorites are refused before anything changes; with 150 rows selected
        // of which 40 are already favorites, 110 would be new, so it stops, while 140 selected
        // with 40 favorites gives exactly 100 and goes ahead.
        if(countSelectedByFav(false) > 100) {
            String s = String.format(getResources().getString(R.string.fav_add_excess), 100);
            Toast.makeText(this, s, Toast.LENGTH_LONG).show();
            return;
        }

        boolean updated = false;
        boolean selected = false;
        for(int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);

            // Each selected row is deselected; only rows that aren't favorites yet are written and
            // broadcast, so existing favorites are not sent again.
            if(link.m_bSelected) {
                if(!link.m_bFav) {
                    link.m_bFav = !link.m_bFav;
                    DbFavorite.setFavorite(this, link.m_nAppLinkId, link.m_bFav);

                    //notify to other activity
                    StateReceiver.sendFavorite(this, link.m_nAppLinkId, link.m_bFav, false);

                    updated = true;
                }
                link.m_bSelected = false;
                selected = true;
            }
        }
        // One all message follows the per-link messages, and only when at least one row changed.
        if(updated) {
            // notify to other activity
            StateReceiver.sendFavorite(this, 0, false, true);
        }

        // update button state
        if(selected)
            adapter.notifyDataSetChanged();
        else
            Toast.makeText(this, getResources().getText(R.string.select_added_link), Toast.LENGTH_LONG).show();
    }

    // open search activity
    void openSearch() {
        // The current list is handed over through MyApp.setLink, and the group id and name go as
        // extras under the same keys this activity reads.
        Intent intent = new Intent(this, SearchActivity.class);

        ((MyApp)getApplication()).setLink(links);

        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_GROUP_NAME, groupName);
        startActivity(intent);

        // The popup opening animation plays after startActivity.
        Global.openPopupAnimation(this);
    }

    // select all or unselete all
    void toggleSelectAll() {
        for(int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);
            // Ad rows are skipped, so select-all never selects them and unselect-all leaves them
            // as they are.
            if(link.m_nPlayType == Const.PLAYTYPE_DYN_AD || link.m_nPlayType == Const.PLAYTYPE_AD)
                    continue;

            if(selectAllNext) {
                link.m_bSelected = true;
            } else {
                link.m_bSelected = false;
            }
        }
        adapter.notifyDataSetChanged();

        selectAllNext = !selectAllNext;
        Button btn = findViewById(R.id.btnSelAll);
        btn.setText(selectAllNext? getResources().getString(R.string.btn_sel_all) : getResources().getString(R.string.btn_unsel_all));
    }

    // play selected items
    void playSelectedLinks() {
        // Checks run in order: with no selection a toast is shown, and if Global.checkYoutube
        // returns false play stops; only then does playSelected run.
        if (countSelected() == 0) {
            Toast.makeText(this, getResources().getText(R.string.select_play_link), Toast.LENGTH_LONG).show();
            return;
        }

        if(!Global.checkYoutube(this))
            return;

        playSelected();
    }

    // toggle one item, or open it as url for play type 99
    void onItemClicked(int index) {
        // A row of type PLAYTYPE_AD opens its m_strLink URL instead of toggling, so a tap never
        // selects it.
        TbLink link = links.get(index);

        if(link.m_nPlayType == Const.PLAYTYPE_AD) {
            Global.openUrl(this, link.m_strLink);
            return;
        }

        link.m_bSelected = !link.m_bSelected;
        adapter.notifyDataSetChanged();
    }

    // ----------------------------------------------
    // click handler for links item
    // ----------------------------------------------
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            onItemClicked(i);
        }
    };


    // ----------------------------------------------
    // click handler for buttons
    // ----------------------------------------------
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button id maps to one action; any other id does nothing.
            switch(v.getId()) {
                case R.id.btnBack:
                    close();
                    break;

                case R.id.btnSearch:
                    openSearch();
                    break;

                case R.id.btnSelPlay:
                    playSelectedLinks();
                    break;

                case R.id.btnSelAll:
                    toggleSelectAll();
                    break;

                case R.id.btnAddFav:
                    addSelectedFavorites();
                    break;
            }
        }
    };

    // ----------------------------------------------
    // favorite state changes
    // ----------------------------------------------
    StateReceiver.Callback favoriteCallback = new StateReceiver.Callback() {
        // Runs for each StateReceiver message and forwards it unchanged to updateFavorite.
        @Override
        public void onFavoriteChanged(int appLinkId, boolean fav, boolean bAll) {
            // refresh
            updateFavorite(appLinkId, fav, bAll);
        }
    };
}

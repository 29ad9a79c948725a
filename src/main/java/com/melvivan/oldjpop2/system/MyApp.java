/*
 * Application class that enables MultiDex and holds lists of links, groups and specials for
 * handing between screens. Each set* replaces its store with copies made through set(). Each get*
 * appends the stored objects to the caller's array and then clears the store, so a second get
 * returns nothing until another set.
 */
package com.melvivan.oldjpop2.system;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.melvivan.oldjpop2.db.TbGroup;
import com.melvivan.oldjpop2.db.TbGroupArray;
import com.melvivan.oldjpop2.db.TbLink;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.db.TbSpc;
import com.melvivan.oldjpop2.db.TbSpcArray;

public class MyApp extends MultiDexApplication {

    /**
     * Reachable only through setPlayLink/getPlayLink.
     */
    private TbLinkArray m_arPlayLink = new TbLinkArray();	//재생목록
    private TbLinkArray m_arLink = new TbLinkArray();		//중계국

    /**
     * Public, so it can also be read directly without the drain done by getMainLink.
     */
    public TbLinkArray mainLinkArr = new TbLinkArray();     //Main방송국
    public TbGroupArray mainGroupArr = new TbGroupArray();  //Main그룹
    public TbSpcArray mainSpcArr = new TbSpcArray();        //Main특집


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The caller's array is not kept. Later edits to its elements do not reach the stored copies.
     */
    public void setPlayLink(TbLinkArray arLink){
        m_arPlayLink.clear();
        for(int i = 0; i < arLink.size(); i++){
            TbLink link = arLink.get(i);
            TbLink newLink = new TbLink();
            newLink.set(link);
            m_arPlayLink.add(newLink);
        }
    }

    /**
     * The objects are handed over, not copied. The caller then owns them, and the store is
     * emptied.
     */
    public void getPlayLink(TbLinkArray arLink){
        for(int i = 0; i < m_arPlayLink.size(); i++){
            arLink.add(m_arPlayLink.get(i));
        }

        m_arPlayLink.clear();
    }

    public void setLink(TbLinkArray arLink){
        m_arLink.clear();
        for(int i = 0; i < arLink.size(); i++){
            TbLink link = arLink.get(i);
            TbLink newLink = new TbLink();
            newLink.set(link);
            m_arLink.add(newLink);
        }
    }

    public void getLink(TbLinkArray arLink){
        for(int i = 0; i < m_arLink.size(); i++){
            arLink.add(m_arLink.get(i));
        }

        m_arLink.clear();
    }

    public void setMainLink(TbLinkArray arLink){
        mainLinkArr.clear();
        for(int i = 0; i < arLink.size(); i++){
            TbLink link = arLink.get(i);
            TbLink newLink = new TbLink();
            newLink.set(link);
            mainLinkArr.add(newLink);
        }
    }

    public void getMainLink(TbLinkArray arLink){
        long currentTime = System.currentTimeMillis();
        for(int i = 0; i < mainLinkArr.size(); i++){
            arLink.add(mainLinkArr.get(i));
        }

        mainLinkArr.clear();
        // Whole seconds by integer division, so a copy that takes 400 ms logs 0.
        long diffTime = (System.currentTimeMillis() - currentTime) / 1000;
        Log.d("getMainLink", diffTime + "초");
    }

    public void setMainGroup(TbGroupArray arGroup){
        mainGroupArr.clear();
        for(int i = 0; i < arGroup.size(); i++){
            TbGroup group = arGroup.get(i);
            TbGroup newGroup = new TbGroup();
            newGroup.set(group);
            mainGroupArr.add(newGroup);
        }
    }

    public void getMainGroup(TbGroupArray arGroup){
        for(int i = 0; i < mainGroupArr.size(); i++){
            arGroup.add(mainGroupArr.get(i));
        }

        mainGroupArr.clear();
    }

    public void setMainSpc(TbSpcArray arSpc) {
        mainSpcArr.clear();

        for(int i = 0; i < arSpc.size(); i++) {
            TbSpc spc = arSpc.get(i);
            TbSpc newSpc = new TbSpc();
            newSpc.set(spc);
            mainSpcArr.add(newSpc);
        }
    }

    public void getMainSpc(TbSpcArray arSpc) {
        for(int i = 0; i < mainSpcArr.size(); i++) {
            arSpc.add(mainSpcArr.get(i));
        }

        mainSpcArr.clear();
    }
}

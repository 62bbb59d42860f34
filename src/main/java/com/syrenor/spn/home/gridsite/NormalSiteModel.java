/*
 * Singleton that reads a JSON asset file through FileUtils and parses it with Gson into a
 * NormalSiteEntity, returning its cell list; each call re-reads the file and replaces the stored
 * entity.
 */
package com.syrenor.spn.home.gridsite;

import com.google.gson.Gson;

import java.util.List;

import us.zaltemex.common.app.BaseApp;
import us.zaltemex.common.utils.FileUtils;

public class NormalSiteModel {
    private static final NormalSiteModel ourInstance = new NormalSiteModel();
    private NormalSiteEntity entity;

    public static NormalSiteModel getInstance() {
        return ourInstance;
    }

    public List<NormalSiteCellEntity> getNormalSiteList(String fileName) {
        String json = FileUtils.getFromAssets(BaseApp.getContext(), fileName);
        entity = new Gson().fromJson(json, NormalSiteEntity.class);
        return entity.list;
    }
}

/*
 * Top-level object Gson maps the site JSON onto; its list holds the cell entries in file order.
 */
package com.syrenor.spn.home.gridsite;

import java.util.List;

public class NormalSiteEntity {
    List<NormalSiteCellEntity> list;

    @Override
    public String toString() {
        return "NormalSiteEntity{" +
                "list=" + list +
                '}';
    }
}

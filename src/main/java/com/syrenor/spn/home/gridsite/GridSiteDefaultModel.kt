/*
 * Default grid site entry filled through Gson: every field carries @Expose and has a private
 * setter, so other code can read the fields but not assign them.
 */
package com.syrenor.spn.home.gridsite

import com.google.gson.annotations.Expose

class GridSiteDefaultModel {
    @Expose
    var defAdded = false
        private set

    @Expose
    var isSq = 0
        private set

    @Expose
    var title: String = ""
        private set

    @Expose
    var url: String = ""
        private set
    @Expose
    var logoUrl: String = ""
        private set

    @Expose
    var loadLogoUrl: String = ""
        private set

    @Expose
    var type: String = ""
        private set

    @Expose
    var order = -1
        private set
}

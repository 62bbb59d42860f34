/*
 * Holds one suggestion's text, link and origin; Cloud is the only source type.
 */
package com.syrenor.spn.suggest

class SuggestModel {
    var title = ""
    var url = ""
    private var matchUrl = ""
    var sourceType: SourceType = SourceType.Cloud

    sealed class SourceType {
        object Cloud : SourceType()
    }
}

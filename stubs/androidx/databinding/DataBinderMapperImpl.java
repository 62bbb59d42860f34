// Stand-in for androidx.databinding.DataBinderMapperImpl, the mapper the data-binding build
// generates for the app: it joins the app's module mappers (the downloader's, which depends on the
// torrent one, and the torrent one itself) with those they depend on.
package androidx.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Unlike the generated class, which creates each module's mapper directly, a missing
        // module is skipped silently.
        addMapper("com.download.ytb.start");
        addMapper("org.pridevex.libretorrent");
    }
}

// Stand-in for androidx.databinding.DataBinderMapperImpl, the app-level mapper the data-binding
// compiler generates and DataBindingUtil loads by this name: it joins the app's mapper (which
// brings in the libraries' mappers).
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.aldatro.video.DataBinderMapperImpl());
    }
}

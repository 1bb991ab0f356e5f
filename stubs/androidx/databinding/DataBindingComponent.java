// Stand-in for androidx.databinding.DataBindingComponent, the interface the data-binding compiler
// generates in each app (it is in no artifact). The bindings here take no binding adapters from it.
package androidx.databinding;

public interface DataBindingComponent {
}

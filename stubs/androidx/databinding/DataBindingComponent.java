// Stand-in for androidx.databinding.DataBindingComponent of the data-binding runtime (not served):
// the generated component interface; no layout here declares a binding adapter that needs one.
package androidx.databinding;

public interface DataBindingComponent {
}

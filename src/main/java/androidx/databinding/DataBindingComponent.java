package androidx.databinding;

/**
 * The component that binding classes take for binding adapters with state. The app declares no
 * such adapter, so it has no members.
 */
public interface DataBindingComponent {
}

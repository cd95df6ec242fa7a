package android.databinding;

/**
 * Stand-in for the class that the data binding compiler generates for an app; no binding
 * compiler runs in this build, and data binding library 1.3.1 only references it.
 */
public interface DataBindingComponent {
}

// Stand-in for android.viewbinding.ViewBinding, which no registry reachable here serves.
package android.viewbinding;

import android.view.View;

/**
 * Stand-in for android.viewbinding.ViewBinding (artifact com.android.databinding:viewbinding),
 * which the data-binding library 9.5.0's ViewDataBinding implements but which no reachable
 * repository serves. ViewDataBinding supplies the one method.
 */
public interface ViewBinding {
    View getRoot();
}

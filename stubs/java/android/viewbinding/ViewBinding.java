// Stand-in (not served here): see the class comment.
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

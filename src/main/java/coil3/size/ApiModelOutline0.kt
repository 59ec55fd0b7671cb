/*
 * Most functions here forward their arguments unchanged to one platform constructor or view method
 * and return its result, so no state is kept between calls. @JvmStatic lets Java callers use them
 * as plain static methods.
 */
package coil3.size

import android.content.res.loader.ResourcesLoader
import android.view.ViewStructure
import android.view.autofill.AutofillId
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.textfield.TextInputLayout
import dalvik.system.DelegateLastClassLoader

// Static wrappers around platform calls that exist only on newer API levels.
public object ApiModelOutline0 {
    /**
     * The returned loader searches path before asking parent for a class.
     */
    @JvmStatic
    public fun newDelegateLastClassLoader(path: String?, parent: ClassLoader?): DelegateLastClassLoader = DelegateLastClassLoader(path, parent)

    /**
     * The body is empty, so calling it has no effect; noOpVoid behaves the same.
     */
    @JvmStatic
    public fun noOp(): Unit {}

    @JvmStatic
    public fun setDefaultFocusHighlightEnabled(view: NavigationBarItemView, enabled: Boolean): Unit = view.setDefaultFocusHighlightEnabled(enabled)

    @JvmStatic
    public fun noOpVoid(): Unit {}

    /**
     * Each call builds a new, empty loader that is not attached to any resources.
     */
    @JvmStatic
    public fun newResourcesLoader(): ResourcesLoader = ResourcesLoader()

    @JvmStatic
    public fun getAutofillId(layout: TextInputLayout): AutofillId = layout.getAutofillId()

    @JvmStatic
    public fun setKeyboardNavigationCluster(layout: AppBarLayout, enabled: Boolean): Unit = layout.setKeyboardNavigationCluster(enabled)

    /**
     * The structure and flags go to the layout untouched; the virtual variant below works the same
     * way.
     */
    @JvmStatic
    public fun onProvideAutofillStructure(layout: TextInputLayout, structure: ViewStructure, flags: Int): Unit = layout.onProvideAutofillStructure(structure, flags)

    @JvmStatic
    public fun onProvideAutofillVirtualStructure(layout: TextInputLayout, structure: ViewStructure, flags: Int): Unit = layout.onProvideAutofillVirtualStructure(structure, flags)
}

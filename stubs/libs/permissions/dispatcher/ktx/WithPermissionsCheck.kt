/*
 * Each call builds and launches a new request at once; only requiresPermission must be given, and
 * the other callbacks default to null.
 */
package permissions.dispatcher.ktx

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import permissions.dispatcher.PermissionRequest

// Stand-in for permissionsdispatcher-ktx 1.0.x's withPermissionsCheck (not served), which the app calls:
// the 1.0.x signature, handing on to the served ktx 1.1.x constructPermissionsRequest(...).launch().

fun FragmentActivity.withPermissionsCheck(
    vararg permissions: String,
    onShowRationale: ((PermissionRequest) -> Unit)? = null,
    onPermissionDenied: (() -> Unit)? = null,
    onNeverAskAgain: (() -> Unit)? = null,
    requiresPermission: () -> Unit
) = constructPermissionsRequest(*permissions, onShowRationale = onShowRationale, onPermissionDenied = onPermissionDenied,
    onNeverAskAgain = onNeverAskAgain, requiresPermission = requiresPermission).launch()

fun Fragment.withPermissionsCheck(
    vararg permissions: String,
    onShowRationale: ((PermissionRequest) -> Unit)? = null,
    onPermissionDenied: (() -> Unit)? = null,
    onNeverAskAgain: (() -> Unit)? = null,
    requiresPermission: () -> Unit
) = constructPermissionsRequest(*permissions, onShowRationale = onShowRationale, onPermissionDenied = onPermissionDenied,
    onNeverAskAgain = onNeverAskAgain, requiresPermission = requiresPermission).launch()

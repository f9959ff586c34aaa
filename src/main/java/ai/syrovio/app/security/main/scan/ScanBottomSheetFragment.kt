/*
 * Declares a bottom sheet dialog fragment that adds no behavior of its own.
 */
package ai.syrovio.app.security.main.scan

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ScanBottomSheetFragment : BottomSheetDialogFragment()

/*
 * Base view model holding an object factory and an optional argument bundle.
 */
package app.belrebex.viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModel
import core.ObjectFactory

internal abstract class BelreBexBaseViewModel(val objectFactory: ObjectFactory, val args: Bundle?) : ViewModel()

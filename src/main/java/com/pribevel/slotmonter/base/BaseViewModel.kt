/*
 * An open, empty ViewModel base that adds no state or behavior of its own.
 */
package com.pribevel.slotmonter.base

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()

/*
 * Generic base screen that builds its view binding and ViewModel from the type arguments at
 * positions 0 and 1, shows the binding's root, then calls initView followed by initData. Both
 * lateinit fields are set before either hook runs, so subclasses only fill in those two hooks.
 */
package com.pribevel.slotmonter.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

import app.info.ReflectionUtil

abstract class BaseActivity<VB : ViewBinding, VM : ViewModel> : AppCompatActivity() {

    lateinit var viewBinding: VB
    lateinit var viewModel: VM

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bindingClass = ReflectionUtil.getGenericsClass<VB>(javaClass, 0)!!
        // Calls the static inflate(LayoutInflater) that the binding class declares, passing null
        // as the receiver because the method is static.
        viewBinding = bindingClass.getMethod("inflate", LayoutInflater::class.java).invoke(null, layoutInflater) as VB
        viewModel = ViewModelProvider(this).get(ReflectionUtil.getGenericsClass<VM>(javaClass, 1)!!)
        setContentView(viewBinding.root)
        initView()
        initData()
    }

    abstract fun initView()

    abstract fun initData()
}

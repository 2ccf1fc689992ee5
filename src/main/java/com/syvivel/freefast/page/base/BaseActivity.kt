/*
 * Open base class over AppCompatActivity that LoadingActivity extends; it adds no behavior.
 */
package com.syvivel.freefast.page.base

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()

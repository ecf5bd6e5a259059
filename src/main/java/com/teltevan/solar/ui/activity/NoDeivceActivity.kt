/*
 * Shows the static activity_no_deivce layout and does nothing beyond inflating it.
 */
package com.teltevan.solar.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.teltevan.solar.R

class NoDeivceActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_deivce)


    }
}

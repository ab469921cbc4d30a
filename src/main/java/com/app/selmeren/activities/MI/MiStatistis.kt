/*
 * Shows a screen whose toolbar and text come from the launching intent. onCreate sets the layout,
 * styles the toolbar using the "toolbarTitle" extra, binds the views, then puts the "textToShow"
 * extra into the second text view. initializeViews must run before txtText_2 is read, because that
 * lateinit field would throw if accessed unset.
 */
package com.app.selmeren.activities.MI

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.selmeren.R

class MiStatistis : AppCompatActivity() {
    private lateinit var txtText: TextView
    var textToShow : String = ""

    private lateinit var txtText_2: TextView
    private var context: Context? = null
    private var toolbar: Toolbar? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mi_statistis)
        context = this@MiStatistis

        // Toolbar
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setUpToolbar(toolbar)

        // Initialize views
        initializeViews()
        // A missing extra becomes an empty string, so the text view is left blank rather than
        // given null.
        textToShow = intent.getStringExtra("textToShow") ?: ""

        txtText_2.text = textToShow
    }

    private fun setUpToolbar(toolbar: Toolbar?) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE)
            toolbar.title = intent.getStringExtra("toolbarTitle")
            toolbar.setBackgroundResource(R.color.mi_color_primary)
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
            // The back arrow runs the same back handling as the system back action.
            toolbar.setNavigationOnClickListener { onBackPressed() }
        }
    }

    private fun initializeViews() {
        txtText  = findViewById<View>(R.id.txtText) as TextView
        txtText_2  = findViewById<View>(R.id.txtText_2) as TextView
    }

}

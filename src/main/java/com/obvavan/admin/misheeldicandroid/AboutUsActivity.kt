/*
 * Sets up the about screen: its layout, an up arrow that closes it, the app name as the title, and
 * the installed version name filled into a format string.
 */
package com.obvavan.admin.misheeldicandroid

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * About screen opened from the drawer: what the app offers, and its version.
 */
class AboutUsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.app_name)

        // Reads this package's own version name from the package manager, so the shown text
        // follows whatever build is installed.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.aboutVersionText).text = getString(R.string.shell_version_format, versionName)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}

package com.alladex.app.cyrinex.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.glue.MediaViewerActivity

/**
 * Hosts one fragment named by class in the intent: extra "fragment" (the class name), with extra
 * "extra_bundle" as its arguments. Notifications open screens that no nav graph holds this way
 * (the contact sync screen).
 */
class ContainerActivity : MediaViewerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState != null) {
            return
        }
        val name = intent.getStringExtra("fragment")
        if (name == null) {
            finish()
            return
        }
        val fragment: Fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, name)
        fragment.arguments = intent.getBundleExtra("extra_bundle")
        supportFragmentManager.beginTransaction()
            .replace(2131362234, fragment, "container_fragment")
            .commit()
    }
}

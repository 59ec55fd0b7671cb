/*
 * Hosts the settings fragments in one container under a toolbar, with edge-to-edge insets. The
 * first fragment comes from an optional deeplink extra holding a fragment class name and falls
 * back to MainFragment. Nested preference screens are pushed onto the back stack through
 * onPreferenceStartFragment, which also sets the title. The title is saved across recreation and
 * reset when the back stack empties.
 */
package de.lorleren.android.noteeverything.preferences

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.activity.enableEdgeToEdge
import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.Themer
import de.lorleren.android.noteeverything.view.EdgeToEdgeHelper

/**
 * Bundle key used by onSaveInstanceState and onCreate to keep the current title across recreation.
 */
private const val TITLE_TAG = "settingsActivityTitle"

class PreferencesActivity : AppCompatActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, Themer.Themeable {

   companion object {
      /**
       * Intent extra key whose value is a fully qualified fragment class name, written by
       * createDeeplinkIntent and read in onCreate.
       */
      const val DEEPLINK = "deeplink"

      /** The result code the settings callers read before they start this screen. */
      const val defaultResult = 0

      fun createDeeplinkIntent(context: Context, fragment: Class<out Fragment>): Intent {
         val intent = Intent(context, PreferencesActivity::class.java)
         intent.putExtra(DEEPLINK, fragment.name)
         return intent
      }
   }

   override fun onCreate(savedInstanceState: Bundle?) {
      // Called before super.onCreate so the window draws behind the system bars from the start.
      enableEdgeToEdge()
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_prefs)

      setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

      // Apply window insets for edge-to-edge
      EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.toolbar) { view, windowInsets ->
         EdgeToEdgeHelper.applyMargins(view, left = windowInsets.left, top = windowInsets.top, right = windowInsets.right, bottom = 0)
      }

      // The toolbar takes the left, top and right insets and the container takes the left, right
      // and bottom ones, so between them the bars are cleared without doubling any margin.
      EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.settings_container) { view, windowInsets ->
         EdgeToEdgeHelper.applyMargins(view, left = windowInsets.left, top = 0, right = windowInsets.right, bottom = windowInsets.bottom)
      }

      // Make status bar and navigation bar transparent
      window.statusBarColor = 0x00000000
      window.navigationBarColor = 0x00000000

      // Only on first creation. On recreation the fragment manager restores the fragments itself,
      // so only the saved title is put back.
      if (savedInstanceState == null) {
         // A missing extra becomes an empty name, and Class.forName then throws
         // ClassNotFoundException, so MainFragment is shown.
         val deeplink = intent.extras?.getString(DEEPLINK) ?: ""
         val c = try {
            Class.forName(deeplink) as Class<out Fragment>
         } catch (e: ClassNotFoundException) {
            MainFragment::class.java
         }

         supportFragmentManager.beginTransaction().replace(R.id.settings_container, c, null).commit()
         setTitle(R.string.preferences)
      } else {
         title = savedInstanceState.getCharSequence(TITLE_TAG)
      }

      // Sub-screens set their own title in onPreferenceStartFragment; once the user is back at the
      // root, the generic title returns.
      supportFragmentManager.addOnBackStackChangedListener {
         if (supportFragmentManager.backStackEntryCount == 0) {
            setTitle(R.string.preferences)
         }
      }

      supportActionBar?.setDisplayHomeAsUpEnabled(true)
   }


   override fun onResume() {
      super.onResume()
      Themer.setTheme(this)
   }

   override
   fun onOptionsItemSelected(item: MenuItem): Boolean {
      // The toolbar's up arrow behaves exactly like the system back action.
      if (item.itemId == android.R.id.home) {
         onBackPressedDispatcher.onBackPressed()
         return true
      }
      return super.onOptionsItemSelected(item)
   }

   override fun onSaveInstanceState(outState: Bundle) {
      super.onSaveInstanceState(outState)
      outState.putCharSequence(TITLE_TAG, title)
   }

   override fun onSupportNavigateUp(): Boolean {
      // Pops one sub-screen if there is one; only at the root does it fall through to the default
      // up behaviour.
      if (supportFragmentManager.popBackStackImmediate()) {
         return true
      }
      return super.onSupportNavigateUp()
   }

   /**
    * If the preference names no fragment, the method returns false and reports the navigation as
    * not handled. Otherwise it creates the fragment through the fragment factory, passes it the
    * preference extras as arguments, and sets the calling screen as its target.
    */
   override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
      // Instantiate the new Fragment
      val extras = pref.extras
      val fm = supportFragmentManager
      val fragment = pref.fragment?.let {
         fm.fragmentFactory.instantiate(classLoader, it)
      } ?: return false
      fragment.arguments = extras
      fragment.setTargetFragment(caller, 0)
      // Replace the existing Fragment with the new Fragment
      fm.beginTransaction()
         .replace(R.id.settings_container, fragment)
         .addToBackStack(null)
         .commit()
      // Kept in the activity title so onSaveInstanceState can store it and the back-stack listener
      // can reset it.
      title = pref.title
      return true
   }

   override fun isDialog() = false
}

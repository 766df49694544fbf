/*
 * Builds the account screen: signed-in and signed-out panels, an analytics-sharing switch, and
 * buttons that open other activities, an email app or a web view. onViewCreated wires every
 * control once. configure() then redraws the screen from userService.current each time the tab
 * appears, the activity resumes or the user logs out. The switch writes its value either to the
 * signed-in user through profileController or to userService.localUser when no one is signed in,
 * and configure() reads it back from the same two places.
 */
package com.norrario.drewandcole.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.norrario.drewandcole.R
import com.norrario.drewandcole.WebViewActivity
import com.norrario.drewandcole.activities.account.AccountSelectionActivity
import com.norrario.drewandcole.activities.account.EditDetailsActivity
import com.norrario.drewandcole.activities.account.LoginActivity
import com.norrario.drewandcole.activities.account.SignUpActivity
import com.norrario.drewandcole.analytics.AnalyticsService
import com.norrario.drewandcole.analytics.Event
import com.norrario.drewandcole.analytics.ScreenView
import com.norrario.drewandcole.controllers.ProfileController
import com.norrario.drewandcole.enums.FilterType
import com.norrario.drewandcole.enums.SerializableKey
import com.norrario.drewandcole.enums.TabBarItem
import com.norrario.drewandcole.extensions.presentPrivacyPolicy
import com.norrario.drewandcole.extensions.isHidden
import com.norrario.drewandcole.extensions.showAlertDialog
import com.norrario.drewandcole.interfaces.FragmentActivityListener
import com.norrario.drewandcole.models.login.User
import com.norrario.drewandcole.services.UserService
import com.norrario.drewandcole.viewmodels.UserViewModel
import java.net.URL
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.koin.android.ext.android.inject

/**
 * The host calls the FragmentActivityListener callbacks; onFragmentAppear and onActivityResume
 * call configure(), which uses requireView() and so needs the view to have been created.
 */
class AccountFragment : Fragment(), FragmentActivityListener {
    /**
     * The three collaborators are resolved lazily by Koin on first use, so each must be registered
     * in the Koin module before this fragment touches it.
     */
    private val profileController: ProfileController by inject()
    private val userService: UserService by inject()
    private val analyticsService: AnalyticsService by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.button_account_login).onClick {
            context?.let { startActivity(it.intentFor<LoginActivity>()) }
        }
        requireView().findViewById<Button>(R.id.button_account_sign_up).onClick {
            context?.let { startActivity(it.intentFor<SignUpActivity>()) }
        }
        requireView().findViewById<Button>(R.id.button_account_edit_details).onClick {
            context?.let { startActivity(it.intentFor<EditDetailsActivity>()) }
        }
        requireView().findViewById<Button>(R.id.button_account_logout).onClick {
          logout()
        }
        // The isPressed guard below also stops configure() from saving its own state back when it
        // sets isChecked.
        requireView().findViewById<Switch>(R.id.switch_account_analytics).setOnCheckedChangeListener { button, isChecked ->
            // Only react to user taps, not to programmatic changes from configure()
            if (button.isPressed) {

                // A signed-in user gets a copy with only the flag changed, and that copy is sent
                // through profileController.updateProfile; userService.current itself is not
                // modified here.
                val user = userService.current?.copy(shareAnalyticsData = isChecked)

                user?.let { profileController.updateProfile(it) }

                // With no signed-in user the choice is stored on localUser instead, which is where
                // configure() reads it from when user is null.
                if (user == null) {
                    val notSignedInUser = userService.localUser.copy(shareAnalyticsData = isChecked)
                    userService.updateLocalUser(notSignedInUser)
                }
                // The flag is logged as "Yes" or "No" whichever branch stored it.
                analyticsService.logEvent(
                    Event.SHARE_DATA_ANALYTICS,
                    bundleOf( "screen" to "Account", "share_data" to if (isChecked) "Yes" else "No")
                )
            }
        }
        requireView().findViewById<Button>(R.id.button_account_terms).onClick {
            activity?.let { it.presentPrivacyPolicy() }
        }
        requireView().findViewById<Button>(R.id.button_account_privacy).onClick {
            activity?.let { it.presentPrivacyPolicy() }
        }
        requireView().findViewById<Button>(R.id.button_account_product).onClick {
            presentOptionList(FilterType.PRODUCTS)
        }
        requireView().findViewById<Button>(R.id.button_account_dietary).onClick {
            presentOptionList(FilterType.DISHES)
        }
        requireView().findViewById<Button>(R.id.button_account_contact).onClick {
            composeEmail("contact@brand.example")
        }
        requireView().findViewById<ImageButton>(R.id.button_account_facebook).onClick {
            presentWebsite("https://facebook.com/examplebrand")
        }
        requireView().findViewById<ImageButton>(R.id.button_account_twitter).onClick {
            presentWebsite("https://twitter.com/examplebrand")
        }
        requireView().findViewById<ImageButton>(R.id.button_account_instagram).onClick {
            presentWebsite("https://instagram.com/examplebrand")
        }
    }

    /**
     * configure() reads userService.current as it is at this call, right after fetch() is started.
     * The cast throws if the fragment has no activity.
     */
    override fun onFragmentAppear(tab : TabBarItem) {
        profileController.fetch()
        configure(userService.current)
        analyticsService.setScreenName(activity as Activity, ScreenView.SETTINGS)
    }
    override fun onFragmentDisappear() {}
    /**
     * Resuming re-runs configure() so the panels and switch reflect changes made in the activities
     * this screen opened, such as login or edit details.
     */
    override fun onActivityResume() {
        configure(userService.current)
        analyticsService.setScreenName(activity as Activity, ScreenView.SETTINGS)
    }

    /**
     * ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps. The address goes
     * in EXTRA_EMAIL as a one-element array.
     */
    private fun composeEmail(address: String, subject: String? = null) {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            putExtra(Intent.EXTRA_SUBJECT, subject)
        }

        context?.let {
            // If no installed app can handle the intent, the address is shown in a dialog so the
            // user can still write to it. Nothing happens if the fragment is detached.
            if (intent.resolveActivity(it.packageManager) != null) {
                startActivity(intent)
            } else {
                showAlertDialog("No email client found", "Please send your enquiry to $address")
            }
        }
    }

    private fun presentOptionList(itemType: FilterType) {
        // The filter type is passed under the name of SerializableKey.FILTERTYPE, so
        // AccountSelectionActivity must read it with that same key.
        context?.let { startActivity(it.intentFor<AccountSelectionActivity>(SerializableKey.FILTERTYPE.name to itemType)) }
    }

    private fun presentWebsite(url: String) {
        // URL(url) throws MalformedURLException on an invalid string, and requireActivity() throws
        // if the fragment is detached.
        startActivity(requireActivity().intentFor<WebViewActivity>(SerializableKey.URL.name to URL(url)))
        // The event is chosen by substring. The three social buttons pass URLs without "privacy",
        // so they log SOCIAL_PLATFORM.
        analyticsService.logEvent(
            if (url.contains("privacy")) Event.PRIVACY_POLICY else Event.SOCIAL_PLATFORM,
            bundleOf( "screen" to "Account", "outbound_link" to url)
        )
    }

    /**
     * The two panels are toggled from userService.current rather than from the parameter. Every
     * caller here passes userService.current, so both give the same result.
     */
    private fun configure(user: User?) {
      requireView().findViewById<LinearLayout>(R.id.layout_account_logged_in).isHidden = userService.current == null
      requireView().findViewById<LinearLayout>(R.id.layout_account_logged_out).isHidden = userService.current != null
      requireView().findViewById<Switch>(R.id.switch_account_analytics).apply {
        // Setting isChecked here also fires the switch listener, which ignores the change because
        // the button is not pressed.
        isChecked = user?.shareAnalyticsData ?: userService.localUser.shareAnalyticsData
      }

      // With no user the name and email views keep whatever text they had before; only the
      // logged-in panel's visibility changes.
      user?.let { current ->
          with (UserViewModel(current)) {
              requireView().findViewById<TextView>(R.id.textView_account_user_name_label).apply {
                  // The label and the name are hidden together when the name is null, empty or
                  // whitespace, so a label is never shown without a value.
                  isHidden = name.isNullOrBlank()
              }
              requireView().findViewById<TextView>(R.id.textView_account_user_name).apply {
                  isHidden = name.isNullOrBlank()
                  text = name
              }
              requireView().findViewById<TextView>(R.id.textView_account_email).apply {
                  text = email
              }
          }


      }
    }

    private fun logout() {
        // configure() runs after logout so the panels and switch are redrawn from whatever
        // userService.current holds once the logout call returns.
        profileController.logout()
        configure(userService.current)
    }

}

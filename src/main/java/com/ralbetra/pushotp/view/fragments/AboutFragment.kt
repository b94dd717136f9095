/*
 * Shows the About screen: a version label and four link rows. Tapping a row puts a URL and a page
 * title into a Bundle and posts an ACTION_WEBVIEW navigation event on the StateViewModel shared
 * with the host activity. The URL goes under the URL_PARAM_TAG key and the title under
 * "dynamicTitle". Three URLs come from string resources, and the license page is an HTML file
 * bundled in the app's assets. Listeners are wired in onCreateView, but the view model is set only
 * later in onActivityCreated, so each listener reads it at tap time.
 */
package com.ralbetra.pushotp.view.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.model.display.DisplayNavigation
import app.otp.util.Logger2
import app.debug.viewmodel.StateViewModel
import com.ralbetra.pushotp.R
import org.koin.android.ext.android.getKoin

class AboutFragment : Fragment() {

    private val logger: Logger2 by lazy(LazyThreadSafetyMode.NONE) {
        this.getKoin().get<Logger2>(qualifier = null, parameters = null)
    }

    /**
     * Scoped to the host activity, not to this fragment, so events posted here reach whatever
     * observes that activity's instance; it stays null until onActivityCreated runs.
     */
    private var viewModel: StateViewModel? = null
    private var appVersionView: TextView? = null
    private var licenseLinkView: LinearLayout? = null
    private var privacyLinkView: LinearLayout? = null
    private var homepageLinkView: LinearLayout? = null
    private var howToUseLinkView: LinearLayout? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // If the fragment has no activity here, viewModel remains null and every link tap is
        // ignored.
        this.activity?.run {
            viewModel = ViewModelProvider(this).get(StateViewModel::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This screen adds no items to the options menu.
        this.setHasOptionsMenu(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_about, container, false)

        appVersionView = root.findViewById<TextView>(R.id.app_version)
        // The version shown is a fixed literal, not read from the installed package.
        appVersionView?.text = "1.1.3"

        privacyLinkView = root.findViewById<LinearLayout>(R.id.app_privacy_link)
        privacyLinkView?.setOnClickListener {
            // A tap before the view model is set does nothing, because the let block is skipped
            // while viewModel is null.
            viewModel?.let {
                val bundle = Bundle()
                bundle.run {
                    // Both the privacy URL and its title are read through the Application held by
                    // the view model.
                    putString("com.ralbetra.pushotp.viewmodel.URL_PARAM_TAG", it.getApplication<Application>().getString(R.string.privacy_policy_url))
                    putString("dynamicTitle", it.getApplication<Application>().getString(R.string.about_privacy_page_link_text))
                }
                // Each tap posts a new event, so two quick taps produce two navigation requests.
                it.screenEvents.setValue(DisplayNavigation(DisplayNavigation.NavigationType.ACTION_WEBVIEW, null, bundle))
            }
        }

        licenseLinkView = root.findViewById<LinearLayout>(R.id.app_license_link)
        licenseLinkView?.setOnClickListener {
            viewModel?.let {
                val bundle = Bundle()
                bundle.run {
                    putString("com.ralbetra.pushotp.viewmodel.URL_PARAM_TAG", "file:///android_asset/licenses_output.html")
                    putString("dynamicTitle", it.getApplication<Application>().getString(R.string.about_app_licence_link_text))
                }
                it.screenEvents.setValue(DisplayNavigation(DisplayNavigation.NavigationType.ACTION_WEBVIEW, null, bundle))
            }
        }
        homepageLinkView = root.findViewById<LinearLayout>(R.id.app_homepage_link)
        homepageLinkView?.setOnClickListener {
            viewModel?.let {
                val bundle = Bundle()
                bundle.run {
                    putString("com.ralbetra.pushotp.viewmodel.URL_PARAM_TAG", it.getApplication<Application>().getString(R.string.about_ralbetra_url))
                    putString("dynamicTitle", it.getApplication<Application>().getString(R.string.about_ralbetra_link_text))
                }
                it.screenEvents.setValue(DisplayNavigation(DisplayNavigation.NavigationType.ACTION_WEBVIEW, null, bundle))
            }
        }
        howToUseLinkView = root.findViewById<LinearLayout>(R.id.app_how_to_use_link)
        howToUseLinkView?.setOnClickListener {
            viewModel?.let {
                val bundle = Bundle()
                bundle.run {
                    putString("com.ralbetra.pushotp.viewmodel.URL_PARAM_TAG", it.getApplication<Application>().getString(R.string.how_to_use_url))
                    putString(
                        "dynamicTitle",
                        it.getApplication<Application>().getString(R.string.about_how_to_use_text)
                    )
                }
                it.screenEvents.setValue(DisplayNavigation(DisplayNavigation.NavigationType.ACTION_WEBVIEW, null, bundle))
            }
        }

        return root
    }

    /**
     * Adds nothing to the default start behaviour.
     */
    override fun onStart() {
        super.onStart()
    }
}

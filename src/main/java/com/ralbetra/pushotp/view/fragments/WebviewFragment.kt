/*
 * Hosts a WebView whose navigation is driven from outside through PushNotificationViewModel.
 * onCreateView builds and configures the WebView. onActivityCreated then gets the activity-scoped
 * view model and registers a WebviewObserver with this fragment, while handleEvent maps each
 * request to back, reload or loading a new URL. After each history update, the client writes
 * whether back navigation is possible to canGoBackLiveData. The url field keeps the last requested
 * address, so a recreated view loads it again after the fixed start page.
 */
package com.ralbetra.pushotp.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.debug.viewmodel.PushNotificationViewModel
import app.model.display.WebviewActionRequest
import app.otp.util.Logger2
import app.tokens.fragments.WebviewObserver
import com.ralbetra.pushotp.R
import org.koin.android.ext.android.inject

class WebviewFragment : Fragment() {
    private val logger by inject<Logger2>()

    /**
     * Stays null until onCreateView runs, so handleEvent calls made earlier do nothing to the
     * page.
     */
    private var webView: WebView? = null
    private var viewModel: PushNotificationViewModel? = null
    private var url: String? = ""

    companion object {
        /**
         * Unlisted request types are ignored, and a NEW_URL_REQUEST with null content clears the
         * stored url without loading anything.
         */
        internal fun handleEvent(fragment: WebviewFragment, requestEvent: WebviewActionRequest) {

            when (requestEvent.requestType) {
                WebviewActionRequest.WebviewRequestType.BACK_BUTTON_PUSH -> {
                    fragment.webView?.goBack()
                }
                WebviewActionRequest.WebviewRequestType.REFRESH_REQUEST -> {
                    fragment.webView?.reload()
                }
                WebviewActionRequest.WebviewRequestType.NEW_URL_REQUEST -> {
                    val url = requestEvent.requestContent
                    fragment.url = url
                    if (url != null) {
                        fragment.webView?.loadUrl(url)
                    }
                }
                else -> {}
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Get viewmodel from parent activity
        activity?.also {
            viewModel = ViewModelProvider(it).get(PushNotificationViewModel::class.java)

            // Register event listener
            viewModel?.webviewRequestLiveData?.observe(viewLifecycleOwner,
                WebviewObserver(this))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_webview, container, false)

        webView = root.findViewById(R.id.webview)
        // Runs after every history change, so the back state follows both link navigation and
        // handleEvent's goBack.
        webView?.webViewClient = object: WebViewClient() {
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                viewModel?.canGoBackLiveData?.value = webView?.canGoBack() ?: false
            }
        }
        webView?.webChromeClient = WebChromeClient()

        // Starts pages at the smallest scale; together with the wide viewport and overview mode,
        // this fits the page width to the view.
        webView?.setInitialScale(1)
        // Scripts, DOM storage and content-provider access are turned off, so pages that depend on
        // them may not render fully.
        webView?.settings?.apply {
            javaScriptEnabled = false
            builtInZoomControls = true
            allowContentAccess = false
            domStorageEnabled = false
            useWideViewPort = true
            loadWithOverviewMode = true
        }
        // Blocks insecure subresources on secure pages.
        webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The fixed start page always loads first, and a stored url, if there is one, is then
        // loaded over it.
        webView?.loadUrl("https://www.google.com")

        // The stored url is reloaded only when it is non-null and non-empty, which holds after a
        // NEW_URL_REQUEST has supplied one.
        if (url != null && url!!.isNotEmpty()) {
            webView?.loadUrl(url!!)
        }

        return root
    }

    override fun onStart() {
        super.onStart()
    }
}

package app

import android.content.Intent
import android.webkit.WebChromeClient.FileChooserParams

/** The upload picker's intent: WebChromeClient.FileChooserParams.createIntent(). */
fun pickerIntent(params: FileChooserParams): Intent = params.createIntent()

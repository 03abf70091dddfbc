/*
 * Builds the settings screen in code: a header, three theme choices, a live-notification switch
 * shown only when a pairing config exists, help and share/feedback cards, and a version line with
 * a privacy link. onCreate assembles these into a width-capped column inside a ScrollView, using
 * small builders for section titles, cards and tappable rows. The live section stores its row and
 * note in fields, and updateLiveState later rewrites them from the stored liveOn flag and the
 * system notification state. The pairing store is created lazily the first time it is read.
 */
package com.telsavex.rtorrent16

import android.app.NotificationManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import app.ixrilin.ThemeMode
import app.ui.UiFactory
import app.util.CommonUtilsKt.setWindowColors
import app.util2.applyWindowInsets
import kotlin.concurrent.thread

class SettingsActivity : ThemedActivity() {
    /**
     * Null until onCreate builds the live section, which happens only when a pairing config loads;
     * updateLiveState relies on this null to do nothing.
     */
    var liveRow: LinearLayout? = null
    /**
     * Text under the live switch; set together with liveRow and rewritten by updateLiveState.
     */
    var liveNote: TextView? = null
    @JvmField var liveToggling = false
    /**
     * Built from a SettingsAction with this activity and 5, and evaluated once on first read.
     */
    val settingsLazy: Lazy<Any?> = lazy(SettingsAction(this, 5))

    /**
     * Each read casts the lazily created value, so that value must be a PairingStore or every
     * access fails.
     */
    val settings: PairingStore
        get() = settingsLazy.value as PairingStore

    fun createSectionTitle(
        ui: UiFactory,
        titleRes: Int
    ): TextView {
        // Heading marking is applied only on API 28 and later, so older devices get the same text
        // without the heading role.
        return ui.createStyledText(
            getString(titleRes),
            13.0f,
            R.color.ink_muted,
            500
        ).apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ApiCompat.setHeading(this)
            }
        }
    }

    /**
     * clipToOutline clips child rows, and their ripples, to the outline of the card background
     * drawable.
     */
    fun createCard(ui: UiFactory): LinearLayout {
        return LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            background = ui.createSurfaceCardDrawable()
            clipToOutline = true
        }
    }

    /**
     * Builds a tappable row of icon and title that calls action on click; callers may append a
     * trailing view, such as a radio button, after the title.
     */
    fun createOptionRow(
        ui: UiFactory,
        iconRes: Int,
        titleRes: Int,
        action: () -> Any?
    ): LinearLayout {
        // Requires ui to have been created with a ThemedActivity context, otherwise this cast
        // throws.
        val activity = ui.context as ThemedActivity
        return LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = ui.dpToPx(56.0f).toInt()
            setPadding(
                ui.dpToPx(16.0f).toInt(),
                ui.dpToPx(12.0f).toInt(),
                ui.dpToPx(16.0f).toInt(),
                ui.dpToPx(12.0f).toInt()
            )
            // Ripple tinted with the ink colour at reduced alpha
            background = RippleDrawable(
                ColorStateList.valueOf(activity.getColor(R.color.ink) and 536870911), null,
                ColorDrawable(-16777216)
            )
            // The row itself takes clicks and focus; trailing views added by callers are made
            // non-clickable so taps always reach this row.
            isClickable = true
            isFocusable = true
            addView(
                ImageView(this@SettingsActivity).apply {
                    setImageResource(iconRes)
                    imageTintList = ColorStateList.valueOf(activity.getColor(R.color.ink))
                    // The icon is hidden from accessibility because the title text already
                    // describes the row.
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                },
                LinearLayout.LayoutParams(
                    ui.dpToPx(20.0f).toInt(),
                    ui.dpToPx(20.0f).toInt()
                ).apply {
                    marginEnd = ui.dpToPx(16.0f).toInt()
                }
            )
            // Zero width with weight 1 lets the title fill the remaining space and pushes any
            // trailing view to the row end.
            addView(
                UiFactory.createBodyText(ui, getString(titleRes), 16.0f, 12),
                LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f
                )
            )
            setOnClickListener { action() }
        }
    }

    /**
     * Recomputes the live switch, row enablement and note text; settingsOn only affects whether
     * the row can be used, not the checked state.
     */
    fun updateLiveState(settingsOn: Boolean) {
        val row = liveRow ?: return
        // The switch is assumed to be the last child of the row, as onCreate adds it after the
        // label; adding another child after it breaks this cast.
        val switch = row.getChildAt(row.childCount - 1) as Switch
        val notificationManager = getSystemService(NotificationManager::class.java)
        // Notifications must be allowed and the "live" channel must not be muted
        val notificationsAllowed =
            notificationManager.areNotificationsEnabled() && notificationManager.getNotificationChannel(
                "live"
            )?.importance != NotificationManager.IMPORTANCE_NONE
        // Shown as checked only when both the stored flag and notifications allow it. For example,
        // liveOn true with the channel muted shows an unchecked, disabled switch.
        switch.isChecked = settings.pairingPrefs.getBoolean("liveOn", false) && notificationsAllowed
        // A missing channel gives a null importance, which is not 0, so it counts as allowed here.
        row.isEnabled = settingsOn && notificationsAllowed
        switch.isEnabled = row.isEnabled
        liveNote?.apply {
            // The blocked message takes precedence over the panel-off message when both conditions
            // hold.
            text = getString(
                when {
                    !notificationsAllowed -> R.string.live_ask_blocked
                    !settingsOn -> R.string.live_setting_panel_off
                    else -> R.string.live_setting_note
                }
            )
            // The note is tappable only in the blocked case; otherwise any earlier click listener
            // is cleared.
            setOnClickListener(if (!notificationsAllowed) LiveBlockedClickListener(1, this@SettingsActivity) else null)
        }
    }

    /**
     * Returns the version name, or an empty string when it is null, paired with the version code
     * as a Long.
     */
    val appVersion: Pair<String, Long>
        get() {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // longVersionCode exists only from API 28; older devices widen the deprecated int
            // code.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
            return Pair(packageInfo.versionName ?: "", versionCode)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any getString call below.
        NasClient.applyLanguage(this)
        val ui = UiFactory(this)
        val activity = ui.context as ThemedActivity
        val dp = DpConverter(ui, 2)
        // Content width in dp: screen width minus 32, capped at 480. A 360dp screen gives 328, a
        // 600dp screen gives 480.
        val maxWidth = Math.min(resources.configuration.screenWidthDp - 32, 480)
        // Adds a full-width child with a top margin given in dp
        fun LinearLayout.addRow(view: android.view.View, marginTopDp: Float) {
            addView(
                view,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = (dp(marginTopDp) as Number).toInt() })
        }

        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        content.addRow(
            LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                // The negative start margin of 12dp pulls the 48dp back button outward so its icon
                // lines up with the content edge.
                addView(
                    ui.createIconButton(
                        R.drawable.ic_back,
                        R.string.back,
                        getColor(R.color.ink),
                        SettingsAction(this@SettingsActivity, 1)
                    ),
                    LinearLayout.LayoutParams(
                        (dp(48.0f) as Number).toInt(),
                        (dp(48.0f) as Number).toInt()
                    ).apply {
                        (dp(-12.0f) as Number).toInt().also { marginStart = it }
                    })
                addView(
                    ui.createStyledText(
                        getString(R.string.settings_title),
                        22.0f,
                        R.color.ink,
                        600
                    ).apply {
                        letterSpacing = -0.01f
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            ApiCompat.setHeading(this)
                        }
                    },
                    LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f
                    ).apply { marginStart = (dp(4.0f) as Number).toInt() })
            }, 0.0f
        )
        content.addRow(createSectionTitle(ui, R.string.appearance), 24.0f)
        val appearanceCard =
            createCard(ui)
        val savedMode =
            getSharedPreferences("look", Context.MODE_PRIVATE).getString("appearance", null)
        // A missing preference or an unknown stored key falls back to SYSTEM.
        val selectedMode = ThemeMode.all.find { it.key == savedMode } ?: ThemeMode.SYSTEM
        listOf(
            Pair(ThemeMode.SYSTEM, R.drawable.ic_phone),
            Pair(ThemeMode.LIGHT, R.drawable.ic_sun),
            Pair(ThemeMode.DARK, R.drawable.ic_moon)
        ).forEachIndexed { index: Int, option: Pair<ThemeMode, Int> ->
            if (index > 0) {
                appearanceCard.addView(
                    View(this).apply { setBackgroundColor(activity.getColor(R.color.hairline)) },
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (dp(1.0f) as Number).toInt()
                    ).apply { marginStart = (dp(52.0f) as Number).toInt() })
            }
            // This when is used as a value, so it must cover every ThemeMode; a new mode needs a
            // label branch here.
            val label =
                when (option.first) {
                    ThemeMode.SYSTEM -> R.string.look_system
                    ThemeMode.LIGHT -> R.string.look_light
                    ThemeMode.DARK -> R.string.look_dark
                }
            val selected = option.first == selectedMode
            // The ThemeOptionClickListener is given this option's pair and runs when the row is tapped.
            val row = createOptionRow(ui, option.second, label, ThemeOptionClickListener(this, option, 4)).apply {
                addView(RadioButton(this@SettingsActivity).apply {
                    isChecked = selected
                    // The radio is display-only; the row handles taps and reports the radio role
                    // to accessibility instead.
                    isClickable = false
                    isFocusable = false
                    // Two entries: the first applies only in its listed state, and the empty one
                    // matches every other state.
                    buttonTintList = ColorStateList(
                        arrayOf(
                            intArrayOf(android.R.attr.state_checked),
                            intArrayOf()
                        ), intArrayOf(getColor(R.color.accent_line), getColor(R.color.ink_muted))
                    )
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                contentDescription = getString(label)
                // selected is captured when the screen is built, so the reported checked state
                // stays fixed until the rows are rebuilt.
                accessibilityDelegate =
                    object : android.view.View.AccessibilityDelegate() {
                        override fun onInitializeAccessibilityNodeInfo(host: android.view.View, info: android.view.accessibility.AccessibilityNodeInfo) {
                            super.onInitializeAccessibilityNodeInfo(host, info)
                            info.className =
                                RadioButton::class.java.name
                            info.isCheckable = true
                            info.isChecked = selected
                            info.extras.putCharSequence("AccessibilityNodeInfo.roleDescription", host.context.getString(R.string.role_radio))
                        }
                    }
            }
            appearanceCard.addView(row)
        }
        content.addRow(appearanceCard, 8.0f)
        content.addRow(UiFactory.createBodyText(ui, getString(R.string.look_note), 13.0f, 8), 8.0f)
        // The live section is built only when the pairing store returns a config; otherwise
        // liveRow stays null and updateLiveState returns early.
        if (settings.loadConfig() != null) {
            content.addRow(createSectionTitle(ui, R.string.live_channel), 24.0f)
            val liveCard =
                createCard(ui)
            // The initial checked state comes from the stored flag alone; updateLiveState later
            // also takes notification permission into account.
            val liveOn = settings.pairingPrefs.getBoolean("liveOn", false)
            val switchChangeListener = SettingsToggleCallback(this, 0)
            val liveSwitch = Switch(this).apply {
                val checkedStates = intArrayOf(android.R.attr.state_checked)
                val disabledStates = intArrayOf(-android.R.attr.state_enabled)
                val accentColor = getColor(R.color.accent)
                val hairlineColor = getColor(R.color.hairline)
                // StateListDrawable uses the first entry that matches, so the entry with two
                // states must come before the single-state entries and the empty catch-all must
                // come last.
                trackDrawable = StateListDrawable().apply {
                    addState(
                        intArrayOf(-android.R.attr.state_enabled, android.R.attr.state_checked),
                        UiFactory.createSwitchTrackDrawable(ui, accentColor, 97)
                    )
                    addState(
                        disabledStates,
                        UiFactory.createSwitchTrackDrawable(ui, hairlineColor, 97)
                    )
                    addState(
                        checkedStates,
                        UiFactory.createSwitchTrackDrawable(ui, accentColor, 255)
                    )
                    addState(intArrayOf(), UiFactory.createSwitchTrackDrawable(ui, hairlineColor, 255))
                }
                // The thumb states follow the same order as the track states, using alpha 97 or
                // 255 to match.
                thumbDrawable = StateListDrawable().apply {
                    addState(
                        intArrayOf(-android.R.attr.state_enabled, android.R.attr.state_checked),
                        UiFactory.createCircleDrawable(ui, getColor(R.color.on_accent), accentColor, 97)
                    )
                    addState(
                        disabledStates,
                        UiFactory.createCircleDrawable(ui, getColor(R.color.ink_muted), hairlineColor, 97)
                    )
                    addState(
                        checkedStates,
                        UiFactory.createCircleDrawable(ui, getColor(R.color.on_accent), accentColor, 255)
                    )
                    addState(
                        intArrayOf(),
                        UiFactory.createCircleDrawable(ui, getColor(R.color.ink_muted), hairlineColor, 255)
                    )
                }
                switchMinWidth = ui.dpToPx(52.0f).toInt()
                showText = false
                isChecked = liveOn
                // The switch ignores touches and focus; the row's ToggleClickListener handles
                // toggling and accessibility.
                isClickable = false
                isFocusable = false
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            liveRow = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                minimumHeight = ui.dpToPx(56.0f).toInt()
                setPadding(
                    ui.dpToPx(16.0f).toInt(),
                    ui.dpToPx(12.0f).toInt(),
                    ui.dpToPx(16.0f).toInt(),
                    ui.dpToPx(12.0f).toInt()
                )
                background = RippleDrawable(
                    ColorStateList.valueOf(getColor(R.color.ink) and 536870911), null,
                    ColorDrawable(-16777216)
                )
                isClickable = true
                isFocusable = true
                addView(
                    UiFactory.createBodyText(
                        ui,
                        getString(R.string.live_setting_switch),
                        16.0f,
                        12
                    ), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
                )
                addView(liveSwitch, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                contentDescription = getString(R.string.live_setting_switch)
                // The listener gets the row, this activity, the switch and the change callback.
                setOnClickListener(ToggleClickListener(this, this@SettingsActivity, liveSwitch, switchChangeListener))
                accessibilityDelegate =
                    object : android.view.View.AccessibilityDelegate() {
                        override fun onInitializeAccessibilityNodeInfo(host: android.view.View, info: android.view.accessibility.AccessibilityNodeInfo) {
                            super.onInitializeAccessibilityNodeInfo(host, info)
                            info.className =
                                Switch::class.java.name
                            info.isCheckable = true
                            // Reads the switch when accessibility queries the row, so the reported
                            // state follows later toggles.
                            info.isChecked = liveSwitch.isChecked
                            info.extras.putCharSequence("AccessibilityNodeInfo.roleDescription", host.context.getString(R.string.role_switch))
                        }
                    }
            }
            liveCard.addView(liveRow)
            content.addRow(liveCard, 8.0f)
            content.addRow(
                UiFactory.createBodyText(ui, getString(R.string.live_setting_note), 13.0f, 8).apply {
                    // liveNote is assigned here, after liveRow, so both fields are set before the
                    // thread below starts.
                    liveNote = this
                }, 8.0f
            )
            // Started only inside the live section, after both live fields exist.
            thread { SettingsAction(this, 0).invoke() }
        }
        content.addRow(createSectionTitle(ui, R.string.help), 24.0f)
        val helpCard =
            createCard(ui)
        helpCard.addView(
            createOptionRow(
                ui,
                R.drawable.ic_help,
                R.string.help_guide,
                SettingsAction(this, 2)
            )
        )
        content.addRow(helpCard, 8.0f)
        val shareFeedbackCard =
            createCard(ui)
        shareFeedbackCard.addView(
            createOptionRow(
                ui,
                R.drawable.ic_share,
                R.string.share_app,
                SettingsAction(this, 3)
            )
        )
        // Divider between share and feedback, indented 52dp to match the appearance card dividers.
        shareFeedbackCard.addView(
            android.view.View(this).apply { setBackgroundColor(activity.getColor(R.color.hairline)) },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (dp(1.0f) as Number).toInt()).apply { (dp(52.0f) as Number).toInt().also { marginStart = it } })
        shareFeedbackCard.addView(
            createOptionRow(
                ui,
                R.drawable.ic_mail,
                R.string.feedback,
                SettingsAction(this, 4)
            )
        )
        // This card gets a 16dp gap instead of 8dp because it follows another card rather than its
        // own section title.
        content.addRow(shareFeedbackCard, 16.0f)
        // Destructures the version name and code, which fill the two arguments of the version line
        // string.
        val (versionName, versionCode) = appVersion
        content.addRow(
            LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(
                    UiFactory.createBodyText(ui, getString(R.string.version_line, versionName, versionCode), 13.0f, 8),
                    LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f
                    )
                )
                addView(ui.createLinkText(getString(R.string.privacy), "https://privacy.example/android-privacy.html"))
            }, 16.0f
        )
        // The wrapper centers the width-capped content column and adds top and bottom padding.
        val wrapper = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(
                0,
                (dp(8.0f) as Number).toInt(),
                0,
                (dp(24.0f) as Number).toInt()
            )
            // maxWidth is in dp, so it is converted to pixels here for the content width.
            addView(content, LinearLayout.LayoutParams((dp(maxWidth.toFloat()) as Number).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        val frame = FrameLayout(this).apply {
            // The ScrollView has a single child, the wrapper, which holds all the content.
            addView(ScrollView(this@SettingsActivity).apply { addView(wrapper) })
        }
        setContentView(frame)
        // Insets and window colours are applied after setContentView, once the frame is attached
        // to the window.
        applyWindowInsets(this, frame)
        setWindowColors(this, frame, getColor(R.color.ic_bg))
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}

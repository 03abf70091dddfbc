package app

/**
 * When the user was last sent away to the system's notification settings from the live prompt
 * (app.ui.SettingsClickListener), in ms; 0 = none. PanelActivity.fetchLive consumes it on read, so
 * the panel's tick asks about live notifications once more after the user is back.
 */
@Volatile
var relaunchStamp = 0L
